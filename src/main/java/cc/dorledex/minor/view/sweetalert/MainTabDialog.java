/*
 * Shares one layout between two prompts chosen by setDialogModel. The line prompt has a single
 * button that reports onSure and keeps the dialog open. The new-version notice has three buttons:
 * each one closes the dialog and then calls onSure, onLater or onIgnore. The setters return the
 * dialog so calls can be chained.
 */
package cc.dorledex.minor.view.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cc.dorledex.minor.R;

/**
 * The main screen's prompts: the first-connect line prompt and the new-version notice.
 */
public class MainTabDialog extends Dialog implements View.OnClickListener {

    public enum DialogType {
        LinePrompt, NewVersion
    }

    public interface OnLinePromptClickListener {
        void onSure();
    }

    public interface OnNewVersionClickListener {
        void onSure();

        void onLater();

        void onIgnore();
    }

    private final TextView contentView;
    /**
     * Starts as the line prompt, matching the text that the constructor puts in the content view.
     */
    private DialogType dialogType = DialogType.LinePrompt;
    private OnLinePromptClickListener linePromptClickListener;
    private OnNewVersionClickListener newVersionClickListener;

    public MainTabDialog(Context context) {
        super(context, R.style.BottomDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main_tab);
        contentView = findViewById(R.id.id_tab_content);
        contentView.setText(R.string.line_prompt);
        findViewById(R.id.id_tab_sure).setOnClickListener(this);
        findViewById(R.id.id_tab_later).setOnClickListener(this);
        findViewById(R.id.id_tab_ignore).setOnClickListener(this);
    }

    /**
     * For NewVersion, the later and ignore buttons are shown and the first button reads
     * update-now. For LinePrompt, those two are hidden and the first button reads OK. The content
     * text is left alone, so this can be called before or after setContentText.
     */
    public MainTabDialog setDialogModel(DialogType type) {
        dialogType = type;
        int versionButtons = type == DialogType.NewVersion ? View.VISIBLE : View.GONE;
        findViewById(R.id.id_tab_later).setVisibility(versionButtons);
        findViewById(R.id.id_tab_ignore).setVisibility(versionButtons);
        ((TextView) findViewById(R.id.id_tab_sure)).setText(type == DialogType.NewVersion ? R.string.update_now : R.string.common_ok);
        return this;
    }

    public MainTabDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public MainTabDialog setLinePromptClickListener(OnLinePromptClickListener listener) {
        linePromptClickListener = listener;
        return this;
    }

    public MainTabDialog setNewVersionClickListener(OnNewVersionClickListener listener) {
        newVersionClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In line-prompt mode every click counts as confirm and the dialog stays open; the
        // listener decides whether to close it.
        if (dialogType == DialogType.LinePrompt) {
            if (linePromptClickListener != null) linePromptClickListener.onSure();
            return;
        }
        // Dismissed before the listener runs, and also when no listener is set.
        dismiss();
        if (newVersionClickListener == null) return;
        if (id == R.id.id_tab_sure) {
            newVersionClickListener.onSure();
        } else if (id == R.id.id_tab_later) {
            newVersionClickListener.onLater();
        } else {
            newVersionClickListener.onIgnore();
        }
    }
}
