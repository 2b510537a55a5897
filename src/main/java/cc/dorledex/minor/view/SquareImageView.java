package cc.dorledex.minor.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cc.dorledex.minor.common.util.AppLogger;

public class SquareImageView extends AppCompatImageView {
    private static final String TAG = SquareImageView.class.getSimpleName();


    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measurement from the superclass is kept unchanged. setMeasuredDimension receives the
        // width and height already measured, so the sizes logged before and after are the same.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AppLogger.error(TAG,"w:"+getMeasuredWidth()+",h:"+getMeasuredHeight());
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        AppLogger.error(TAG,"af w:"+getMeasuredWidth()+",h:"+getMeasuredHeight());
    }
}
