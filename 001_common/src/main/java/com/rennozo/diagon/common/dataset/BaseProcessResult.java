package com.rennozo.diagon.common.dataset;

/**
 * 数据处理结果基类
 */
public abstract class BaseProcessResult {

}
