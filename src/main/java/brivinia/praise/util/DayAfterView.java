/*
 * Draws one filled shape in the forecstMapDayAfter colour: a strip along the bottom fifth of the
 * view joined to a narrow column that rises to the top edge in the middle, like an inverted T.
 */
package brivinia.praise.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import brivinia.praise.R;

public class DayAfterView extends View {

    Path path;
    Paint paint;

    public DayAfterView(Context context){
        super(context);
        init();
    }

    public DayAfterView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public DayAfterView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // A fresh path on each draw picks up the current size, so the shape follows resizes.
        path = new Path();

        paint.setColor(getResources().getColor(R.color.forecstMapDayAfter));
        paint.setStrokeWidth(20);
        // FILL replaces the STROKE set in init, and the open path is filled as if closed back to
        // its starting corner.
        paint.setStyle(Paint.Style.FILL);

        path.moveTo(0, getHeight());
        // Integer maths multiplies first: height 100 gives 80, and width 160 puts the column
        // between 70 and 90.
        path.lineTo(0, getHeight()*4/5);
        path.lineTo(getWidth()*7/16, getHeight()*4/5);
        path.lineTo(getWidth()*7/16, 0);
        path.lineTo(getWidth()*9/16, 0);
        path.lineTo(getWidth()*9/16, getHeight()*4/5);
        path.lineTo(getWidth(), getHeight()*4/5);
        path.lineTo(getWidth(), getHeight());
        canvas.drawPath(path, paint);
    }
}
