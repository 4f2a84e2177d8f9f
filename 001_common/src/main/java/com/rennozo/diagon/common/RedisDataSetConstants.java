/*
 * Holds Redis key names for data sets as string constants. Each key joins a shared "r.apparate"
 * prefix, the Redis structure type (ZSET or HASH) and an upper-case data set name.
 */
package com.rennozo.diagon.common;

/**
 * Only constants live here; nothing in the class reads or writes Redis.
 */
public class RedisDataSetConstants {

	/** 估值-VIP_DPSIT_FEE */
	public static final String VALUATION_REDIS_SET = "r.apparate:ZSET:VIP_DPSIT_FEE";

	/** 交易-fund-transaction */
	public static final String TRANSACTION_REDIS_SET = "r.apparate:ZSET:FUND_TRANSACTION";

	/** 委托-FUND_CONSIGNATION */
	public static final String CONSIGNMENT_REDIS_SET = "r.apparate:ZSET:FUND_CONSIGNATION";

	/** 最新净值-VIP_NET_VALUE_CAP_INFO */
	public static final String NET_VALUE_REDIS_SET = "r.apparate:ZSET:VIP_NET_VALUE_CAP_INFO";

	/** 当前持仓-VIP_POSITION */
	public static final String TAKE_POSITION_REDIS_SET = "r.apparate:ZSET:VIP_POSITION";

	/** 描述-RX_A_DESCRIPTION */
	public static final String DESCRIPTION_REDIS_SET = "r.apparate:HASH:RX_A_DESCRIPTION";

}
