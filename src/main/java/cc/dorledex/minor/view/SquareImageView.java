/*
 * An AppCompat image view whose height is forced to match its measured width. It logs the size
 * before and after it changes that size.
 */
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
        // The width measured by the superclass is used as the height too, so the view is square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Logs the size the superclass measured, then the adjusted size, at error level through
        // AppLogger.
        AppLogger.error(TAG,"w:"+getMeasuredWidth()+",h:"+getMeasuredHeight());
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        AppLogger.error(TAG,"af w:"+getMeasuredWidth()+",h:"+getMeasuredHeight());
    }
}
