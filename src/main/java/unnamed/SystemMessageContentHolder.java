/*
 * Renders a system message row in a chat list. createCurrentView inflates the row and caches its
 * views, which init then fills for the message at the given position. A secret-chat tip shows a
 * dedicated layout, JSON bodies become HTML rich text with custom link schemes, and other text is
 * shown plain or as rich text. Every path ends by drawing the header through
 * displayMessageDescriptHeader.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;

public final class SystemMessageContentHolder extends SystemMessageViewHolder {
	
	private View rootView;
	private LinearLayout headerLayout = null;
	private SpannableTextView textView = null;
	private View secretLayout;
	/**
	 * Must run before init, which dereferences the cached text and secret views.
	 */
	@Override
	public View createCurrentView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.mx_conversation_message_item_system, null);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.mx_message_descript_header);
		textView = (SpannableTextView) rootView.findViewById(R.id.message_text);
		secretLayout = rootView.findViewById(R.id.message_secret_layout);
		return rootView;
	}

	@Override
	public void init(Context context, int position, List<ConversationMessage> messages) {
		ConversationMessage conversationMessage = messages.get(position);
		int message_id = conversationMessage.getMessage_id();
		String _text = conversationMessage.getBody_text();
		textView.setLinkColor(MXThemeSkinPreferenceUtil.getThemeColor(context));

		// The tip is recognised only by exact equality with the localised string resource.
		if (conversationMessage.isSecretChat() && context.getString(R.string.mx_secret_converastion_top_tip).equals(_text)) {
			secretLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(_text)) {
			JSONObject json = null;
			// Parse failures are swallowed, leaving json null so the body falls through to the
			// plain-text branch.
			try {
				json = JSON.parseObject(_text);
			} catch (Exception e){
			}
			if (json != null) {
				// Visibility is set before branching so that both the interactions path and the
				// alterText path show the text view.
				secretLayout.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				JSONArray interactions = json.getJSONArray("interactions");
				String richText = "";
				String label = "";
				// A non-empty interactions array wins over alterText. Example:
				// [{label:'Open',app_url:'u'},{label:' now'}] yields <a href='u'>Open</a> now,
				// with the url and labels HTML-encoded.
				if (interactions != null && !interactions.isEmpty()) {
					for (int j = 0; j < interactions.size(); j++) {
						JSONObject interaction = interactions.getJSONObject(j);
						if (interaction != null) {
							if (interaction.containsKey("app_url")) {
								label = interaction.getString("label");
								richText = richText.concat("<a href='" + htmlEncode(interaction.getString("app_url")) + "'>" + htmlEncode(label) + "</a>");
							} else {
								label = interaction.getString("label");
								richText = richText.concat(htmlEncode(label));
							}
						}
					}
					textView.setRichText(richText);
					displayMessageDescriptHeader(headerLayout, position, messages);
					return;
				}

				String alterText = json.getString("alterText");
				String source  = json.getString("source");
				// With an empty alterText, nothing is written to the text view here.
				if (!TextUtils.isEmpty(alterText)) {
					int conversationId = conversationMessage.getConversation_id();
					JSONObject jsonObject = json.getJSONObject("data");
					if (TextUtils.equals(source,"agency")) {
						if ((jsonObject != null)
								&& TextUtils.equals("agency_notice", jsonObject.getString("msgType"))) {
							alterText = alterText.concat("_<a href='#agency_notice://" + conversationId + "," + htmlEncode(jsonObject.getString("content")) + ","
									+ jsonObject.getLongValue("createTime") + "," + jsonObject.getLongValue("id") + "," + message_id
									+ "'>" + context.getString(R.string.mx_chat_up_coming_announce_sys_text) + "</a>");
						}
					} else if (TextUtils.equals(source, "history_message")) {
						String history_message_ids = json.getString("history_message_ids");
						if (!TextUtils.isEmpty(history_message_ids)) {
							// The link label shows how many ids the comma list holds, e.g.
							// "11,12,13" gives 3.
							int length = history_message_ids.split(",").length;
							alterText = alterText.concat(context.getString(R.string.mx_sys_message_history_share_text) +
									"<a href='#history_message://" + conversationId + "&" + htmlEncode(history_message_ids) + "'>"
									+ context.getString(R.string.mx_sys_message_history_num_text, length) +
									"</a>");
						}
					} else if (TextUtils.equals(source, "solitaire") && jsonObject != null) {
						long solitaire_id = jsonObject.getLongValue("id");
						String card_type = jsonObject.getString("card_type");
						JSONArray cardInteractions = jsonObject.getJSONArray("interactions");
						if (cardInteractions != null && !cardInteractions.isEmpty()) {
							String cardLink = "";
							for (int j = 0; j < cardInteractions.size(); j++) {
								JSONObject interaction = cardInteractions.getJSONObject(j);
								if (interaction != null) {
									// Only the last linked interaction survives in cardLink, while
									// an unlinked one replaces alterText entirely with its encoded
									// label.
									if (interaction.containsKey("app_url")) {
										String suffix = "";
										if (TextUtils.equals(card_type, "Solitaire_sign")) {
											suffix = "：到";
										}
										label = interaction.getString("label");
										cardLink = "<a href='#group_note://" + htmlEncode(card_type) + "," + solitaire_id + "'>" + htmlEncode(label) + "</a>" + suffix;
									} else {
										alterText = htmlEncode(interaction.getString("label"));
									}
								}
							}
							alterText = alterText.concat(cardLink);
						} else {
							String platformName = jsonObject.getString("soTitle");
							if (!TextUtils.isEmpty(platformName)) {
								// Titles of 10 or more characters are cut to the first 10 plus
								// "...", so a 12-character title becomes 13 characters.
								if (platformName.length() >= 10) {
									platformName = platformName.substring(0, 10).concat("...");
								}
							}
							String suffix = "";
							if (TextUtils.equals(card_type, "Solitaire_sign")) {
								// Sign cards get the group-note call title string in front unless
								// the title already equals it, plus the suffix after the link.
								if(TextUtils.equals(context.getString(R.string.mx_chat_group_note_call_title), platformName)){
									platformName = context.getString(R.string.mx_chat_group_note_call_title);
								} else {
									platformName = context.getString(R.string.mx_chat_group_note_call_title).concat(platformName == null ? "" : platformName);
								}
								suffix = "：到";
							}
							alterText = alterText.concat("<a href='#group_note://" + htmlEncode(card_type) + "," + solitaire_id + "'>" + htmlEncode(platformName) + "</a>" + suffix);
						}
					}
					textView.setRichText(alterText);
				}

			}else {
				secretLayout.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				// Text containing the fixed Chinese marker is treated as rich text; anything else
				// goes through ListLogFormatter.toPlainText.
				if(!_text.contains("重新编辑")){
					textView.setText(ListLogFormatter.toPlainText(_text));
				} else if(_text.contains("重新编辑")){
					textView.setRichText(_text);
				}
			}
		}
		displayMessageDescriptHeader(headerLayout, position, messages);

	}

	/**
	 * Returns null for null input rather than encoding it.
	 */
	private static String htmlEncode(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
