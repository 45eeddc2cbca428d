/*
 * Renders each ConversationOcuSearchResult hit as a row with its avatar and HTML title and, on
 * tap, opens either a chat or a detail page. For a subscribed result, the tap looks up a local
 * conversation by the owner's public person id and the current identity, and opens
 * ConversationActivity at once if one is found. When none exists, ConversationService queries it
 * asynchronously while ServiceCallback shows a progress dialog, and the returned conversation
 * opens when the call succeeds. An unsubscribed result opens ContactDetailPublicActivity with that
 * person id. Rows are appended to the resultContainer from showHeader.
 */
package com.welbefen.kit.internal.common.search.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;
import com.welbefen.kit.internal.common.search.bean.ConversationOcuSearchResult;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class OcuSearchResultView extends SearchResultView {

    public OcuSearchResultView(Context context) {
        super(context);
    }

    public OcuSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void bindItem(final BaseSearchResult item) {
        // Results of any other type add no row.
        if (!(item instanceof ConversationOcuSearchResult)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View publicItemView = inflater.inflate(R.layout.mx_cmcontact_public_item, null);
        ImageView publicIcon = (ImageView) publicItemView.findViewById(R.id.avatar);
        TextView publicName = (TextView) publicItemView.findViewById(R.id.name);
        CheckBox checkBox = (CheckBox) publicItemView.findViewById(R.id.mx_apps_add_check);
        // The layout's add checkbox is hidden because these rows only open something and never
        // select.
        checkBox.setVisibility(View.GONE);
        if (item.getAvatarUrl() != null && !"".equals(item.getAvatarUrl())) {
            // Avatars use the kit-wide avatar display options, falling back to the default avatar
            // resource when the URL is null or empty.
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(item.getAvatarUrl()), publicIcon, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            publicIcon.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            // The title is parsed as HTML so that markup inside it, such as highlight tags, is
            // rendered rather than shown literally.
            publicName.setText(Html.fromHtml(item.getTitle()));
        }
        publicItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationOcuSearchResult result = (ConversationOcuSearchResult) item;
                if(result == null) {
                    return;
                }

                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                // With no current user or identity there is nothing to look a conversation up
                // against, so the tap does nothing.
                if (userAccount == null || userAccount.getCurrentIdentity() == null) return;
                if(result.isSubscribed()) {
                    // Searches the local database for a conversation with this public account
                    // under the current identity's id.
                    Conversation conversation = ChatDatabase.getInstance(context).findConversationByInterlocutor(result.getOwner().getPublic_person_id(), userAccount.getCurrentIdentity().getId(), null, false);
                    final Intent intent = new Intent(context, ConversationActivity.class);
                    if (conversation != null) {
                        intent.putExtra("conversation_object", conversation);
                        // Here the extra is attached before refreshConversation runs against the
                        // intent.
                        KitCommonUtils.refreshConversation(context, conversation, intent);
                        context.startActivity(intent);
                    } else {
                        ConversationService service = new ConversationService();
                        // Asynchronous: the final intent is captured and filled in only when the
                        // server returns a conversation.
                        service.queryConversationByOcu(result.getOwner().getPublic_person_id(), new ServiceCallback(
                                context, true,
                                context.getResources().getString(R.string.mx_warning_dialog_title),
                                context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void success(Object data) {
                                Conversation conversation = (Conversation) data;
                                // A null result opens nothing.
                                if (conversation != null) {
                                    // Marks the fetched conversation as a draft with the string
                                    // "true" before opening it.
                                    conversation.setDraft(true+"");
                                    intent.putExtra("conversation_object", conversation);
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void failure(MXError error) {
                                // Failure handling is left entirely to ServiceCallback's default
                                // behavior.
                                super.failure(error);
                            }
                        });
                    }
                }else {
                    // Unsubscribed accounts open the public account detail page instead, passing
                    // only the person id.
                    Intent intent = new Intent(context, ContactDetailPublicActivity.class);
                    intent.putExtra("person_id", result.getOwner().getPublic_person_id());
                    context.startActivity(intent);
                }
            }

        });

        resultContainer.addView(publicItemView);
    }

}
