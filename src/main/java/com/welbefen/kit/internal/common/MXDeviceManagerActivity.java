/*
 * Lists the user's devices from the server and lets the user open, rename through the detail
 * screen, or delete them. onCreate wires the views and an adapter that shares the devices list,
 * then loadDevices fills that list. Every change to devices is followed by notifyDataSetChanged so
 * the rows match. Tapping a row opens MXDeviceDetailActivity for a result under requestCode, and
 * onActivityResult writes the returned device back at its position. A long press, or the adapter's
 * delete action, goes through a confirmation dialog into deleteDevice, which calls the service and
 * then removes the entry after a staged progress dialog; the edit button toggles the adapter's
 * edit mode.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.CleaningProgressDialog;
import com.welbefen.kit.internal.core.service.DeviceManagerService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceManagerAdapter;

public class MXDeviceManagerActivity extends BaseActivity
{
    protected TextView titleView = null;

    /**
     * Passed to the detail screen when starting it and matched in onActivityResult; results with
     * any other code are ignored.
     */
    private final int requestCode = 991;

    private ImageButton backButton = null;

    private Button editButton;

    private ListView listView;

    private TextView emptyView;

    private TextView emptyTipView;

    private ProgressBar loadingBar;

    /**
     * The same list object is handed to the adapter, so it is changed in place and never replaced.
     */
    private List<DeviceManager> devices = new ArrayList<DeviceManager>();

    private DeviceManagerAdapter adapter;

    private boolean editMode = false;

    /**
     * Created on the first delete and reused for later ones.
     */
    private CleaningProgressDialog loadingDialog;

    private void deleteDevice(final int position)
    {
        // The device object is captured now so the delayed removal works by object, not index; if
        // the list shifts before removal runs, the right entry still goes.
        final DeviceManager device = devices.get(position);
        
        if (loadingDialog == null)
        {
            loadingDialog = new CleaningProgressDialog(this, R.style.MXCustomDialog);
            loadingDialog.setDismissOptions(false, false);
        }
        // If the dialog is already up from an earlier delete, it is not shown again or reset.
        if (!loadingDialog.isShowing())
        {
            loadingDialog.show();
            loadingDialog.updateState(true, getString(R.string.mx_deleting), getString(R.string.mx_completed));
        }
        new DeviceManagerService().deleteDeviceManager(device.getId(), new ServiceCallback(this)
        {
            @Override
            public void failure(MXError error)
            {
                // On failure the dialog closes and the list stays unchanged.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                super.failure(error);
            }

            @Override
            public void success(Object result)
            {
                super.success(result);

                // Removal runs only inside this branch, after two delays. 1000 ms later the dialog
                // switches to its completed state, and 800 ms after that the device is removed, so
                // the entry disappears about 1.8 s after success.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            loadingDialog.updateState(false,
                                                      getString(R.string.mx_deleting),
                                                      getString(R.string.mx_completed));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    devices.remove(device);
                                    adapter.notifyDataSetChanged();

                                    // After the last device goes, the empty view replaces the tip
                                    // and the edit button is hidden; otherwise the tip and the
                                    // edit button show.
                                    if (devices == null || devices.isEmpty())
                                    {
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyTipView.setVisibility(View.GONE);
                                        editButton.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        emptyView.setVisibility(View.GONE);
                                        emptyTipView.setVisibility(View.VISIBLE);
                                        editButton.setVisibility(View.VISIBLE);
                                    }
                                    loadingDialog.dismiss();
                                }
                            }, 800);
                        }
                    }, 1000);
                }
            }
        });
    }

    private void loadDevices()
    {
        // The progress bar is hidden again in both callbacks.
        loadingBar.setVisibility(View.VISIBLE);

        new DeviceManagerService().getDeviceManagers(new ServiceCallback(this)
        {
            @Override
            public void failure(MXError error)
            {
                super.failure(error);
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result)
            {
                super.success(result);
                loadingBar.setVisibility(View.GONE);
                // The service result is cast to a list of devices without a type check.
                List<DeviceManager> deviceManagers = (List<DeviceManager>)result;
                if (deviceManagers != null && !deviceManagers.isEmpty())
                {
                    emptyView.setVisibility(View.GONE);
                    emptyTipView.setVisibility(View.VISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    // The list is cleared and refilled in place because the adapter holds this
                    // same instance.
                    devices.clear();
                    devices.addAll(deviceManagers);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // On an empty or null result the empty view shows, but earlier entries in
                    // devices are not cleared.
                    emptyView.setVisibility(View.VISIBLE);
                    emptyTipView.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void confirmDelete(final int position)
    {
        DeviceManager device = devices.get(position);
        // The positive button deletes the device at position; the negative button has no listener
        // and only closes the dialog.
        KitCommonUtils.showTextButtonsDialog(MXDeviceManagerActivity.this,
                                             getString(R.string.mx_warning_dialog_title),
                                             getString(R.string.mx_sys_setting_divice_manager_delete_tip),
                                             getString(R.string.mx_delete),
                                             getString(R.string.mx_cancel),
                                             new DialogInterface.OnClickListener() {

                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which)
                                                 {
                                                     // position is the one captured at click time, so the
                                                     // delete assumes the list did not change while the
                                                     // dialog was open.
                                                     deleteDevice(position);

                                                 }
                                             },
                                             null,
                                             true);
    }

    private void refreshView()
    {
        // Each call flips the mode, so the same button enters and leaves edit mode; its label
        // reads complete while editing and edit otherwise.
        editMode = !editMode;
        adapter.setEditMode(editMode);
        if (editMode)
        {
            editButton.setText(getString(R.string.mx_complete));
        }
        else
        {
            editButton.setText(getString(R.string.mx_common_edit));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled returns, including leaving the detail screen without a rename, change nothing
        // here.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        if (requestCode == this.requestCode)
        {
            if (data == null)
            {
                return;
            }

            boolean changed = data.getBooleanExtra(MXDeviceDetailActivity.EXTRA_DEVICE_IS_CHANGE, false);
            if (changed)
            {
                // Position defaults to 0, and the bounds check skips out-of-range values rather
                // than throwing; for example, position 3 with 3 devices is ignored.
                int position = data.getIntExtra(MXDeviceDetailActivity.EXTRA_DEVICE_POSITION, 0);
                DeviceManager device = (DeviceManager)data.getSerializableExtra(MXDeviceDetailActivity.EXTRA_DEVICE_MESSAGE);
                if (position >= 0 && position < devices.size())
                {
                    devices.set(position, device);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {

        super.onCreate(bundle);
        setContentView(R.layout.mx_device_manager_layout);
        emptyView = (TextView)findViewById(R.id.tv_nodata);
        emptyTipView = (TextView)findViewById(R.id.mx_device_manager_tip);
        backButton = (ImageButton)findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MXDeviceManagerActivity.this.finish();
            }
        });

        editButton = (Button)findViewById(R.id.title_right_button);
        // Shown at first; loadDevices hides it again if no devices come back.
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(getString(R.string.mx_common_edit));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                refreshView();
            }
        });
        titleView = (TextView)findViewById(R.id.title_name);
        titleView.setText(R.string.mx_sys_setting_divice_manager);

        listView = (ListView)findViewById(R.id.mx_device_manager_list_view);
        loadingBar = (ProgressBar)findViewById(R.id.firstloading);

        // The adapter gets the shared devices list, so later changes only need
        // notifyDataSetChanged.
        adapter = new DeviceManagerAdapter(this, devices);
        adapter.setDeleteListener(new DeviceManagerAdapter.DeleteListener() {
            @Override
            public void onDelete(int position)
            {
                confirmDelete(position);
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                DeviceManager device = devices.get(position);
                if (device != null)
                {
                    MXDeviceDetailActivity.start(MXDeviceManagerActivity.this, requestCode, position, device);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                confirmDelete(position);
                // Returning true consumes the long press so the item click does not also open the
                // detail screen.
                return true;
            }
        });
        // Loading starts only after the adapter is set, because the success callback calls
        // notifyDataSetChanged on it.
        loadDevices();

    }

}
