/*
 * Error panel that inflates its own layout, shows a message chosen from a state code, and passes a
 * tap on its retry button to a listener set from outside.
 */
package cc.dorledex.minor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorledex.minor.R;

/**
 * Shown when lines could not be loaded, with a retry button.
 */
public class MetroErrView extends LinearLayout {

    public interface RetryListener {
        void onRetry();
    }

    private final TextView errText;
    private RetryListener retryListener;

    public MetroErrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflates the layout into this view, so the ids below are found among its own children.
        View.inflate(context, R.layout.layout_metro_err, this);
        errText = findViewById(R.id.id_err_text);
        findViewById(R.id.id_err_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any listener is set is ignored.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    /**
     * 257: the lines could not be loaded; other states show the network error.
     */
    public void setErrState(int state) {
        errText.setText(state == 257 ? R.string.line_load_err : R.string.common_bad_net);
    }

    /**
     * Passing null turns retry taps back off.
     */
    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }
}
