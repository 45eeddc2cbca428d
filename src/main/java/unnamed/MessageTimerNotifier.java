package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hands the ticks of the burn-after-reading timers (MessageDestructTimers) to the rows that show
 * them: a listener per message, plus any label views registered for it. Remaining time is shown as
 * minutes ' and seconds ", e.g. 125000 ms as 2'5".
 */
public class MessageTimerNotifier {

    private static final MessageTimerNotifier INSTANCE = new MessageTimerNotifier();

    public static MessageTimerNotifier getInstance() {
        return INSTANCE;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, MessageTimerListener> listeners = new HashMap<>();
    private final Map<Integer, Set<TextView>> views = new HashMap<>();

    private MessageTimerNotifier() {
    }

    /**
     * A row registers on every bind; the newest listener for a message replaces the older one, and
     * a listener of another message on the same label is dropped.
     */
    public synchronized void register(int messageId, MessageTimerListener listener) {
        listeners.values().removeIf(old -> old.label == listener.label);
        listeners.put(messageId, listener);
    }

    public synchronized void registerView(int messageId, TextView view) {
        Set<TextView> set = views.get(messageId);
        if (set == null) {
            set = new HashSet<>();
            views.put(messageId, set);
        }
        set.add(view);
    }

    public synchronized void unregisterView(int messageId, TextView view) {
        Set<TextView> set = views.get(messageId);
        if (set != null) {
            set.remove(view);
            if (set.isEmpty()) {
                views.remove(messageId);
            }
        }
    }

    public void update(Context context, final int messageId, final long remainingMillis) {
        final String text = format(remainingMillis);
        post(new Runnable() {
            @Override
            public void run() {
                MessageTimerListener listener;
                Set<TextView> set;
                synchronized (MessageTimerNotifier.this) {
                    listener = listeners.get(messageId);
                    set = views.get(messageId) == null ? null : new HashSet<>(views.get(messageId));
                }
                if (listener != null) {
                    listener.onTick(text);
                }
                if (set != null) {
                    for (TextView view : set) {
                        view.setText(text);
                    }
                }
            }
        });
    }

    /**
     * The message's timer has run out: its listener and views hide the countdown. A non-null view
     * limits this to that view.
     */
    public void dismiss(final int messageId, final TextView view) {
        post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(View.GONE);
                    unregisterView(messageId, view);
                    return;
                }
                MessageTimerListener listener;
                Set<TextView> set;
                synchronized (MessageTimerNotifier.this) {
                    listener = listeners.remove(messageId);
                    set = views.remove(messageId);
                }
                if (listener != null) {
                    listener.onFinish();
                }
                if (set != null) {
                    for (TextView textView : set) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    static String format(long remainingMillis) {
        long seconds = remainingMillis / 1000;
        StringBuilder builder = new StringBuilder();
        if (seconds >= 60) {
            builder.append(seconds / 60).append("'");
            if (seconds % 60 != 0) {
                builder.append(seconds % 60).append("\"");
            }
        } else {
            builder.append(seconds).append("\"");
        }
        return builder.toString();
    }
}
