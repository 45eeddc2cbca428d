/*
 * Binds each row of a list of chat messages: unread marker, sender avatar and name, message
 * preview, time and, for group-type conversations, the conversation's name. Sender details come
 * from a person cache; on a miss the row shows defaults and a background fetch triggers a full
 * rebind. The conversation is read from the chat database for the current user's identity. Binding
 * stops early with the group name hidden when no user, identity or conversation is found, or when
 * the chat is one-to-one.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;

import java.util.List;

public class ChatAtMessageAdapter extends BaseQuickAdapter<ConversationMessage, BaseViewHolder> {
   private Context context;
   /**
    * When true, the unread marker is hidden on every row whatever the message's unread state.
    */
   private boolean hideUnreadImage;

   public ChatAtMessageAdapter(Context context, @Nullable List<ConversationMessage> data) {
      super(R.layout.mx_chat_at_item, data);
      this.context = context;
      // An empty child-click listener is registered, so clicks on child views do nothing here.
      this.setOnItemChildClickListener(new ItemChildClickListener() {
         @Override
         public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
         }
      });
   }

   public ChatAtMessageAdapter(Context context, boolean hideUnreadImage, @Nullable List<ConversationMessage> data) {
      super(R.layout.mx_chat_at_item, data);
      this.context = context;
      this.hideUnreadImage = hideUnreadImage;
      this.setOnItemChildClickListener(new ItemChildClickListener() {
         @Override
         public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
         }
      });
   }

   /**
    * True only when the conversation is not multi-user, not OCU, has no custom key and is not
    * secret; any one of these makes the row show a group name.
    */
   private boolean isOneToOneChat(Conversation conversation) {
      if (conversation.isMultiUser()) {
         return false;
      }

      if (conversation.isOCUConversation()) {
         return false;
      }

      if (!TextUtils.isEmpty(conversation.getCustom_key())) {
         return false;
      }

      if (conversation.isSecretChat()) {
         return false;
      }

      return true;
   }

   @Override
   protected void convert(BaseViewHolder helper, ConversationMessage item) {
      // Both branches set visibility so a recycled row never keeps the marker of the message it
      // showed before.
      if (hideUnreadImage) {
         helper.getView(R.id.sms_unread_image).setVisibility(View.GONE);
      } else {
         helper.getView(R.id.sms_unread_image).setVisibility(item.isUnread() ? View.VISIBLE : View.GONE);
      }
      // On a cache miss the avatar and name views are reset to defaults. After the fetch succeeds,
      // notifyDataSetChanged rebinds every row, and a miss on that rebind fetches again.
      CachePerson cachePerson = PersonCacheManager.getInstance().getCachePerson(context, item.getSender_id());
      // The hit branch sets both avatar and name, falling back to the default avatar when the URL
      // is empty.
      if (null != cachePerson) {
         ImageView conversationAvatar = (ImageView) helper.getView(R.id.conversation_avatar);
         if (!TextUtils.isEmpty(cachePerson.getAvatar_url())) {
            KitCommonUtils.displayAvatar(ImageUtil.resolveUrl(cachePerson.getAvatar_url()), conversationAvatar);
         } else {
            conversationAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
         }

         TextView conversationName = (TextView) helper.getView(R.id.conversation_name);
         conversationName.setText(AccountHolder.formatText(context, cachePerson.getName(), conversationName.getTextSize()));
      } else {
         ((ImageView) helper.getView(R.id.conversation_avatar)).setImageResource(R.drawable.mx_default_icon_avatar);
         helper.setText(R.id.conversation_name, "");
         PersonInfoService personInfoService = new PersonInfoService();
         // The returned object is unused; notifyDataSetChanged rebinds every row, so each one
         // queries the cache again.
         personInfoService.getPersonDetail(item.getSender_id(), item.getCurrent_user_id(), new ServiceCallback(context) {
            @Override
            public void success(Object obj) {
               notifyDataSetChanged();
            }
         });

      }
      TextView conversationCnt = (TextView) helper.getView(R.id.conversation_lastmsg);
      String msgText = ChatToolBarHelper.getInstance().getMessageTextWithType(context, item);
      // The preview text is parsed as HTML before formatting, so markup in it becomes styled text
      // rather than being shown literally.
      conversationCnt.setText(AccountHolder.formatRichText(context, Html.fromHtml(msgText), conversationCnt.getTextSize(), false));

      // created_at is parsed as a long, and a non-numeric value makes Long.parseLong throw
      // NumberFormatException. An empty value clears the time so recycled rows show none.
      if (!TextUtils.isEmpty(item.getCreated_at())) {
         helper.setText(R.id.lastmsg_time, DateUtils.formatShortDate(context, Long.parseLong(item.getCreated_at())));
      } else {
         helper.setText(R.id.lastmsg_time, "");
      }

      TextView tvMultiName = (TextView) helper.getView(R.id.tv_multi_name);
      // Hidden first so each early return below leaves it hidden, including on rows recycled from
      // group conversations.
      tvMultiName.setVisibility(View.GONE);
      int cid = item.getConversation_id();
      UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
      if (null == userAccount || null == userAccount.getCurrentIdentity()) {
         return;
      }
      int currentUserID = userAccount.getCurrentIdentity().getId();
      Conversation conversation = ChatDatabase.getInstance(context).getConversation(cid, currentUserID);
      if (conversation == null) {
         return;
      }
      if (isOneToOneChat(conversation)) {
         return;
      }
      if (!TextUtils.isEmpty(conversation.getConversation_name())) {
         tvMultiName.setVisibility(View.VISIBLE);
         tvMultiName.setText(AccountHolder.formatText(context, conversation.getConversation_name(), tvMultiName.getTextSize()));
      } else {
         // A blank stored interlocutor name, null or only whitespace, is rebuilt and written back
         // to the database before it is shown.
         if (conversation.getInterlocutor_user_name() == null
                 || conversation.getInterlocutor_user_name().trim().equals("")) {
            conversation.convertInterlocutor_user_name(context);
            ChatDatabase.getInstance(context).updateInterlocutorNames(conversation);
         }
         tvMultiName.setVisibility(View.VISIBLE);
         tvMultiName.setText(AccountHolder.formatText(context, conversation.getInterlocutor_user_name(), tvMultiName.getTextSize()));
      }
   }
}
