/*
 * Feeds a list with one SimpleMonthView per Calendar in months, all sharing the same recordDates
 * list and conversation id. The conversation id is read only when a row is built, so
 * setConversationId must come before the list is shown, or rows already built keep the old id.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.im.view.SimpleMonthView;

import java.util.Calendar;
import java.util.List;

/**
 * One month view per row for "find by date": days that have messages are marked, and a tapped
 * day opens that day's messages of the conversation.
 */
public class CalendarMonthAdapter extends BaseAdapter {

    private final Context context;
    private final List<Calendar> months;
    private final List<String> recordDates;
    /**
     * 0 until setConversationId is called.
     */
    private int conversationId;

    public CalendarMonthAdapter(Context context, List<Calendar> months, List<String> recordDates) {
        this.context = context;
        this.months = months;
        this.recordDates = recordDates;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Object getItem(int position) {
        return months.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new month view is built every time and convertView is ignored, so each row always
        // reflects the current conversation id and dates, at the cost of no view reuse.
        SimpleMonthView month = new SimpleMonthView(context, months.get(position), conversationId, recordDates);
        month.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return month;
    }
}
