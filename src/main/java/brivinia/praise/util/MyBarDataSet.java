/*
 * Picks each bar's color from the band its y value falls in, not from the entry's index.
 */
package brivinia.praise.util;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * BarDataSet that picks the bar color by the entry value
 */

public class MyBarDataSet extends BarDataSet {

    public MyBarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Upper bounds are inclusive: y of 6.5 passes 6 and falls at or below 7, so it takes mColors
     * index 2. Values above 10 need a fifth color.
     */
    @Override
    public int getColor(int index) {

        if(getEntryForIndex(index).getY() <= 3) { // low
            return mColors.get(0);
        } else if(getEntryForIndex(index).getY() <= 6) { // moderate
            return mColors.get(1);
        } else if(getEntryForIndex(index).getY() <= 7) { // high
            return mColors.get(2);
        } else if(getEntryForIndex(index).getY() <= 10) { // very high
            return mColors.get(3);
        } else {
            return mColors.get(4);
        }
    }
}
