package widget

import android.os.CountDownTimer
import android.widget.TextView

/**
 * The countdown on a "get code" button: while it runs the button shows the seconds left and can't
 * be clicked; at the end it shows its own text again and can be clicked.
 */
class SmsCodeTimer(
    private val button: TextView,
    millisInFuture: Long,
    countDownInterval: Long,
) : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * The text the button has when the timer is made, which onFinish puts back.
     */
    private val text: CharSequence = button.text

    override fun onTick(millisUntilFinished: Long) {
        button.isClickable = false
        // Rounds up, so 59001 ms left shows 60 and the count never shows 0 while it runs.
        button.text = "${(millisUntilFinished + 999) / 1000}秒后重发"
    }

    override fun onFinish() {
        button.isClickable = true
        button.text = text
    }
}
