/*
 * Maps the SIM operator code to a small carrier number by exact string match.
 */
package com.ixlavik.lib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The carrier of the SIM, by its operator code (MCC and MNC): 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 none or other. */
public class SimUtils {
	public static int getSimType(Context context) {
		String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// No operator, or any code not listed below, gives 0.
		if (operator == null) {
			return 0;
		}
		// A switch on a String compares with equals, so a code must match exactly; "46000 " with a
		// trailing space gives 0.
		switch (operator) {
		case "46000":
		case "46002":
		case "46004":
		case "46007":
		case "46008":
			return 1;
		case "46001":
		case "46006":
		case "46009":
			return 2;
		case "46003":
		case "46005":
		case "46011":
			return 3;
		default:
			return 0;
		}
	}
}
