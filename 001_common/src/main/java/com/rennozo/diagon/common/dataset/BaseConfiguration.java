/*
 * Base for data set configurations: each subclass supplies the data set name and the name of the
 * Redis set that lists its keys.
 */
package com.rennozo.diagon.common.dataset;

/**
 * 数据集基础配置
 */
public abstract class BaseConfiguration {

    public abstract String setDataSetName();

    public abstract String setDataSetKeys();

    /** 数据集名称 */
    private String dataSetName;
    /** 数据集key集合的key */
    private String dataSetKeys;

    /**
     * Both overrides run here, before any subclass field initializer, so subclass instance fields
     * are still unset while they execute and the results are fixed for the instance.
     */
    public BaseConfiguration() {
        this.dataSetName = setDataSetName();
        this.dataSetKeys = setDataSetKeys();
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public String getDataSetKeys() {
        return dataSetKeys;
    }

}
