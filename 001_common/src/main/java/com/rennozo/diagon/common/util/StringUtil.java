/*
 * Helpers that read a literal "null" (in any case) as a Java null, split a string on a single
 * char, and reject business dates that are not exactly eight digits by throwing CheckException.
 */
package com.rennozo.diagon.common.util;

import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    /**
     * 检查字符串包含null字符串时返回Java null
     */
    public static String getStringCheckNull(String s) {
        return "null".equalsIgnoreCase(s) ? null : s;
    }

    /**
     * with date checking
     */
    public static Date getDateCheckNull(String s) {
        // The text is read as epoch milliseconds. A Java null is not "null", so it reaches
        // parseLong and throws NumberFormatException, as does any non-numeric text.
        return "null".equalsIgnoreCase(s) ? null : new Date(Long.parseLong(s));
    }

    /**
     * with integer checking
     */
    public static Integer getIntegerCheckNull(String s) {
        return "null".equalsIgnoreCase(s) ? null : Integer.parseInt(s);
    }

    /**
     * Empty fields are kept: "a,,b" gives ["a","","b"] and "a," gives ["a",""]. A string with no
     * separator gives a one-element list.
     */
    public static List<String> fastSplit(String formula, char splitChar) {
        List<String> splitStringList = new ArrayList<>();
        char c;
        int lastIndex = 0;
        for (int index = 0; index < formula.length(); index++) {
            c = formula.charAt(index);
            if (c == splitChar) {
                splitStringList.add(formula.substring(lastIndex, index));
                lastIndex = index + 1;
            }
        }
        splitStringList.add(formula.substring(lastIndex));
        return splitStringList;
    }

    /**
     * The caller must size the array as separator count plus one. Fewer separators leave trailing
     * nulls, and more throw ArrayIndexOutOfBoundsException.
     */
    public static String[] fastSplit(String formula, char splitChar, int arraySize) {
        String[] array = new String[arraySize];
        int arrIndex = 0;
        char c;
        int lastIndex = 0;
        for (int index = 0; index < formula.length(); index++) {
            c = formula.charAt(index);
            if (c == splitChar) {
                array[arrIndex] = formula.substring(lastIndex, index);
                arrIndex++;
                lastIndex = index + 1;
            }
        }
        array[arrIndex] = formula.substring(lastIndex);
        return array;
    }

    /**
     * 对日期为空或日期类型有误进行检测
     * 日期为空或日期类型有误则抛出异常
     *
     * @param busiDate 业务日期
     * @param t        异常发生时所处的类
     * @param <T>      泛型
     */
    public static <T> void checkExceptionDate(String busiDate, T t){
        // A null date throws NullPointerException from isEmpty rather than CheckException. Only
        // digits and length are checked, so "99999999" passes.
        if (busiDate.isEmpty() || !StringUtils.isNumeric(busiDate) || StringUtils.length(busiDate) != 8) {
            throw new CheckException(t, CommonErrorCode.ERROR_CODE_DATE_STR_TO_DATE_ERROR, "输入的日期有误");
        }
    }

    public static <T> void checkExceptionDate(String startDt, String endDt, T t) {
        // The numeric test runs on the two dates joined together, so a non-digit in either one
        // fails it; each length is still checked on its own.
        if (startDt.isEmpty() || endDt.isEmpty() || !StringUtils.isNumeric(startDt+endDt) || StringUtils.length(startDt) != 8 || StringUtils.length(endDt) != 8) {
            throw new CheckException(t, CommonErrorCode.ERROR_CODE_DATE_STR_TO_DATE_ERROR, "输入的日期有误");
        }
    }
}
