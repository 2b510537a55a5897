/*
 * Runs a 60-second countdown on a bound button, showing the seconds left after the button's
 * original text. When time runs out, it restores the text, colour, clickability and enabled state.
 * The timer and the shared instance are both static, so one countdown exists per process.
 * getInstance returns the current instance while a timer exists and builds a new one, with a fresh
 * timer, once onFinish has cleared it. Callers bind the views and set the texts before start,
 * because the tick and finish callbacks read those fields.
 */
package cc.dorledex.minor.common.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;

import cc.dorledex.minor.R;

/**
 * 验证码倒计时类
 */
public class CodeCountdown{
    private static final String TAG = CodeCountdown.class.getSimpleName();

    private Button countdownButton = null;
    private String originalText ;
    private String hintText ;
    private EditText inputEditText;
    private String inputValue ;

    public String getInputValue() {
        return inputValue;
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    //上下文信息
    private Context context ;
    /**
     * Set in the constructor and cleared in onFinish. Its null state is what both getInstance and
     * start test.
     */
    private static CountDownTimer countdownTimer = null;
    private static CodeCountdown codeCountdown = null ;
    /**
     * Set on each tick and cleared on finish, so it stays false between start and the first tick.
     */
    private boolean counting = false;

    /**
     * While a timer exists, the given context is ignored and the existing instance, with its bound
     * views and texts, is returned.
     */
    public static CodeCountdown getInstance(Context context) {
        if (countdownTimer == null) {
            codeCountdown = new CodeCountdown(context) ;
        }
        return codeCountdown ;
    }

    /**
     * 绑定请求验证码按钮和输入框
     * @param countdownButton 请求验证码按钮
     * @param inputEditText 输入验证码框
     */
    public void bindViews(Button countdownButton, EditText inputEditText){
        this.countdownButton = countdownButton ;
        this.inputEditText = inputEditText ;
    }

    /**
     * 构造函数
     * @param context 上下文信息
     */
    private CodeCountdown(Context context) {

        // Only the application context is kept, so the statically held instance does not keep an
        // activity alive.
        this.context = context.getApplicationContext() ;
        if (countdownTimer == null) {
            // 60,000 ms in total, with a tick every 1,000 ms.
            countdownTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    counting = true;
                    AppLogger.error(TAG, "剩余时间：" + millisUntilFinished);
                    if (countdownButton != null) {
                        AppLogger.error(TAG, "设置倒计时");
                        // Integer division truncates. With originalText Resend and 59,400 ms left,
                        // the button shows Resend(59).
                        String cutStr = originalText+"(" + millisUntilFinished
                                / 1000 + ")" ;
                        countdownButton.setText(String.valueOf(cutStr));
                    }
                }

                @Override
                public void onFinish() {
                    if (countdownButton != null) {
                        AppLogger.error(TAG, "orignStr:" + originalText);
                        countdownButton.setText(originalText);
                        countdownButton.setTextColor(ContextCompat.getColor(context,R.color.clDF5578));
                        // This class re-enables the button here but never disables it when
                        // starting.
                        countdownButton.setClickable(true);
                        countdownButton.setEnabled(true);
                    }
                    // Once the static timer is cleared, start does nothing; a new countdown needs
                    // getInstance to be called first.
                    countdownTimer = null;
                    counting = false;
                }
            };
        }
    }

    /**
     * 设置文本
     * @param hintText 输入框提示文本
     * @param originalText 验证码按钮文本
     */
    public void setTexts(String hintText, String originalText) {
        this.hintText = hintText;
        this.originalText = originalText;
    }

    /**
     * 开始倒计时
     */
    public void start() {
        if (countdownTimer != null && !counting) {
            countdownTimer.start();
        }
    }

    public boolean isCounting(){
        return counting ;
    }
}
