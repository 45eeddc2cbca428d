/*
 * Turns a list of BackLogTask beans into list rows. getView inflates one row layout, keeps its
 * four TextViews in a ViewHolder stored as the view's tag, and reuses that holder when the list
 * passes back a recycled view. Each row shows the title, the source inserted into a string
 * resource, the remark, and a due time that formatTime renders as a time of day, "yesterday",
 * "tomorrow" or a month and day label.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.common.view.wheel.DateTextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BacklogTaskAdapter extends BaseAdapter {

  private List<BackLogTask> tasks;
  private Context           context;

  public BacklogTaskAdapter(Context context, List<BackLogTask> tasks) {
    this.context = context;
    this.tasks = tasks;
  }

  @Override
  public int getCount() {
    // A null list gives zero rows, so getView and the direct tasks.get call in it are never
    // reached for a null list.
    return tasks == null ? 0 : tasks.size();
  }

  @Override
  public Object getItem(int arg0) {
    return tasks == null ? null : tasks.get(arg0);
  }

  @Override
  public long getItemId(int arg0) {
    // The row position serves as the id, so ids follow position rather than the task.
    return arg0;
  }

  @Override
  public View getView(int arg0, View arg1, ViewGroup arg2) {
    ViewHolder viewHolder = null;
    View view = null;
    // A null convert view means nothing can be recycled, so a fresh row is inflated and its holder
    // attached as the tag; otherwise the holder stored on the recycled view is reused.
    if (arg1 == null) {
      viewHolder = new ViewHolder();
      view = View.inflate(context, R.layout.mx_backlog_item_layout, null);
      viewHolder.title = (TextView) view.findViewById(R.id.trans_title);
      viewHolder.from = (TextView) view.findViewById(R.id.trans_from);
      viewHolder.remark = (TextView) view.findViewById(R.id.trans_remark);
      viewHolder.time = (TextView) view.findViewById(R.id.trans_time);
      view.setTag(viewHolder);
    } else {
      view = arg1;
      viewHolder = (ViewHolder) arg1.getTag();
    }
    BackLogTask task = tasks.get(arg0);
    viewHolder.title.setText(task.getTitle());
    viewHolder.from.setText(context.getResources().getString(R.string.mx_backlog_list_item_source, task.getSource()));
    viewHolder.remark.setText(task.getRemark());
    long endTime = task.getEndAt();
    // A zero or negative end time means no deadline, so the time view is hidden; the else branch
    // sets VISIBLE again because a recycled row may have been hidden for an earlier task.
    if (endTime == 0 || endTime < 0) {
      viewHolder.time.setVisibility(View.GONE);
    } else {
      viewHolder.time.setVisibility(View.VISIBLE);
      viewHolder.time.setText(formatTime(endTime));
    }
    return view;
  }

  class ViewHolder {

    TextView title;
    TextView from;
    TextView remark;
    TextView time;
  }

  private String formatTime(long time) {
    Calendar sgs = Calendar.getInstance();
    // endAt is read as seconds and scaled to the milliseconds Date expects, so a value of 1
    // becomes 1000 ms.
    sgs.setTime(new Date(time * 1000));
    Calendar today = Calendar.getInstance();
    Calendar yesterday = Calendar.getInstance();
    // Yesterday and tomorrow are the current moment shifted by one day, so isSameDay compares only
    // the calendar day.
    yesterday.add(Calendar.DATE, -1);
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // Checks run in order today, yesterday, tomorrow, then the fallback; Calendar.MONTH is
    // zero-based, hence the +1, so March 5 gives "3", the month string, "5", then the day string.
    if (DateTextUtils.isSameDay(sgs, today))
      return DateTextUtils.formatTimeOfDay(sgs.getTime());
    else if (DateTextUtils.isSameDay(sgs, yesterday))
      return context.getResources().getString(R.string.mx_time_yesterday);
    else if (DateTextUtils.isSameDay(sgs, tomorrow))
      return context.getResources().getString(R.string.mx_time_tomorrow);
    else
      return sgs.get(Calendar.MONTH) + 1 + context.getResources().getString(R.string.mx_calendar_month) + sgs.get(Calendar.DAY_OF_MONTH) + context.getResources().getString(R.string.mx_calendar_day);
  }
}
