package com.xmxgame.pay;

import org.json.JSONObject;

/** Stand-in for the Shafa payment SDK's PayInfo: one order. */
public class PayInfo {
	JSONObject customData;
	String name;
	int quantity;
	double price;
	String receiving;
	String qq;
	String phone;
	String callbackOrderID;

	public void setCustomData(JSONObject customData) {
		this.customData = customData;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setExtras(String receiving, String qq, String phone) {
		this.receiving = receiving;
		this.qq = qq;
		this.phone = phone;
	}

	public String getCallbackOrderID() {
		return callbackOrderID;
	}
}
