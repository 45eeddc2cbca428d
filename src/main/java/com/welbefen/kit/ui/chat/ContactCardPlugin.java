/*
 * Chat plugin for contact cards: createPluginMessage lets the user pick address-book contacts and
 * sends one card per contact, and getPluginView renders a received card. Cards without
 * businessCardType are phone cards showing name and mobile; the others are business cards with an
 * avatar that open the person's detail page.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactCardPlugin extends MXChatPlugin {

	@Override
	public void createPluginMessage(Context context, final MXChatPluginMessageSender sender) {
		MXAPI.getInstance(context).selectAddressContacts(context, context.getString(R.string.mx_title_send_business_card),
				new AddressContactsCallback() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onFail(MXError error) {

					}

					@Override
					public void onResult(List<AddressContact> contact) {
						// A null or empty selection sends nothing. Otherwise every contact becomes
						// a JSON payload with name and mobile, keyed to this plugin, and all of
						// them go out in one sendMultiMessage call.
						if (contact == null || contact.isEmpty()) {
							return;
						}
						List<MXChatPluginMessge> list = new ArrayList<MXChatPluginMessge>();
						for (AddressContact c : contact) {
							JSONObject json = new JSONObject();
							json.put("name", c.getName());
							json.put("mobile", c.getPhoneNumber());
							MXChatPluginMessge pluginMessage = new MXChatPluginMessge(json.toJSONString(), ContactCardPlugin.this.getKey());
							list.add(pluginMessage);
						}
						sender.sendMultiMessage(list);
					}

					@Override public void onLoading() {

					}
				});
	}

	@Override
	public View getPluginView(Context context, String businessCardMsg, int messageId) {
		View convertView = null;
		JSONObject jsonObject;
		// Unparseable or null JSON returns a null view instead of throwing.
		try {
			jsonObject = JSON.parseObject(businessCardMsg);
			if (jsonObject == null) {
				return convertView;
			}
		} catch (Exception e) {
			return convertView;
		}
		convertView = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_card, null);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView phone = (TextView) convertView.findViewById(R.id.phone);
		TextView type = (TextView) convertView.findViewById(R.id.type);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);

		// A phone card is marked read as soon as it is rendered and opens contact options on tap.
		// A business card is marked read only when it is tapped with a non-empty personID.
		if (TextUtils.isEmpty(jsonObject.getString("businessCardType"))) {
			markReadMessage(context, messageId);
			final String nameStr = jsonObject.getString("name");
			final String mobileStr = jsonObject.getString("mobile");
			name.setText(nameStr);
			phone.setText(mobileStr);
			type.setText(context.getString(R.string.mx_chat_card_telephone));
			phone.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.VISIBLE);
			avatar.setImageResource(R.drawable.mx_default_icon_card_telephone);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					KitCommonUtils.showContactOptions(context, jsonObject);
				}
			});
		} else {
			final String avatarStr = jsonObject.getString("avatar");
			final String nameStr = jsonObject.getString("name");
			final String mobileStr = jsonObject.getString("mobile");
			final String personId = jsonObject.getString("personID");
			name.setText(nameStr);
			phone.setText(mobileStr);
			type.setText(context.getString(R.string.mx_chat_card_business));
			avatar.setVisibility(View.VISIBLE);
			phone.setVisibility(View.GONE);
			// The avatar URL is resolved and loaded with the kit's avatar display options; the
			// mobile line is hidden on business cards.
			ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarStr), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(personId)) {
						try {
							markReadMessage(context, messageId);
							// A non-numeric personID makes parseInt throw after the message is
							// already marked read; the catch swallows it, so no detail page opens.
							int id = Integer.parseInt(personId);
							KitCommonUtils.openContactDetailDefault(context, id);
						} catch (Exception e) {
						}
					}
				}
			});

		}
		return convertView;
	}

	/**
	 * Returns no message view for contact cards.
	 */
	@Override
	public View getPluginMessageView(Context context, String businessCardMsg, int messageId, ConversationMessage message, int pattern) {
		return null;
	}
}
