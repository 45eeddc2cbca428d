/*
 * Shows a conversation's name, avatar and a QR code generated by the server. initView reads the
 * conversation name, id, avatar URL and Conversation object from the launching Intent, and closes
 * the screen when no id is given. It then loads the QR image asynchronously from the configured
 * server host. When the image arrives it is shown, with a mask and label over it for invite
 * conversations.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import unnamed.CacheManager;
import io.reactivex.functions.Consumer;

public class ConversationSettingQRCodeActivity
  extends BaseActivity
{
  private ImageView avatarView = null;
  private TextView nameView = null;
  private ImageView qrImageView = null;
  private ImageButton backButton = null;
  private TextView titleView = null;
  /**
   * Path for the QR request; initView builds the URL from the server host, this path and the
   * conversation id.
   */
  private static final String QR_CODE_PATH = "/qr_conversation/get_qrcode?conversation_id=";
  /**
   * Stays 0 when no account is logged in; passed along with the avatar URL when the avatar is
   * loaded.
   */
  private int currentUserId;
  private String avatarUrl;
  private Conversation conversation;
  private ImageView qrMaskView;
  private TextView qrMaskText;

  private void initView()
  {
    setContentView(R.layout.mx_conversation_message_setting_qr);
    this.titleView = ((TextView)findViewById(R.id.title_name));
    this.titleView.setText(R.string.mx_message_setting_qrcode_title);
    this.backButton = ((ImageButton)findViewById(R.id.title_left_button));
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        ConversationSettingQRCodeActivity.this.finish();
      }
    });
    this.nameView = ((TextView)findViewById(R.id.conversation_name));
    String title = getIntent().getStringExtra("Conversation_name");
    // The name view is set only for a non-empty title.
    if ((title != null) && (!"".equals(title))) {
      this.nameView.setText(title);
    }
    Intent intent = getIntent();
    // -999 marks a missing id; the screen then finishes before the avatar or QR request is set up.
    int conversationId = intent.getIntExtra("Conversation_id", -999);
    if (conversationId == -999)
    {
      finish();
      return;
    }
    this.currentUserId = 0;
    UserAccount account = CacheManager.getInstance().getCurrentUser();
    if (account != null) {
      this.currentUserId = account.getCurrentIdentity().getId();
    }
    this.avatarUrl = getIntent().getStringExtra("Conversation_avatar");
    // Kept as a final local so the success callback below can read isInvite.
    final Conversation conversation = (Conversation)getIntent().getSerializableExtra("conversation");

    this.avatarView = ((ImageView)findViewById(R.id.conversation_avatar));
    // An empty or missing avatar URL falls back to the default avatar drawable.
    if ((this.avatarUrl != null) && (!"".equals(this.avatarUrl))) {
      ImageUtil.displayUserAvatarById(this.avatarView, this.avatarUrl, this.currentUserId);
    }
    else {
      this.avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
    }
    this.qrImageView = ((ImageView)findViewById(R.id.conversation_qr_image));

    // Updates the tunnel request headers before the QR image request below is made.
    KitCommonUtils.updateTunnelRequestHeaders(this);

    this.qrMaskView = ((ImageView)findViewById(R.id.conversation_qr_image_mask));
    this.qrMaskText = ((TextView)findViewById(R.id.conversation_qr_mask_text));

    // Example: conversation id 42 gives the server host followed by
    // /qr_conversation/get_qrcode?conversation_id=42.
    String qrCodeUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + "/qr_conversation/get_qrcode?conversation_id=" + conversationId;

    this.avatarView.getLayoutParams();


    // Loaded with the CACHE_NONE option; the error handler is empty, so a failed load leaves the
    // QR image view as laid out.
    ImageLoader.getInstance().loadImageAsync(this, qrCodeUrl, ImageLoader.CACHE_NONE.override(Integer.MIN_VALUE), BitmapDrawable.class).subscribe(new Consumer<BitmapDrawable>()
    {
      @Override
      public void accept(BitmapDrawable bitmapDrawable)
        throws Exception
      {
        ConversationSettingQRCodeActivity.this.qrImageView.setImageDrawable(bitmapDrawable);
        if (conversation.isInvite())
        {
          // Invite conversations get a mask and label over the code.
          ConversationSettingQRCodeActivity.this.qrMaskView.setVisibility(View.VISIBLE);
          ConversationSettingQRCodeActivity.this.qrMaskText.setText(R.string.mx_label_group_qr_mask);
        }
        else
        {
          // Non-invite conversations hide both the mask and its label.
          ConversationSettingQRCodeActivity.this.qrMaskView.setVisibility(View.GONE);
          ConversationSettingQRCodeActivity.this.qrMaskText.setVisibility(View.GONE);
        }
      }
    }, new Consumer<Throwable>()
    {
      @Override
      public void accept(Throwable throwable)
        throws Exception
      {}
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initView();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
      // The screen finishes without setting a result.
      case KeyEvent.KEYCODE_BACK:
        finish();
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
