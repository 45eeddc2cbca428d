/*
 * Turns a mail push broadcast into a mail notification. For the expected action it reads a JSON
 * string extra and drops it when it is empty or cannot be parsed. It also stops when the chat
 * manager says notifications should not be shown. Otherwise it passes the email field and the
 * count to MXMail.onMailNotify.
 */
package com.welbefen.kit.plugin.android.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.utils.logutils.MXLog;

public class MailPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() != null
				&& intent.getAction().equals("com.welbefen.client.push.mail")) {
			String exchangeMailDataStr = intent.getStringExtra("mail_exchange_push_info");
			if (exchangeMailDataStr == null || "".equals(exchangeMailDataStr)) {
				return;
			}
			MXLog.log(
					"mxmail", "[MailPushReceiver][onReceive] receive exchange mail data is {} ",
					exchangeMailDataStr);
			JSONObject exchangeMailDataJSON = null;
			try {
				// A parse failure is logged and leaves the object null, which the next check turns
				// into a silent return.
				exchangeMailDataJSON = JSON.parseObject(exchangeMailDataStr);
			} catch (Exception ex) {
				MXLog.e("mx_app_warning", ex);
			}

			if (exchangeMailDataJSON == null) {
				return;
			}

			if (!MXUIEngine.getInstance().getChatManager().isNotifyMessageValidToDisplay(context, -1)) {
				MXLog.log(
						"mxmail", "registed other push service and return");
				return;
			}

			// getIntValue yields 0 when "count" is absent.
			int mailCount = exchangeMailDataJSON.getIntValue("count");

			MXMail.onMailNotify(context, exchangeMailDataJSON.getString("email"), mailCount);
		}
	}
}
