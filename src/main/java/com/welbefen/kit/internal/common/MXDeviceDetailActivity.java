/*
 * Shows one device's name, OS version and last login time from the launching intent, and lets the
 * user rename the device through a dialog and a network call. start launches this screen for a
 * result. onCreate builds the views in initView before loadDeviceInfo fills them, because
 * loadDeviceInfo writes into those text views. A successful rename sets changed and updates device
 * in place. Leaving by the title back button or the hardware back key then returns the flag, the
 * updated device and the original list position, so the caller can replace the entry at that
 * index. Leaving without a change returns no result data.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.DeviceManager;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.dialog.DeviceManagerChangeNameDialog;
import com.welbefen.kit.internal.core.service.DeviceManagerService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

public class MXDeviceDetailActivity extends BaseActivity
{
    /**
     * Intent extra keys shared with the list screen, which reads them back in onActivityResult;
     * the device travels as a Serializable.
     */
    public static final String EXTRA_DEVICE_MESSAGE = "mx_device_message";

    public static final String EXTRA_DEVICE_POSITION = "mx_device_message_position";

    public static final String EXTRA_DEVICE_IS_CHANGE = "mx_device_message_is_change";

    private TextView titleView = null;

    private ImageButton leftButton = null;

    private ProgressBar loadingBar;

    private TextView deviceNameView = null;

    private TextView deviceTypeView = null;

    private TextView lastLoginView = null;

    private DeviceManager device;

    /**
     * Becomes true after any successful rename response, even one with an empty body, and decides
     * whether a result is returned on exit.
     */
    private boolean changed = false;

    /**
     * List index of the device in the caller, sent back unchanged so the caller knows which entry
     * to replace.
     */
    private int position;

    private void updateDeviceName(String name)
    {
        // Ids below 1 get no request, so nothing happens for them.
        if (device != null && device.getId() >= 1)
        {
            loadingBar.setVisibility(View.VISIBLE);
            new DeviceManagerService().updateDeviceName(device.getId(), name, new ServiceCallback(this)
            {
                @Override
                public void failure(MXError error)
                {
                    // The progress bar is hidden before the base callback handles the error.
                    loadingBar.setVisibility(View.GONE);
                    super.failure(error);
                }

                @Override
                public void success(Object result)
                {
                    super.success(result);
                    // changed is set before parsing, so the caller is told of a change even when
                    // the body is empty.
                    changed = true;

                    if (!TextUtils.isEmpty(result.toString()))
                    {
                        // The reply's fields overwrite the local device, so the name shown and the
                        // device returned later come from the server reply rather than from the
                        // typed text.
                        JSONObject json = JSON.parseObject(result.toString());
                        device.setId(json.getInteger("id"));
                        device.setDevice_name(json.getString("device_name"));
                        device.setDevice_os_version(json.getString("device_os_version"));
                        device.setDevice_uuid(json.getString("device_uuid"));
                        device.setLast_login_at(json.getString("last_login_at"));
                        deviceNameView.setText(device.getDevice_name());
                    }
                    loadingBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void loadDeviceInfo()
    {
        if (getIntent() == null)
        {
            return;
        }
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        position = intent.getIntExtra(EXTRA_DEVICE_POSITION, 0);

        device = (DeviceManager)intent.getSerializableExtra(EXTRA_DEVICE_MESSAGE);

        // Without a device the views keep their layout text, and a later rename does nothing
        // because device stays null.
        if (device == null)
        {
            return;
        }

        // Each field is written only when non-empty, so a blank value leaves the layout's default
        // text in place.
        if (!TextUtils.isEmpty(device.getDevice_name()))
        {
            deviceNameView.setText(device.getDevice_name());
        }

        if (!TextUtils.isEmpty(device.getDevice_os_version()))
        {
            deviceTypeView.setText(device.getDevice_os_version());
        }

        if (!TextUtils.isEmpty(device.getLast_login_at()))
        {
            // The stored timestamp is reformatted with a pattern from resources before display.
            String lastLoginTime = DateUtils.formatDateString(device.getLast_login_at(),
                                                              getString(R.string.mx_device_manager_date_format));
            lastLoginView.setText(lastLoginTime);
        }
    }

    public static void start(Activity activity, int requestCode, int position, DeviceManager device)
    {
        Intent starter = new Intent(activity, MXDeviceDetailActivity.class);
        starter.putExtra(EXTRA_DEVICE_MESSAGE, device);
        starter.putExtra(EXTRA_DEVICE_POSITION, position);
        // Started for a result so the caller receives the edited device in onActivityResult under
        // the same requestCode.
        activity.startActivityForResult(starter, requestCode);
    }

    private void initView()
    {
        leftButton = (ImageButton)findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Same exit path as the hardware back key in onKeyDown; the result extras in both
                // places must stay in step.
                if (changed)
                {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DEVICE_IS_CHANGE, changed);
                    intent.putExtra(EXTRA_DEVICE_MESSAGE, device);
                    intent.putExtra(EXTRA_DEVICE_POSITION, position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                else
                {
                    finish();
                }
            }
        });

        loadingBar = (ProgressBar)findViewById(R.id.firstloading);

        titleView = (TextView)findViewById(R.id.title_name);
        titleView.setText(R.string.mx_sys_setting_divice_manager);

        findViewById(R.id.ll_device_name).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The dialog is seeded with the text currently on screen, and that text is later
                // compared with the new name.
                final String currentName = deviceNameView.getText().toString();
                final DeviceManagerChangeNameDialog changeNameDialog = new DeviceManagerChangeNameDialog(
                                                                                                         MXDeviceDetailActivity.this,
                                                                                                         currentName);

                changeNameDialog.setOnClickListener(new DeviceManagerChangeNameDialog.OnClickListener() {
                    @Override
                    public void onConfirmClick(String deviceName)
                    {
                        // An empty name shows a hint and returns before dismiss, so the dialog
                        // stays open for another try.
                        if (TextUtils.isEmpty(deviceName))
                        {
                            KitCommonUtils.showToast(MXDeviceDetailActivity.this,
                                                     getString(R.string.mx_change_device_name_hint),
                                                     0);
                            return;
                        }

                        // An unchanged name skips the network call and only closes the dialog; a
                        // changed one closes it while the request is still running, with the
                        // progress bar showing.
                        if (!currentName.equals(deviceName))
                        {
                            updateDeviceName(deviceName);
                        }

                        if (changeNameDialog != null)
                        {
                            changeNameDialog.dismiss();
                        }
                    }
                });

                if (!changeNameDialog.isShowing())
                {
                    changeNameDialog.show();
                }
            }
        });

        // These are looked up after the click listener is set, which works because the listener
        // reads deviceNameView only when clicked.
        deviceNameView = (TextView)findViewById(R.id.tv_device_name);
        deviceTypeView = (TextView)findViewById(R.id.tv_device_type);
        lastLoginView = (TextView)findViewById(R.id.tv_device_last_login_time);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.mx_activity_device_detail);
        initView();
        loadDeviceInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // After a change the result is set and the activity finished here instead of passing
            // the key on; without one the default back handling runs and no result data is sent.
            if (changed)
            {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_IS_CHANGE, changed);
                intent.putExtra(EXTRA_DEVICE_MESSAGE, device);
                intent.putExtra(EXTRA_DEVICE_POSITION, position);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return false;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
