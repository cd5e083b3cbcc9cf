/*
 * Grants a daily-capped SMS reward after a server request succeeds: the reply's result.time, in
 * seconds, serves as now, and an encrypted counter and window start in shared preferences decide
 * whether the plugin broadcasts a reward.
 */
package com.dorribex.weixin;

import android.util.Log;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.utils.LogUtil;

import org.json.JSONObject;

final class SmsRewardsCallback implements RequestCallback {
	final WeixinPlugin plugin;
	SmsRewardsCallback(WeixinPlugin plugingIn){
		plugin = plugingIn;
	}
	@Override
	public void onSuccess(Object obj) {
		String data = (String) obj;
		if (data != null && !"".equals(data)) {
			try {
				LogUtil.d("WeixinPlugin", data);
				JSONObject json = new JSONObject(data);
				JSONObject jsonData = json.optJSONObject("result");
				if (jsonData != null) {
					long currentTime = jsonData.optLong("time") * 1000L;
					com.s1.lib.utils.StringCipher encrypt = new com.s1.lib.utils.StringCipher("YOUR_ENCRYPT_KEY");
					android.content.SharedPreferences sp = SdkConfig.getInstance().getContext().getSharedPreferences("dgc_sms_rewards_config", 0);
					int count = Integer.parseInt(encrypt.decrypt(sp.getString("number", encrypt.encrypt("0"))));
					// With nothing stored, time defaults to now, so the first reward sees offSet 0
					// and takes the counting branch with count 0.
					long lastSendTime = Long.parseLong(encrypt.decrypt(sp.getString("time", encrypt.encrypt("" + currentTime))));
					long offSet = currentTime - lastSendTime;
					android.content.SharedPreferences.Editor editor = sp.edit();
					// After 24 hours (86,400,000 ms) the window restarts at now, with this reward
					// counted as the first.
					if (offSet >= 24L * 60L * 60L * 1000L) {
						/** 超过一天则重置当日发送奖励次数 */
						editor.putString("time", encrypt.encrypt("" + currentTime));
						editor.putString("number", encrypt.encrypt("1"));
						editor.commit();
						plugin.sendRewardsGotBroadcast(1);
						LogUtil.d("WeixinPlugin", "发送奖励:" + currentTime + ":" + count);
					} else if (count < 3 && count >= 0 
						&& offSet >= 0 && offSet < 24L * 60L * 60L * 1000L) {
						/** 没超过一天则累加当日发送奖励次数 */
						if (lastSendTime == currentTime) {
							// Only holds when no start was stored, so the window start is written
							// once per window.
							editor.putString("time", encrypt.encrypt("" + currentTime));
						}
						// Counts 0, 1 and 2 become 1, 2 and 3; at 3, or when now precedes the
						// stored start, nothing is written or broadcast.
						count++;
						editor.putString("number", encrypt.encrypt("" + count));
						editor.commit();
						plugin.sendRewardsGotBroadcast(1);
						LogUtil.d("WeixinPlugin", "发送奖励:" + currentTime + ":" + count);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFail(ServerError error) {
		Log.e("WeixinPlugin", error.err_detail);
	}

}
