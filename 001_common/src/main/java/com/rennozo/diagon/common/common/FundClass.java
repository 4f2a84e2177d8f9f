/*
 * Maps fund class constants to a numeric code string and a Chinese label. Static lookups scan all
 * values(): two take the constant name and two take the code.
 */
package com.rennozo.diagon.common.common;

public enum FundClass {

	FC_20010101("20010101","股票型基金"),
	FC_20010102("20010102","混合型基金"),
	FC_20010103("20010103","债券型基金"),
	FC_20010104("20010104","货币市场型基金"),
	FC_20010106("20010106","另类投资基金"),
	FC_20010107("20010107","REITs基金"),
	FC_20010108("20010108","QDII基金");


	private String code;
	private String message;

	FundClass(String code,String message){
		this.code=code;
		this.message=message;
	}

	public String code(){
		return this.code;
	}

	public String message(){
		return this.message;
	}

	/**
	 * Matches the constant name (e.g. "FC_20010103"), not the code; an unknown or null name is
	 * returned unchanged rather than null.
	 */
	public static String getMessage(String name) {
		for (FundClass fundClass : FundClass.values()) {
			if (fundClass.name().equals(name)) {
				return fundClass.message;
			}
		}
		return name;
	}
	/**
	 * Unknown or null names give null here, unlike getMessage.
	 */
	public static String getCode(String name) {
		for (FundClass fundClass : FundClass.values()) {
			if (fundClass.name().equals(name)) {
				return fundClass.code;
			}
		}
		return null;
	}

	/**
	 * Calls equals on the stored code, so a null argument simply yields false.
	 */
	public static boolean hasCode(String code) {
		for (FundClass fundClass : FundClass.values()) {
			if (fundClass.code.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For "20010103" this returns the bond fund label; any code not listed gives null.
	 */
	public static String getMessageByCode(String code) {
		for (FundClass fundClass : FundClass.values()) {
			if (fundClass.code.equals(code)) {
				return fundClass.message;
			}
		}
		return null;
	}

}
