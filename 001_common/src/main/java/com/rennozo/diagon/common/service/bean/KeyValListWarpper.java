package com.rennozo.diagon.common.service.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Two parallel lists: keyList[i] labels valueList[i]. Both start empty.
 */
public class KeyValListWarpper {
	private List<String> keyList = new ArrayList<>();
	private List<Double> valueList = new ArrayList<>();

	public List<String> getKeyList() {
		return keyList;
	}

	public List<Double> getValueList() {
		return valueList;
	}

}
