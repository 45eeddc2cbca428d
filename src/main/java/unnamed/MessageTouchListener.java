/*
 * Attaches a double-tap detector to a message view; the message given at construction is the one
 * opened, so a recycled view needs a new listener for its new message. The intent carries the
 * message under the extra key "mx_conversation_show_detail_msg".
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.ConversationChatDetailActivity;

/**
 * Double-tapping a text message opens it full screen (ConversationChatDetailActivity). Other
 * touches go on to the view, so taps on links and long presses still work.
 */
public class MessageTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public MessageTouchListener(final Context context, final ConversationMessage message) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Intent intent = new Intent(context, ConversationChatDetailActivity.class);
                // This overload compiles only if ConversationMessage is Serializable or
                // Parcelable, so the detail screen gets the message itself rather than an id.
                intent.putExtra("mx_conversation_show_detail_msg", message);
                context.startActivity(intent);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True only when the detector consumes the event, which lets unconsumed touches reach the
        // view's own handlers.
        return detector.onTouchEvent(event);
    }
}
