/*
 * Binds a list of signed-in devices to rows of the device-manager layout, showing each device's
 * name and formatted last sign-in time. An edit-mode flag shows or hides a delete button on every
 * row. A click on it passes the row position to the registered DeleteListener, which decides what
 * happens to the list.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.common.util.DateUtils;

import java.util.List;

/**
 * The devices the account is signed in on: name and last sign-in. In edit mode each row shows a
 * delete button, which reports its position to the delete listener.
 */
public class DeviceManagerAdapter extends BaseAdapter {

    public interface DeleteListener {
        void onDelete(int position);
    }

    private final Context context;
    private final List<DeviceManager> devices;
    private boolean editMode;
    private DeleteListener deleteListener;

    /**
     * The list is kept as given, so the caller's later changes show after notifyDataSetChanged. A
     * null list gives an empty adapter through getCount.
     */
    public DeviceManagerAdapter(Context context, List<DeviceManager> devices) {
        this.context = context;
        this.devices = devices;
    }

    /**
     * Takes effect only on the next bind; call notifyDataSetChanged so the visible rows show or
     * hide their delete buttons.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public DeviceManager getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_device_manager_item, parent, false);
        }
        DeviceManager device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.mx_device_item_name)).setText(device.getDevice_name());
        TextView loginView = (TextView) convertView.findViewById(R.id.mx_device_item_login_time);
        // An empty or null sign-in time leaves the text blank instead of being formatted, so a
        // recycled row never keeps the previous device's time.
        loginView.setText(TextUtils.isEmpty(device.getLast_login_at()) ? ""
                : DateUtils.formatDateString(device.getLast_login_at(), context.getString(R.string.mx_device_manager_date_format)));
        View deleteView = convertView.findViewById(R.id.mx_device_item_delete);
        deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A fresh listener on every bind captures this position, so a recycled row reports its
        // current position, not the one it was created for. With no listener set, the click does
        // nothing.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
        return convertView;
    }
}
