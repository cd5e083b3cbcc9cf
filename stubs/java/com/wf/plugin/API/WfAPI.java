// Stand-in for the WF pay panel SDK that SmsMmPlugin shows during an MM payment: no panel is shown.
package com.wf.plugin.API;

import android.app.Activity;

public class WfAPI {
	public static void startWf(Activity activity, int smsType) {
	}

	public static void stopWf(Activity activity, int smsType, int statusCode, float price) {
	}
}
