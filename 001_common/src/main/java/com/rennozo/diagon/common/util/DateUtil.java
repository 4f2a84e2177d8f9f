package com.rennozo.diagon.common.util;

import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class DateUtil {

    /**
     * Parses dateStr strictly by pattern, e.g. "20170602" with "yyyyMMdd". A null, malformed or
     * impossible date throws CheckException naming source.
     */
    public static Date parseDate(String dateStr, String pattern, Object source) {
        try {
            return DateUtils.parseDateStrictly(dateStr, pattern);
        } catch (ParseException | IllegalArgumentException e) {
            throw new CheckException(source, CommonErrorCode.ERROR_CODE_DATE_STR_TO_DATE_ERROR,
                    "日期" + dateStr + "不符合格式" + pattern);
        }
    }
}
