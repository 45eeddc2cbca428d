/*
 * Shows topics from a list kept by reference, one CheckedTextView per row. Row behaviour depends
 * on isPicker. In picker mode the chosen state lives on each topic object, so toggling changes the
 * caller's items and getSelectedTopics just scans them. Otherwise a row starts the topic detail
 * screen with the topic's id and name.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of circle topics ("#name#"). In a topic picker (one that has a handler or a select
 * listener) each row shows whether the topic is chosen, and a tap toggles it; elsewhere a tap
 * opens the topic.
 */
public class TopicListAdapter extends BaseAdapter {

    /** Told about each topic the user taps in a picker. */
    public interface OnTopicSelectListener {
        void onTopicSelected(TopicAttachmentPO topic);
    }

    private final Context context;
    private final List<TopicAttachmentPO> topics;
    private final int pageType;
    private Handler handler;
    private OnTopicSelectListener selectListener;

    public TopicListAdapter(Context context, List<TopicAttachmentPO> topics, int pageType) {
        this.context = context;
        this.topics = topics;
        this.pageType = pageType;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnTopicSelectListener(OnTopicSelectListener listener) {
        this.selectListener = listener;
    }

    private boolean isPicker() {
        // The handler is read only here, as a flag. Whichever of the two is set before rows bind
        // decides the mode for every row.
        return handler != null || selectListener != null;
    }

    /** The topics of the list that are chosen. */
    public List<TopicAttachmentPO> getSelectedTopics() {
        // Returns a new list on each call, in list order; it is empty when nothing is checked.
        List<TopicAttachmentPO> selected = new ArrayList<TopicAttachmentPO>();
        for (TopicAttachmentPO topic : topics) {
            if (topic.isChecked()) {
                selected.add(topic);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are topic ids, not positions.
        return topics.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any CheckedTextView row is reused, otherwise one is created. Everything below is set
        // again because a reused row carries the last topic's state.
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView : new CheckedTextView(context);
        final TopicAttachmentPO topic = topics.get(position);
        // These are raw pixels, not scaled by density.
        view.setPadding(36, 30, 36, 30);
        view.setText("#" + topic.getName() + "#");
        if (isPicker()) {
            view.setChecked(topic.isChecked());
            view.setCheckMarkDrawable(topic.isChecked() ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the shared topic and tells the listener with the new state
                    // already set. It then redraws all rows so the check mark follows.
                    topic.setChecked(!topic.isChecked());
                    if (selectListener != null) {
                        selectListener.onTopicSelected(topic);
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            // in the plain topic list a row opens the topic's posts and files
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicsDetailActivity.class);
                    intent.putExtra(TopicsDetailActivity.TOPIC_ID_EXTRA, topic.getId());
                    intent.putExtra(TopicsDetailActivity.TOPIC_NAME_EXTRA, topic.getName());
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }
}
