/*
 * Classifies a security code string by testing it against a fixed list of whole-string regular
 * expressions and returning the label of the first pattern that matches, or "unknow". Several
 * patterns overlap, so the order of the checks decides the result.
 */
package com.rennozo.diagon.common.util;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 判断金融工具
 */
public class SecurityCodeUtil {
	
	//股票
	private static final Pattern STOCK_PATTERN = Pattern.compile("(0|3|6)[0-9]{5}");
	
	//证券投资基金
	private static final Pattern EXCHANGE_FUND_PATTERN = Pattern.compile("(15[0-9]{4})|(16[0-9]{4})|(51[0-9]{4})|(52[0-9]{4})");
	
	//商品期货
	private static final Pattern COMMODITY_FUTURES_PATTERN = Pattern.compile("([a-zA-Z]{1}[a-zA-Z]{1}[0-9]+)|([a-zA-Z]{1}[0-9]+)");
	
	//股指期货,IC/IH/IF
	private static final Pattern STOCK_INDEX_FUTURES_PATTERN = Pattern.compile("(IC[0-9]+)|(IH[0-9]+)|(IF[0-9]+)");
	
	//国债期权
	private static final Pattern NATIONAL_DEBT_OPTIONS_PATTERN = Pattern.compile("(T[0-9]+)|(TF[0-9]+)");
	
	//股票期权
	private static final Pattern STOCK_OPTIONS_PATTERN = Pattern.compile("[0-9]{8}");
	
	//商品期权
	private static final Pattern FUTURES_OPTIONS_PATTERN = Pattern.compile(".+[-].+");
	
	//回购
	private static final Pattern EXCHANGE_REPURCHASE_PATTERN = Pattern.compile("(13[0-9]{4})|(20[0-9]{4})");
	
	/**
	 * 判断code属于哪种金融工具
	 * @param code
	 * @return
	 */
	public static String judgeFinancialInstrument(String code) {
		// A null, empty or whitespace-only code returns "unknow" before any pattern runs.
		if(StringUtils.isBlank(code)) {
			return "unknow";
		}
		// Any code with a hyphen that has text on both sides is classified here, before every
		// other check.
		if(isMatche(FUTURES_OPTIONS_PATTERN, code)) {
			return "futuresOptions";
		}
		
		if(code.length() == 8 && isMatche(STOCK_OPTIONS_PATTERN, code)) {
			return "stockOptions";
		}
		
		if(isMatche(EXCHANGE_REPURCHASE_PATTERN, code)) {
			return "exchangeRepurchase";
		}
		
		if(isMatche(EXCHANGE_FUND_PATTERN, code)) {
			return "exchangeFund";
		}
		
		if(isMatche(STOCK_PATTERN, code)) {
			return "stock";
		}
		
		// These two checks must come before the commodity pattern, which also matches
		// letter-then-digit codes: "IF2009" and "TF2009" would otherwise be labelled
		// commodityFutures.
		if(isMatche(NATIONAL_DEBT_OPTIONS_PATTERN, code)) {
			return "nationalDebtOptions";
		}
		
		if(isMatche(STOCK_INDEX_FUTURES_PATTERN, code)) {
			return "indexFutures";
		}
		
		if(isMatche(COMMODITY_FUTURES_PATTERN, code)) {
			return "commodityFutures";
		}
		
		return "unknow";
	}
	
	private static boolean isMatche(Pattern pattern, String code) {
		// matches() requires the whole code to fit the pattern, so "6000001", which has seven
		// digits, is not classed as a stock.
		return pattern.matcher(code).matches();
	}

}
