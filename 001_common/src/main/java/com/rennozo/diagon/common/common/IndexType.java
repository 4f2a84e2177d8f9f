/*
 * Lists performance and net-value indicator types, each with a code and a Chinese label. Every
 * constant's code string equals its own name. So getCode returns its input for any known name, and
 * code() and name() agree. Lookups scan values() linearly. A main method checks the set for
 * duplicate codes.
 */
package com.rennozo.diagon.common.common;

import java.util.ArrayList;
import java.util.List;

public enum IndexType {

	IX_AE("IX_AE","累计收益率"),

	IX_YE("IX_YE","年化收益率"),

	IX_SO("IX_SO","夏普比率"),

	IX_CO("IX_CO","Calmar比率"),

	IX_IO("IX_IO","信息比率"),

	IX_AA("IX_AA","Alpha"),

	IX_BA("IX_BA","Bata"),

	IX_VY_RE("IX_VY_RE","胜率"),

	AL_SD_DN("AL_SD_DN","年化标准差"),

	MX_RE_NM("MX_RE_NM","最大连续上涨期数"),

	MN_FL_NM("MN_FL_NM","最大连续下跌期数"),

	MX_RL("MX_RL","最大回撤"),

	MX_RL_AE("MX_RL_AE","最大回撤开始时间"),

	MX_RL_EE("MX_RL_EE","最大回撤结束时间"),

	LT_RN("LT_RN","最长衰退期"),

	LT_RN_AE("LT_RN_AE","最长衰退期开始时间"),

	LT_RN_EE("LT_RN_EE","最长衰退期结束时间"),

	IX_PR("IX_PR","指数表现"),

	SD_Y("SD_Y","年化标准差/年化波动率"),

	DS_SD_Y("DS_SD_Y","年化下行标准差"),

	MN_RN_M("MN_RN_M","最低单月回报"),

	AZ_R("AZ_R","年化回报"),

	TL_R("TL_R","总回报"),

	NAV_DT("NAV_DT","净值日期"),

	NAV_UN("NAV_UN","单位净值"),

	NAV_TC("NAV_TC","累计净值"),

	RT_NAV_TC("RT_NAV_TC","复权累计净值"),

	TO_RO("TO_RO","索提诺比率"),

	UN_LD("UN_LD","每万份基金单位收益"),

	YY_ROE("YY_ROE","最近七日收益所折算的年资产收益率");


	/**
	 * Duplicates between constants are what main reports; keeping codes distinct keeps code-based
	 * use unambiguous.
	 */
	private String code;
	private String message;

	IndexType(String code,String message){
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
	 * Looks up by constant name; an unknown name falls back to the name itself, so callers always
	 * get a non-null string for non-null input.
	 */
	public static String getMessage(String name) {
		for (IndexType indexType : IndexType.values()) {
			if (indexType.name().equals(name)) {
				return indexType.message;
			}
		}
		return name;
	}
	/**
	 * Returns null, not the input, when no constant has this name.
	 */
	public static String getCode(String name) {
		for (IndexType indexType : IndexType.values()) {
			if (indexType.name().equals(name)) {
				return indexType.code;
			}
		}
		return null;
	}

	/**
	 * String conversion yields the constant name, e.g. "IX_SO", never the Chinese label.
	 */
	@Override
	public String toString() {
		return name();
	}

	/** 打印重复的code */
	public static void main(String[] args) {
		// Prints each code seen before, once per repeat. A code appearing three times prints
		// twice. With the listed constants every code is distinct, so nothing prints.
		IndexType[] indexTypes = IndexType.values();
		List<String> codeList = new ArrayList<String>();
		for (IndexType indexType : indexTypes) {
			if(codeList.contains(indexType.code)){
				System.out.println(indexType.code);
			}
			else{
				codeList.add(indexType.code());
			}
		}
	}


}
