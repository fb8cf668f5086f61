/*
 * Broadcast receiver that reads a push payload JSON string from the intent extra
 * "com.avos.avoscloud.Data", parses it with Gson into a DDPushMessage and passes it to
 * DDModuleController.receiverMessage, which routes it by module name. Any exception, such as
 * malformed JSON, is caught and printed, so a bad broadcast is dropped.
 */
package com.alsavo.module.sdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.module.sdk.module.DDPushMessage;
import com.google.gson.Gson;

/**
 * 消息接收广播
 */
public class DDModuleReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (TextUtils.isEmpty(DDConfig.getGUID())) {
				return;
			}

			if (intent.getExtras() == null) {
				return;
			}

			String pushData = intent.getExtras().getString("com.avos.avoscloud.Data");
			if (TextUtils.isEmpty(pushData)) {
				return;
			}

			Gson gson = new Gson();
			DDPushMessage message = gson.fromJson(pushData, DDPushMessage.class);

			if (message == null) {
				return;
			}

			DDPushMessage.PushExtraData extraData = message.getExtraData();
			if (extraData == null) {
				return;
			}

			String appId = extraData.getAppid();
			// The message is kept only when an app GUID is configured and the payload's appid
			// matches it exactly, so pushes meant for other apps are ignored.
			if (TextUtils.isEmpty(appId) || !appId.equals(DDConfig.getGUID())) {
				return;
			}
			
			DDModuleController.receiverMessage(context, message);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
