/*
 * Common request fields: the data set name, the keys to read, and a field list and flag for
 * verification; HashObjectProcessor reads the name and keys.
 */
package com.rennozo.diagon.common.dataset;

import io.swagger.annotations.ApiModelProperty;

/**
 * 数据处理请求基类
 */
public abstract class BaseProcessorRequest {

    @ApiModelProperty(value = "Redis Rowkey", required = true, example = "r.apparate:ZSET:RX_A_DAYPRICE")
    private String dataSetName;
    @ApiModelProperty(value = "待查询数据", required = true, example = "600438.SH,000002.SZ")
    private String[] keys;
    @ApiModelProperty(value = "待验证字段", required = true, example = "dealAmount,marketVal")
    private String[] verifyFields;
    @ApiModelProperty(value = "是否验证keys", example = "false, true")
    private boolean isVerifyKeys = false;

    public String[] getKeys() {
        return keys;
    }

    /**
     * Varargs: setKeys() with no arguments stores an empty array, not null, which
     * HashObjectProcessor treats as no keys rather than all keys; the array itself is stored
     * without copying.
     */
    public void setKeys(String... keys) {
        this.keys = keys;
    }

    public String getDataSetName() {
        return dataSetName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public String[] getVerifyFields() {
        return verifyFields;
    }

    public void setVerifyFields(String[] verifyFields) {
        this.verifyFields = verifyFields;
    }

    public boolean isVerifyKeys() {
        return isVerifyKeys;
    }

    public void setVerifyKeys(boolean verifyKeys) {
        isVerifyKeys = verifyKeys;
    }
}
