/*
 * Shows the current user's avatar and name and opens screens for the user's contact detail,
 * favourites, circle messages and two file lists. The account is read from CacheManager's current
 * user in onCreate and read again in onResume, so edits made in screens opened from here appear on
 * return. The circle-file and downloaded-file rows both open DownloadedFileActivity, the first
 * with extra "request_type" set to 1 and the second with no extra.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.contact.WorkCircleMyFavActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyMessageActivity;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.CacheManager;

public class SystemMeActivity extends BaseActivity {
    private LinearLayout myDetailLayout = null;

    private LinearLayout myFavLayout = null;

    private LinearLayout myCircleMessageLayout = null;

    private LinearLayout myCircleFileLayout = null;// 我的工作圈文件

    private LinearLayout downloadedFileLayout = null;

    private ImageView avatarView = null;

    private TextView nameView = null;

    private ImageButton backButton = null;

    /**
     * May be null when CacheManager has no current user; the header then stays empty and the
     * detail row does nothing.
     */
    private UserAccount currentAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_me);
        // The header is filled at the end of onCreate and again in onResume, which follows
        // onCreate, so on first show it is set twice.
        currentAccount = CacheManager.getInstance().getCurrentUser();
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText(R.string.mx_more);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        avatarView = (ImageView) findViewById(R.id.my_avatar);
        nameView = (TextView) findViewById(R.id.my_name);

        myDetailLayout = (LinearLayout) findViewById(R.id.my_detail_layout);
        myDetailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no account there is no identity id to open, so the tap is ignored.
                if (null == currentAccount) {
                    return;
                }
                // Opens the detail view for the account's current identity id.
                KitCommonUtils.openContactDetailMe(SystemMeActivity.this, currentAccount.getCurrentIdentity().getId());
            }
        });

        myFavLayout = (LinearLayout) findViewById(R.id.my_fav);
        myFavLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemMeActivity.this, WorkCircleMyFavActivity.class);
                startActivity(intent);
            }
        });

        myCircleMessageLayout = (LinearLayout) findViewById(R.id.my_circle_message);
        myCircleMessageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemMeActivity.this, WorkCircleMyMessageActivity.class);
                startActivity(intent);
            }
        });

        myCircleFileLayout = (LinearLayout) findViewById(R.id.my_circle_file);
        downloadedFileLayout = (LinearLayout) findViewById(R.id.dowlonaded_file);

        myCircleFileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemMeActivity.this, DownloadedFileActivity.class);
                // request_type 1 is the only difference from the downloaded-file row, which opens
                // the same activity without the extra.
                intent.putExtra("request_type", 1);
                startActivity(intent);
            }

        });
        downloadedFileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemMeActivity.this, DownloadedFileActivity.class);
                startActivity(intent);
            }

        });

        // Avatar and name come from the account's current identity; the avatar uses the kit's
        // avatar display options.
        if (currentAccount != null) {
            ImageLoader.getInstance().displayImage(currentAccount.getCurrentIdentity().getAvatar_url(), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
            nameView.setText(currentAccount.getCurrentIdentity().getName());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; every key, back included, returns false and super is never
        // called.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is fetched again on each resume so the header reflects changes made in the
        // detail screen; a null account leaves the previous header in place.
        currentAccount = CacheManager.getInstance().getCurrentUser();
        if (currentAccount != null) {
            ImageLoader.getInstance().displayImage(currentAccount.getCurrentIdentity().getAvatar_url(), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
            nameView.setText(currentAccount.getCurrentIdentity().getName());
        }
    }

}
