/*
 * Shows a centred, full-width dialog with five star images and a cancel button. Tapping a star
 * fills that star and every star before it, leaves the rest hollow, and reports the count to the
 * StarSelectedListener, while the dialog stays open. The cancel button dismisses the dialog, and a
 * touch outside it also closes it.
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
import android.widget.ImageView;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导用户给 Metro 五星好评
 */
public class PraiseMetroFrag extends DialogFragment implements View.OnClickListener {
    private static final String TAG = PraiseMetroFrag.class.getSimpleName();

    /**
     * Holds the stars in display order, and updateStars relies on that order: index 0 is the first
     * star.
     */
    List<ImageView> starViews = new ArrayList<>();

    /**
     * Optional, because updateStars skips the callback when no listener is set.
     */
    private StarSelectedListener listener;

    public static PraiseMetroFrag newInstance() {
        return new PraiseMetroFrag();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Built on the same dialog style as the feedback dialog, so both prompts look and animate
        // alike.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_praise_metro);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The window is styled only when it exists, and the dialog is returned either way.
        if (window != null) {
            window.setWindowAnimations(R.style.AnimDown);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        bindViews(dialog);

        return dialog;
    }

    /**
     * Adding the stars in order a to e fixes each star's index, which is one less than the rating
     * its click reports.
     */
    private void bindViews(Dialog dialog) {
        ImageView starA = dialog.findViewById(R.id.id_iv_start_a);
        ImageView starB = dialog.findViewById(R.id.id_iv_start_b);
        ImageView starC = dialog.findViewById(R.id.id_iv_start_c);
        ImageView starD = dialog.findViewById(R.id.id_iv_start_d);
        ImageView starE = dialog.findViewById(R.id.id_iv_start_e);
        starViews.add(starA);
        starViews.add(starB);
        starViews.add(starC);
        starViews.add(starD);
        starViews.add(starE);

        starA.setOnClickListener(this);
        starB.setOnClickListener(this);
        starC.setOnClickListener(this);
        starD.setOnClickListener(this);
        starE.setOnClickListener(this);

        dialog.findViewById(R.id.id_cancel_praise).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each star id maps to its 1-based rating, from 1 for star a up to 5 for star e.
        switch (v.getId()) {
            case R.id.id_iv_start_a:
                updateStars(1);
                break;
            case R.id.id_iv_start_b:
                updateStars(2);
                break;
            case R.id.id_iv_start_c:
                updateStars(3);
                break;
            case R.id.id_iv_start_d:
                updateStars(4);
                break;
            case R.id.id_iv_start_e:
                updateStars(5);
                break;
            case R.id.id_cancel_praise:
                try {
                    // Failures while dismissing are only logged, so a tap on cancel never crashes
                    // the screen.
                    dismissAllowingStateLoss();
                } catch (Exception ex) {
                    AppLogger.error(TAG, "dismiss err");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before a star is tapped for the rating to reach the caller.
     */
    public void setListener(StarSelectedListener listener) {
        this.listener = listener;
    }

    /** 星级选择后(1-5) */
    public interface StarSelectedListener {
        public void onStarSelected(int n);
    }

    /**
     * For n = 3, indices 0, 1 and 2 get the selected background and indices 3 and 4 get the hollow
     * one, so picking a lower rating after a higher one clears the extra stars. The listener is
     * called only after the images change.
     */
    private void updateStars(int n) {
        for(int i = 0; i < starViews.size(); i++) {
            ImageView star = starViews.get(i);
            if (i < n) {
                star.setBackgroundResource(R.drawable.parise_start_selected);
            } else {
                star.setBackgroundResource(R.drawable.parise_start_hollow);
            }
        }
        if (listener != null) {
            listener.onStarSelected(n);
        }
    }
}
