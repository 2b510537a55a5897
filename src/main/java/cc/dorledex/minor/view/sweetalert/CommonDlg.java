/*
 * A message dialog set up through chained setters that each return the dialog. Confirm hands the
 * title text to the listener and leaves the dialog open. Cancel only closes it.
 */
package cc.dorledex.minor.view.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cc.dorledex.minor.R;

/**
 * A message with a confirm button and, when its text is set, a cancel button that closes it.
 */
public class CommonDlg extends Dialog implements View.OnClickListener {

    public interface OnSureClickListener {
        void onSure(String msg);
    }

    private final TextView titleView;
    private final Button cancelButton;
    private final Button confirmButton;
    private OnSureClickListener sureClickListener;

    public CommonDlg(Context context) {
        // Built with the BottomDialog style and no title bar; requestWindowFeature must come
        // before setContentView.
        super(context, R.style.BottomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        titleView = findViewById(R.id.id_dlg_title);
        cancelButton = findViewById(R.id.id_dlg_cancel);
        confirmButton = findViewById(R.id.id_dlg_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public CommonDlg setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    /**
     * The only setter that changes visibility: the cancel button shows only after this call.
     */
    public CommonDlg setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDlg setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public CommonDlg setSureClickListener(OnSureClickListener listener) {
        sureClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Confirm does not dismiss the dialog, so the listener closes it if needed; with no
        // listener set, confirm does nothing.
        if (v == confirmButton && sureClickListener != null) {
            // The listener receives the text shown in the title view, not the confirm label.
            sureClickListener.onSure(titleView.getText().toString());
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
