package brivinia.praise.util.libraryModificaiton;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * XAxisRenderer that puts an axis entry at every whole hour from 0 to the given number of hours,
 * so that a formatter labelling only some hours (midnight, noon) gets its labels on those hours.
 */
public class CustomXAxisRenderer extends XAxisRenderer {

    private int hours;

    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, int hours) {
        super(viewPortHandler, xAxis, trans);
        this.hours = hours;
    }

    /**
     * The axis range is not used: the entries are always the hours 0..hours, and the ones outside
     * the range are not drawn.
     */
    @Override
    protected void computeAxisValues(float min, float max) {
        mXAxis.mEntries = new float[hours + 1];
        for (int i = 0; i <= hours; i++)
            mXAxis.mEntries[i] = i;
        mXAxis.mEntryCount = hours + 1;
    }
}
