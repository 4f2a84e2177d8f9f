/*
 * Holds a single shared constant, a Double starting value of 1000.
 */
package com.rennozo.diagon.common;

public class Constants {

	/** 基准序列的起始值 */
	public static final Double INITIAL_VALUE = 1000D;

}
