/*
 * Backs a list view of circle messages with one ordered MessagePO list that each mutator edits
 * while holding that list's lock. Adding, inserting, rebuilding and replacing then narrow it to
 * the message type selected in the engine's circle manager. getItemViewType sorts messages into
 * six row types, and getView either reuses the holder stored in a recycled row's tag or builds
 * one, binds the message, and logs how long the row took. None of the mutators sends a change
 * notification.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.ui.circle.CircleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CircleMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same object is handed out by getMessages, so edits made there change what the adapter
     * shows.
     */
    private List<MessagePO> messages = new ArrayList<MessagePO>();
    private MessageActionListener callback;
    /**
     * Read only when a MessageCardView is constructed, so setCompact affects rows built
     * afterwards, not recycled rows that keep their holder.
     */
    private boolean compact = false;

    public CircleMessageAdapter(Context context, MessageActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Builds the label for the getView timing log; text, third-party and any other type keep "
     * text ". Example: position 3 holding a poll gives "3 , itemType: poll ".
     */
    private String getLogTagDescription(int position, MessageType msgType) {
        String typeDescription = " text ";
        switch (msgType) {
            case MESSAGE_TYPE_TASK:
                typeDescription = " task ";
                break;
            case MESSAGE_TYPE_ACTIVITY:
                typeDescription = " action ";
                break;
            case MESSAGE_TYPE_POLL:
                typeDescription = " poll ";
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                typeDescription = " announce ";
                break;
            default:
                break;
        }
        return position + " , itemType:" + typeDescription;
    }

    /*
    * Keeps only the messages of the type selected in the circle manager, if any.
    */
    private void filterMessage() {
        // Takes no lock of its own; each caller in this class runs it inside
        // synchronized(messages).
        MXUIEngine engine = MXUIEngine.getInstance();
        CircleManager circleManager = engine.getCircleManager();
        // With no circle manager or no selected type the list is left untouched; otherwise it is
        // refilled in place, so any reference obtained from getMessages sees the filtered
        // contents.
        if (circleManager != null && circleManager.getMessageType() != null) {
            List<MessagePO> typeMessages = new ArrayList<MessagePO>();
            for (MessagePO message : messages) {
                if (message.getType().equals(circleManager.getMessageType())) {
                    typeMessages.add(message);
                }
            }

            messages.clear();
            messages.addAll(typeMessages);
        }

    }

    public void addMessage(MessagePO message) {
        synchronized (messages) {
            // An equal message already present is removed and the new instance appended, so an
            // update moves the message to the end and replaces the stored object.
            if (messages.contains(message)) {
                messages.remove(message);
                messages.add(message);
            } else {
                messages.add(message);
            }
            filterMessage();
        }
    }

    /**
     * The parameter shadows the field, hence this.messages below. position must lie between 0 and
     * the current size, or addAll throws IndexOutOfBoundsException.
     */
    public void insertMessages(int position, ArrayList<MessagePO> messages) {
        List<MessagePO> newMessages = new ArrayList<MessagePO>();
        synchronized (this.messages) {
            this.messages.addAll(position, messages);
            // Drops duplicates while keeping the first position and the latest instance. Example:
            // [A, B] with [B', C] inserted at 0 gives [B', C, A, B]; when B comes round again it
            // overwrites B' at index 0, leaving [B, C, A].
            for (MessagePO msg : this.messages) {
                if (!newMessages.contains(msg)) {
                    newMessages.add(msg);
                } else {
                    int index = newMessages.indexOf(msg);
                    newMessages.remove(index);
                    newMessages.add(index, msg);
                }
            }

            this.messages.clear();
            this.messages.addAll(newMessages);
            filterMessage();
        }
    }

    /** Applies the circle's message-type filter again after the list was changed. */
    public void rebuildItems() {
        synchronized (messages) {
            filterMessage();
        }
    }

    public void clear() {
        synchronized (messages) {
            messages.clear();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is edited or sorted.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the range getItemViewType returns, 0 to 5, or recycled rows could be handed
        // to the wrong type.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        MessagePO message = messages.get(position);

        // Any type not listed falls through to 0, the text row.
        switch (message.getType()) {
            case MESSAGE_TYPE_TEXT:
                return 0;
            case MESSAGE_TYPE_TASK:
                return 1;
            case MESSAGE_TYPE_ACTIVITY:
                return 2;
            case MESSAGE_TYPE_POLL:
                return 3;
            case MESSAGE_TYPE_ANNOUCEMENT:
                return 4;
            case MESSAGE_TYPE_THIRDPART:
                return 5;
        }
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Each row reports itself disabled, so the list does not treat rows as clickable; actions
        // are left to the holders, which receive callback.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long t = System.currentTimeMillis();
        MessagePO message = messages.get(position);
        MessageCardView messageView = null;
        CircleMessageView taskMessageView = null;
        ActivityMessageHolder activityMessageView = null;
        PollMessageHolder pollMessageView = null;
        AnnouncementMessageHolder announcementMessageView = null;

        // With no recycled row, a holder for the row's view type is created; type 5, third-party,
        // also gets a MessageCardView.
        if (convertView == null) {
            int type = getItemViewType(position);
            if (type == 0) {
                messageView = new MessageCardView(context, compact, callback);
            } else if (type == 1) {
                taskMessageView = new CircleMessageView(context, callback);
            } else if (type == 2) {
                activityMessageView = new ActivityMessageHolder(context, callback);
            } else if (type == 3) {
                pollMessageView = new PollMessageHolder(context, callback);
            } else if (type == 4) {
                announcementMessageView = new AnnouncementMessageHolder(context, callback);
            } else {
                messageView = new MessageCardView(context, compact, callback);
            }
        } else {
            int type = getItemViewType(position);
            // A recycled row's tag is cast to the expected holder; if the cast fails, for instance
            // because the tag holds another holder class, a fresh holder is built instead.
            if (type == 0) {
                try {
                    messageView = (MessageCardView) convertView.getTag();
                } catch (Exception e) {
                    messageView = new MessageCardView(context, compact, callback);
                }
            } else if (type == 1) {
                try {
                    taskMessageView = (CircleMessageView) convertView.getTag();
                } catch (Exception e) {
                    taskMessageView = new CircleMessageView(context, callback);
                }
            } else if (type == 2) {
                try {
                    activityMessageView = (ActivityMessageHolder) convertView.getTag();
                } catch (Exception e) {
                    activityMessageView = new ActivityMessageHolder(context, callback);
                }
            } else if (type == 3) {
                try {
                    pollMessageView = (PollMessageHolder) convertView.getTag();
                } catch (Exception e) {
                    pollMessageView = new PollMessageHolder(context, callback);
                }
            } else if (type == 4) {
                try {
                    announcementMessageView = (AnnouncementMessageHolder) convertView.getTag();
                } catch (Exception e) {
                    announcementMessageView = new AnnouncementMessageHolder(context, callback);
                }
            } else {
                try {
                    messageView = (MessageCardView) convertView.getTag();
                } catch (Exception e) {
                    messageView = new MessageCardView(context, compact, callback);
                }
            }
        }

        View view = null;
        // Each case uses the holder built above for the same view type; TEXT, THIRDPART and any
        // other type go through messageView.
        switch (message.getType()) {
            case MESSAGE_TYPE_TEXT:
                view = messageView.bindMessage(message);
                break;
            case MESSAGE_TYPE_TASK:
                view = taskMessageView.bindMessage(message);
                break;
            case MESSAGE_TYPE_ACTIVITY:
                view = activityMessageView.bindMessage(message);
                break;
            case MESSAGE_TYPE_POLL:
                view = pollMessageView.bindMessage(message);
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                view = announcementMessageView.bindMessage(message);
                break;
            default:
                view = messageView.bindMessage(message);
                break;
        }
        // Measures creation or reuse plus binding, in milliseconds, for the debug log.
        long timeDuration = System.currentTimeMillis() - t;
        String tag = "circle -> " + getLogTagDescription(position, message.getType());
        HttpLogHelper.logDebug("getView", tag + " : " + timeDuration + "ms");
        return view;
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip both the lock and the
     * type filter.
     */
    public List<MessagePO> getMessages() {
        return messages;
    }

    public void removeMessage(MessagePO message) {
        synchronized (messages) {
            // Removes only the first element equal to the message.
            messages.remove(message);
        }
    }

    public void removeMessages(List<MessagePO> messages) {
        synchronized (this.messages) {
            // Removes each stored element that equals any message in the given list.
            this.messages.removeAll(messages);
        }
    }

    public void setMessages(List<MessagePO> messages) {
        synchronized (this.messages) {
            this.messages.clear();
            this.messages.addAll(messages);
            filterMessage();
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void sortMessages() {
        synchronized (messages) {
            // Natural ordering requires MessagePO elements to be mutually Comparable; the filter
            // is not applied again, since sorting keeps the same elements.
            Collections.sort(messages);
        }
    }

    public void sortMessagesBy(Comparator<MessagePO> cmp) {
        synchronized (messages) {
            // Orders by the given comparator under the same lock; the type filter is not applied
            // again.
            Collections.sort(messages, cmp);
        }
    }

}
