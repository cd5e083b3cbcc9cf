/*
 * Holds one order-query answer (code, message and result array) and turns it back into JSON text;
 * order records can also be parsed from a result array into typed fields.
 */
package com.dorribex.order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderQueryResult {

	/**
	 * Values live in the plain Java fields, not as entries of the JSONObject it extends.
	 */
	final class OrderRecord extends JSONObject{
		String orderId;
		String openId;
		double amount;
		double actualAmount;
		int success;
		String extraInfo;
		String sign;
	}

	String code;
	String msg;

	JSONArray result;
	ArrayList<OrderRecord> orders;

	@Override
	public final String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("code", code);
			object.put("msg", msg);
			// The array is put as a string, so the output carries the result as escaped text, e.g.
			// "result":"[...]", rather than as a nested array.
			object.put("result", this.result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	private void parseOrders(JSONArray jsonArray){
		orders = new ArrayList<OrderRecord>();
		for(int i = 0;i < jsonArray.length();i++){
			OrderRecord order = new OrderRecord();
			JSONObject jsonOrder = jsonArray.optJSONObject(i);
			order.orderId = jsonOrder.optString("orderId");
			// Reads the lowercase key "openid". Missing strings become "", missing amounts NaN and
			// a missing success 0.
			order.openId = jsonOrder.optString("openid");
			order.amount = jsonOrder.optDouble("amount");
			order.actualAmount = jsonOrder.optDouble("actualAmount");
			order.success = jsonOrder.optInt("success");
			order.extraInfo = jsonOrder.optString("extraInfo");
			order.sign = jsonOrder.optString("sign");
			orders.add(order);
		}
	}
}
