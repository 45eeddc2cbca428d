/*
 * Builds a contact detail panel that lists a person's profile fields as rows. The constructor
 * stores the activity and person, and setupContent inflates the root and calls populateDetails;
 * the root is then added to fill this view. Each UserDetailShow entry becomes one row, except
 * qrcode, avatar and name. Dial values open ContactDetailBottomDialog, email values start a mailto
 * intent, and anything else shows as text, masked for id_number. The activity field is shared by
 * every click handler for dialogs, toasts and intents.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.view.dialog.ContactDetailBottomDialog;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.List;

public class ContactDetailAccountScreen extends LinearLayout {

    private WBPersonExtension person = null;
    private View rootView = null;
    private LinearLayout detailContent = null;
    private LinearLayout detailContainer = null;
    /**
     * A new dialog replaces this one on every phone row click.
     */
    private ContactDetailBottomDialog bottomDialog = null;
    private LayoutInflater inflater = null;

    /**
     * Kept as an Activity because the click handlers start intents, read the package manager and
     * show dialogs from it.
     */
    private Activity activity;

    public ContactDetailAccountScreen(Activity _context, WBPersonExtension _person, boolean _showEmail,
            boolean _showRegister) {
        super(_context);
        this.activity = _context;
        person = _person;
        inflater = LayoutInflater.from(_context);
        // setupContent assigns rootView, so it must come before addView.
        setupContent(_context);
        addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Clears and rebuilds detailContainer each call. A null or empty getUserShow list leaves the
     * container empty.
     */
    private void populateDetails(Context context) {
        detailContainer.removeAllViews();
        View lv;

        List<UserDetailShow> userShowList = person.getUserShow();

        if (userShowList == null || userShowList.isEmpty()) {
            return;
        }
        for (UserDetailShow userShow : userShowList) {
            lv = null;
            final String column = userShow.getColumn();
            final String value = userShow.getValue();
            // These three columns produce no row in this list.
            if ("qrcode".equals(column)) {// 二维码
                continue;
            } else if ("avatar".equals(column)) {// 头像
                continue;
            } else if ("name".equals(column)) {// 姓名
                continue;
            }

            if ((value == null) || "".equals(value.trim())) {// 没设置就显示姓名
                if ("name".equals(userShow.getColumn()) && !person.isActived()) {// 是已离职用户则显示离职后展示
                    ((TextView) lv.findViewById(R.id.item_value_click)).setVisibility(View.GONE);
                    ((TextView) lv.findViewById(R.id.item_value)).setVisibility(View.VISIBLE);

                } else {
                    // A blank or whitespace-only value gets the name-only row layout, so only the
                    // field label appears.
                    lv = inflater.inflate(R.layout.mx_person_detail_name_only_item, null);
                }
            } else {
                // The simple row holds both a plain value view and a clickable one, and each
                // branch below shows exactly one of them.
                lv = inflater.inflate(R.layout.mx_person_detail_simple_item, null);
                final TextView itemValue = (TextView) lv.findViewById(R.id.item_value);
                final TextView itemDetailClick = (TextView) lv.findViewById(R.id.item_value_click);
                // 如果是联系方式的话，类型为click
                if (userShow.isDial()) {// 电话号码
                    // The formatted value is only displayed; the dialog and its callbacks receive
                    // the raw value.
                    itemValue.setVisibility(View.GONE);
                    itemDetailClick.setVisibility(View.VISIBLE);
                    itemDetailClick.setText(KitCommonUtils.formatDisplayValue(value));
                    itemDetailClick.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The last argument is true only when the column is cellvoice1.
                            bottomDialog = new ContactDetailBottomDialog(activity, person.getName(),
                                    person.getAvatar_url(), value, TextUtils.equals("cellvoice1", column));
                            bottomDialog.setListener(new ContactDetailBottomDialog.ContactDetailClickListener() {

                                @Override
                                public void onAddToMobile(String phoneNumber) {
                                    String username = person.getName();
                                    JSONObject object = new JSONObject();
                                    object.put("name", username);
                                    object.put("mobile", phoneNumber);
                                    KitCommonUtils.showContactActions(v.getContext(), username, phoneNumber);
                                }

                                @Override
                                public void onClickDialBack(String phoneNumber) {
                                    // Dial back passes the person's name and avatar along with the
                                    // chosen number to the wait-for-call flow.
                                    KitCommonUtils.startWaitForCall(activity, person.getName(), person.getAvatar_url(),
                                            phoneNumber);
                                }
                            });
                            // Each click builds a fresh dialog, so this check sees only that new
                            // instance.
                            if (!bottomDialog.isShowing()) {
                                bottomDialog.show();
                            }

                        }
                    });

                } else if (ListLogFormatter.isEmail(value)) {
                    itemValue.setVisibility(View.GONE);
                    itemDetailClick.setVisibility(View.VISIBLE);
                    itemDetailClick.setText(value);
                    itemDetailClick.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击后先启动邮件客户端发送邮件，标题内容什么的先不填
                            Uri uri = Uri.parse("mailto:" + value);
                            // If resolveActivity returns null, no installed app handles mailto, so
                            // a toast is shown and nothing starts.
                            PackageManager pm = activity.getPackageManager();
                            final Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                            intent.putExtra("com.android.browser.application_id", activity.getPackageName());
                            if (pm.resolveActivity(intent, 0) == null) {
                                KitCommonUtils.showToast(activity,
                                        activity.getString(R.string.mx_toast_please_install_mail_app),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                            // When both the mail feature and the built-in mail app are enabled,
                            // the intent is pointed at MessageCompose explicitly. Otherwise the
                            // system chooses the handler.
                            if (FeatureChecker.getInstance(activity).isMailEnabled()
                                    && MXMail.isMailAppEnable(activity)) {
                                intent.setClass(activity, MessageCompose.class);
                            }
                            activity.startActivity(intent);

                        }
                    });
                } else { // 第三种类型的cell呈现给用户默认为展示
                    itemValue.setVisibility(View.VISIBLE);
                    itemDetailClick.setVisibility(View.GONE);
                    // For an inactive person's name column, a non-empty value gets a fixed suffix
                    // appended and the entry is flagged deleted.
                    if ("name".equals(userShow.getColumn()) && !person.isActived()) {// 是已离职用户则显示离职后展示
                        // The literal text "null" is treated the same as an empty value and shows
                        // nothing.
                        if (TextUtils.isEmpty(value) || "null".equals(value)) {
                            itemValue.setText("");
                        } else {
                            itemValue.setText(value + "\uff08\u5df2\u5220\u9664\uff09");
                            userShow.setDeleted(true);
                        }
                    } else if (TextUtils.isEmpty(value) || "null".equals(value)) {
                        itemValue.setText("");
                    } else {// 判断是如果规则类型是身份证
                        // id_number values go through setMaskedText instead of being set directly.
                        // Every other non-empty value is shown as is, and the entry is flagged not
                        // deleted.
                        if (TextUtils.equals(userShow.getColumn(), "id_number")) {
                            KitCommonUtils.setMaskedText(itemValue, value);
                        } else {
                            itemValue.setText(value);
                        }
                        userShow.setDeleted(false);
                    }
                }
            }

            ImageView splitLine = (ImageView) lv.findViewById(R.id.item_divider);
            // The first row added hides its divider, so no line appears above the top item.
            if (detailContainer.getChildCount() == 0) {
                splitLine.setVisibility(View.GONE);
            }

            ((TextView) lv.findViewById(R.id.item_name)).setText(userShow.getName() + "");
            detailContainer.addView(lv);
        }
    }

    private void setupContent(Context context) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.mx_person_detail_simple, null);
        detailContent = (LinearLayout) rootView.findViewById(R.id.detail_content); // 详细信息
        detailContainer = (LinearLayout) rootView.findViewById(R.id.detail_content_container); // 详细信息列表
        populateDetails(context);
    }

}
