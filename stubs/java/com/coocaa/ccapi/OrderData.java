package com.coocaa.ccapi;

/** Stand-in for the Coocaa payment SDK's OrderData: one order. */
public class OrderData {
	String appcode;
	String productName;
	String productType;
	String specialType;
	String tradeId;
	double amount;

	public void setappcode(String appcode) {
		this.appcode = appcode;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setSpecialType(String specialType) {
		this.specialType = specialType;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public void setamount(double amount) {
		this.amount = amount;
	}
}
