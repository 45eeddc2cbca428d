/*
 * Binds working-state beans to rows for BaseQuickAdapter, which calls convert for each row it
 * shows. The selection is kept as an id, not as a position, and each row compares its bean's id to
 * it, so the selection follows the item when the data is reordered. The selected row shows the
 * tick and its two editor rows; the other rows hide them.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * One column of working states. The state whose id is selected is ticked and shows its end time
 * and auto-reply text, which open their editors (llTime, llContent).
 */
public class WorkingStateAdapter extends BaseQuickAdapter<MXWorkingStateBean, BaseViewHolder> {

    /**
     * Empty means no selection; setSelectedId turns null into "", so the checks never see null.
     */
    private String selectedId = "";

    public WorkingStateAdapter(List<MXWorkingStateBean> data) {
        super(R.layout.mx_working_state_item, data);
    }

    public String getSelectedId() {
        return selectedId;
    }

    /** Selects the state with this id ("" selects none) and redraws the row selected before. */
    public void setSelectedId(String id) {
        int previous = getSelectedPosition();
        selectedId = id == null ? "" : id;
        // Only the previously selected row is redrawn here; redrawing the newly selected row is
        // left to the caller.
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
    }

    /** The row of the selected state, or -1. */
    public int getSelectedPosition() {
        if (TextUtils.isEmpty(selectedId)) {
            return -1;
        }
        List<MXWorkingStateBean> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(data.get(i).getId(), selectedId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void convert(BaseViewHolder holder, MXWorkingStateBean bean) {
        // An empty selectedId never matches, not even a bean whose id is also empty.
        boolean selected = !TextUtils.isEmpty(selectedId) && TextUtils.equals(selectedId, bean.getId());
        holder.setText(R.id.mx_working_state_name, bean.getName());
        ImageView icon = holder.getView(R.id.mx_working_state_icon);
        if (TextUtils.isEmpty(bean.getIcon())) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(bean.getIcon()), icon);
        }
        // INVISIBLE keeps the tick's space in the layout, while the two editor rows use GONE and
        // take no space.
        holder.getView(R.id.mx_working_state_checked).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.getView(R.id.llTime).setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.getView(R.id.llContent).setVisibility(selected ? View.VISIBLE : View.GONE);
        String endTime = bean.getEndTime();
        // The end-time label is always built; with no end time it reads as the prefix string
        // followed by a space.
        holder.setText(R.id.mx_working_state_end_time, getContext().getString(R.string.mx_working_state_time_end_to)
                + " " + (TextUtils.isEmpty(endTime) ? "" : endTime));
        // The reply text shows only when auto-reply is on and has content; otherwise the settings
        // prompt string is shown.
        holder.setText(R.id.mx_working_state_auto_reply, bean.isAutoApply() && !TextUtils.isEmpty(bean.getAutoApplyContent())
                ? bean.getAutoApplyContent() : getContext().getString(R.string.mx_working_state_auto_reply_setting));
    }
}
