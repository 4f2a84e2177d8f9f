/*
 * Defines a fixed set of shared error codes, each pairing a numeric code with a short message and
 * a hint for the caller, all set through the inherited setters when the class loads.
 */
package com.rennozo.diagon.common.exception;

/**
 * 公共错误码
 */
public class CommonErrorCode extends ErrorCode {

    /**输入参数错误*/
    public static final CommonErrorCode ERROR_CODE_INPUT_PARAMS_ERROR =
            new CommonErrorCode(40001, "输入参数错误", "请检查请求参数");

    /**日期字符串转换错误*/
    public static final CommonErrorCode ERROR_CODE_DATE_STR_TO_DATE_ERROR =
            new CommonErrorCode(40002, "日期格式错误", "日期须为8位数字, 如20170602");

    /**key无数据*/
    public static final CommonErrorCode ERROR_CODE_VERIFY_KEY =
            new CommonErrorCode(40003, "key无数据返回", "请检查keys");

    /**字段为空*/
    public static final CommonErrorCode ERROR_CODE_VERIFY_FIELD =
            new CommonErrorCode(40004, "数据列为空", "请检查verifyFields");

    /**处理超时*/
    public static final CommonErrorCode ERROR_CODE_TIMEOUT =
            new CommonErrorCode(40005, "处理超时", "请缩小请求范围后重试");

    /**系统内部错误*/
    public static final CommonErrorCode ERROR_CODE_OF_EXCEPTION_500 =
            new CommonErrorCode(50000, "系统内部错误", "请联系管理员");

    /**
     * Private, so the constants above are the only instances and callers can compare codes by
     * identity.
     */
    private CommonErrorCode(int code, String error, String moreInfo) {
        setCode(code);
        setError(error);
        setMoreInfo(moreInfo);
    }
}
