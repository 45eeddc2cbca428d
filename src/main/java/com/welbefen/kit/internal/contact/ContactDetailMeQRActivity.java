/*
 * Shows a QR code screen, either for the current user with name and avatar or, when the
 * QR_TYPE_KEY extra equals QR_TYPE_SHARE_APP, an app-share variant with app title, name and icon
 * as fallbacks. onCreate builds avatar options first, then initView reads the extras, sets the
 * title, name and avatar, and loads the QR image from the server host plus a fixed path.
 * ContactDetailMeActivity starts it with only user_avatar and user_name, so the user title is used
 * there.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

public class ContactDetailMeQRActivity extends BaseActivity {

    public static String QR_TYPE_KEY = "qr_type_key";

    public static String QR_TYPE_SHARE_APP = "qr_type_share_app";

    private static final String QR_CODE_PATH = "/qr_add_friend/get_qrcode";

    private RequestOptions avatarOptions;

    private ImageView avatarView = null;

    private TextView nameView = null;

    private ImageView qrImageView = null;

    private ImageButton backButton = null;

    private TextView titleView = null;

    private String qrType = "";

    /**
     * Makes the QR image square with a side equal to screen width times ratio, e.g. 1080 px × 0.6
     * = 648 px.
     */
    private void sizeQrImage(double ratio) {
        Display display = getWindowManager().getDefaultDisplay();
        int imageWidth = (int) ((double) display.getWidth() * ratio);
        ViewGroup.LayoutParams layout = qrImageView.getLayoutParams();
        layout.width = imageWidth;
        layout.height = imageWidth;
        qrImageView.setLayoutParams(layout);
    }

    private void initView() {
        setContentView(R.layout.mx_person_detail_me_qr);
        this.qrType = getIntent().getStringExtra(QR_TYPE_KEY);
        this.qrImageView = (ImageView) findViewById(R.id.user_qr_image);
        titleView = (TextView) findViewById(R.id.title_name);
        // TextUtils.equals handles a missing extra, so a null qrType simply selects the user
        // title.
        if(TextUtils.equals(qrType,QR_TYPE_SHARE_APP)){
            titleView.setText(R.string.mx_qr_share_app);
        }else {
            titleView.setText(R.string.mx_current_user_qrcode_title);
        }
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameView = (TextView) findViewById(R.id.user_name);
        String cuName = getIntent().getStringExtra("user_name");
        // With no user name, the share type shows the app name; otherwise the layout's default
        // text stays.
        if (cuName != null && !"".equals(cuName)) {
            nameView.setText(cuName);
        } else {
            if(TextUtils.equals(qrType,QR_TYPE_SHARE_APP)){
                nameView.setText(R.string.mx_app_name);
            }
        }
        String avatarUrl = getIntent().getStringExtra("user_avatar");
        // The name is appended as a query parameter, matching the avatar URL used on the profile
        // screen.
        if (!TextUtils.isEmpty(avatarUrl)) avatarUrl = avatarUrl + "?name=" + cuName;
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        if (avatarUrl != null && !"".equals(avatarUrl)) {
            // Paths starting with "/" are treated as relative and prefixed with the configured
            // server host.
            if (avatarUrl.startsWith("/"))
                ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + avatarUrl, avatarView, avatarOptions);
            else
                ImageLoader.getInstance().displayImage(avatarUrl, avatarView, avatarOptions);

        } else {
            if(TextUtils.equals(qrType,QR_TYPE_SHARE_APP)){
                avatarView.setImageResource(R.drawable.mx_ic_launcher);
            }else {
                avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
            }
        }
        // Updates the request headers before the QR image request below is issued.
        KitCommonUtils.updateTunnelRequestHeaders(this);
        String imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + QR_CODE_PATH;
        // Memory and disk caching are both skipped, so every opening of this screen fetches the QR
        // image again.
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.getInstance().displayImage(imageUrl, qrImageView, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avatarOptions = new RequestOptions().apply(MXKit.getInstance().getAvatarDisplayImageOptions());
        initView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity directly and consumes the event.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
