/*
 * Carries one security's quote for one trading day as a mutable bean with no logic. It holds raw
 * prices, change, volume, amount, adjusted prices, an adjustment factor and an average price, plus
 * the code, trade date, currency and status as strings. The Swagger ApiModel annotation only
 * describes the class for generated API documentation and does not change its behaviour.
 */
package com.rennozo.diagon.common.service.bean;

import io.swagger.annotations.ApiModel;

/**
 * A股日行情数据
 */
@ApiModel(value = "rxADayPrice", description = "A股行情信息")
public class RxaDayPrice {
	/**
	 * The identifier, trade date, currency and status fields are kept as free-form Strings. The
	 * class checks no format, so parsing or comparing dates depends on whatever text the producer
	 * supplies.
	 */
	private String securityCode;
	private String tradeDt;
	private String curCode;
	/**
	 * Every numeric field is a boxed Double, so a missing quote stays null rather than 0.0.
	 * Callers must check for null before unboxing into a double, or they get a
	 * NullPointerException.
	 */
	private Double preClose; // 昨收盘
	private Double open; // 今开盘
	private Double high; // 最高价
	private Double low; // 最低价
	private Double close; // 收盘价
	private Double change; // 涨跌
	private Double pchg; // 涨跌幅
	private Double volume; // 成交量
	private Double amount; // 成交额
	/**
	 * The adjusted prices are stored independently of the raw prices and of adjustFactor. No
	 * setter recomputes one from another, so updating adjustFactor leaves every adjusted price
	 * unchanged.
	 */
	private Double adjustPreClose; // 复权昨收盘
	private Double adjustOpen; // 复权今开盘
	private Double adjustHigh; // 复权最高价
	private Double adjustLow; // 复权最低价
	private Double adjustClose; // 复权收盘价
	private Double adjustFactor; // 复权因子
	private Double avgPrice; // 均价
	private String tradeStatusCode;

	public Double getAdjustPreClose() {
		return adjustPreClose;
	}

	public void setAdjustPreClose(Double adjustPreClose) {
		this.adjustPreClose = adjustPreClose;
	}

	public Double getAdjustOpen() {
		return adjustOpen;
	}

	public void setAdjustOpen(Double adjustOpen) {
		this.adjustOpen = adjustOpen;
	}

	public Double getAdjustHigh() {
		return adjustHigh;
	}

	public void setAdjustHigh(Double adjustHigh) {
		this.adjustHigh = adjustHigh;
	}

	public Double getAdjustLow() {
		return adjustLow;
	}

	public void setAdjustLow(Double adjustLow) {
		this.adjustLow = adjustLow;
	}

	public Double getAdjustClose() {
		return adjustClose;
	}

	public void setAdjustClose(Double adjustClose) {
		this.adjustClose = adjustClose;
	}

	public Double getAdjustFactor() {
		return adjustFactor;
	}

	public void setAdjustFactor(Double adjustFactor) {
		this.adjustFactor = adjustFactor;
	}

	public Double getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(Double avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getTradeStatusCode() {
		return tradeStatusCode;
	}

	public void setTradeStatusCode(String tradeStatusCode) {
		this.tradeStatusCode = tradeStatusCode;
	}

	public String getCurCode() {
		return curCode;
	}

	public void setCurCode(String curCode) {
		this.curCode = curCode;
	}

	public Double getPreClose() {
		return preClose;
	}

	public void setPreClose(Double preClose) {
		this.preClose = preClose;
	}

	public Double getOpen() {
		return open;
	}

	public void setOpen(Double open) {
		this.open = open;
	}

	public Double getHigh() {
		return high;
	}

	public void setHigh(Double high) {
		this.high = high;
	}

	public Double getLow() {
		return low;
	}

	public void setLow(Double low) {
		this.low = low;
	}

	public Double getClose() {
		return close;
	}

	public void setClose(Double close) {
		this.close = close;
	}

	public Double getChange() {
		return change;
	}

	public void setChange(Double change) {
		this.change = change;
	}

	public Double getPchg() {
		return pchg;
	}

	public void setPchg(Double pchg) {
		this.pchg = pchg;
	}

	public Double getVolume() {
		return volume;
	}

	public void setVolume(Double volume) {
		this.volume = volume;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getTradeDt() {
		return tradeDt;
	}

	public void setTradeDt(String tradeDt) {
		this.tradeDt = tradeDt;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

}
