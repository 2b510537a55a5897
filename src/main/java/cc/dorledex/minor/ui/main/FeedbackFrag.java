/*
 * Shows a centred, full-width dialog that offers to open feedback after a star rating, and records
 * the result for analytics. The rating comes in through newInstance's arguments and is read back
 * in onCreate. Tapping the feedback button notifies the listener, dismisses the dialog and opens
 * the feedback screen through PrefUtil, while cancelling only dismisses. When the fragment is
 * destroyed, it logs a ReviewPopup event with the star count and whether feedback was chosen.
 */
package cc.dorledex.minor.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.Analytics;
import cc.dorledex.minor.common.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈页
 */
public class FeedbackFrag extends DialogFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = FeedbackFrag.class.getSimpleName();
    private static final String ARG_STAR = "arg_star";

    // 星级
    private int stars = 1;

    /**
     * Set from outside through setListener and not stored in the arguments, so it is not saved
     * with the fragment's state.
     */
    private FeedbackListener listener;

    public static FeedbackFrag newInstance(int star) {
        FeedbackFrag frag = new FeedbackFrag();
        Bundle args = new Bundle();
        // Stored as a boxed Integer, and onCreate reads it back with getInt.
        args.putSerializable(ARG_STAR, star);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the rating keeps its default value of 1.
        if (args != null) {
            stars = args.getInt(ARG_STAR);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_feedback);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimDown);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Must run after setContentView, because findViewById searches the layout that was just
        // set.
        bindButtons(dialog);

        return dialog;
    }

    private void bindButtons(Dialog dialog) {
        dialog.findViewById(R.id.id_tv_go_feedback).setOnClickListener(this);
        dialog.findViewById(R.id.id_cancel_feedback).setOnClickListener(this);
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ignore
    }

    /** 反馈选择后 */
    public interface FeedbackListener {
        public void onFeedback();
    }

    /**
     * Read in onDestroy so analytics can tell a feedback tap apart from a cancel or an outside
     * touch.
     */
    boolean feedbackClicked = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tv_go_feedback:
                // Set before the dialog is dismissed, so the flag is already true when onDestroy
                // logs it.
                feedbackClicked = true;
                if (listener != null) {
                    listener.onFeedback();
                }
                try {
                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state; a failure is only logged, so opening feedback still goes
                    // ahead.
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    AppLogger.error(TAG, "dismiss err");
                }
                PrefUtil.openFeedback(getActivity());
                break;
            case R.id.id_cancel_feedback:
                try {
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    AppLogger.error(TAG, "dismiss err");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Map<String, Object> params = new HashMap<>();
        params.put("stars", stars);
        params.put("feedback", feedbackClicked);
        // Runs once per fragment instance however the dialog closed, including an outside touch,
        // and reports whether the feedback button was chosen.
        Analytics.logEvent(getContext(), "ReviewPopup", params);
    }
}
