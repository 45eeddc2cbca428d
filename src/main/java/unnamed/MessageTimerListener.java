package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the burn-after-reading countdown of one message row in its label. Created with finished
 * true, the label stays hidden because the timer has already run out.
 */
public class MessageTimerListener {

    final TextView label;
    private boolean finished;

    public MessageTimerListener(boolean finished, TextView label) {
        this.finished = finished;
        this.label = label;
    }

    public void onTick(String remaining) {
        if (finished || label == null) {
            return;
        }
        label.setVisibility(View.VISIBLE);
        label.setText(remaining);
    }

    public void onFinish() {
        finished = true;
        if (label != null) {
            label.setVisibility(View.GONE);
        }
    }
}
