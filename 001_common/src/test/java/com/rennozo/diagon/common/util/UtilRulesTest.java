/*
 * Checks the static helpers in the util package and the code tables in the common package, using
 * tables of inputs and expected outputs. The helpers covered are security-code classification,
 * service-id routing, string splitting and null parsing, strict date parsing, JSON conversion, and
 * file reading. Cases with bad input assert the CommonErrorCode carried by the CheckException.
 */
package com.rennozo.diagon.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.JsonParser;
import com.rennozo.diagon.common.common.FundClass;
import com.rennozo.diagon.common.common.IndexType;
import com.rennozo.diagon.common.exception.CheckException;
import com.rennozo.diagon.common.exception.CommonErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilRulesTest {

    @Test
    void securityCodeKindsInTheirOrder() {
        // Each row holds an input code and its expected kind. The rules are tried in a fixed
        // order, so a code that fits several patterns gets the kind of the first rule that
        // matches.
        String[][] cases = {
                {null, "unknow"}, {" ", "unknow"},
                // a hyphen wins over every other rule
                {"600000-1", "futuresOptions"}, {"m1809-C-2800", "futuresOptions"},
                {"10001234", "stockOptions"},
                {"131810", "exchangeRepurchase"}, {"204001", "exchangeRepurchase"},
                {"150001", "exchangeFund"}, {"510300", "exchangeFund"},
                {"600000", "stock"}, {"000001", "stock"}, {"300750", "stock"},
                // these also fit the commodity pattern, which comes last
                {"T1809", "nationalDebtOptions"}, {"TF1809", "nationalDebtOptions"},
                {"IF1809", "indexFutures"}, {"IC1809", "indexFutures"}, {"IH1809", "indexFutures"},
                {"cu1809", "commodityFutures"}, {"a1809", "commodityFutures"},
                {"700000", "unknow"}, {"ABC123", "unknow"}};
        for (String[] c : cases) {
            // String.valueOf makes the null row print as "null" in a failure message.
            assertEquals(c[1], SecurityCodeUtil.judgeFinancialInstrument(c[0]), String.valueOf(c[0]));
        }
    }

    @Test
    void serviceIdBecomesRoute() {
        // The last two hyphen parts become "version.name" at the front, and the parts before them
        // follow, joined by slashes. For example, "a-b-v1-c" becomes "v1.c/a/b".
        assertEquals("v1.c/a", ServiceIdRegexUtil.apply("a-v1-c"));
        assertEquals("v1.c/a/b", ServiceIdRegexUtil.apply("a-b-v1-c"));
        assertEquals("v1.d/a/b/c", ServiceIdRegexUtil.apply("a-b-c-v1-d"));
        assertEquals("v2.e/a/b/c/d", ServiceIdRegexUtil.apply("a-b-c-d-v2-e"));
        // An id with no part of the form v plus a digit, like "registry" or "a-b-c", is returned
        // unchanged.
        assertEquals("registry", ServiceIdRegexUtil.apply("registry"));
        assertEquals("a-b-c", ServiceIdRegexUtil.apply("a-b-c"));
    }

    @Test
    void stringSplitsNullTextAndDateChecks() {
        // Empty fields are kept, including a trailing one, which String.split would drop. An empty
        // string gives one empty field.
        assertEquals(Arrays.asList("a", "", "b", ""), StringUtil.fastSplit("a,,b,", ','));
        assertEquals(Arrays.asList(""), StringUtil.fastSplit("", ','));
        // With a fixed count, missing fields are padded with null: two fields asked for as three
        // end in null.
        assertArrayEquals(new String[]{"a", "b", null}, StringUtil.fastSplit("a:b", ':', 3));

        // Any casing of "null" means null. A date string is read as epoch milliseconds, so
        // 86400000 ms is one day after the epoch.
        assertNull(StringUtil.getStringCheckNull("NULL"));
        assertEquals("x", StringUtil.getStringCheckNull("x"));
        assertNull(StringUtil.getDateCheckNull("null"));
        assertEquals(new Date(86400000L), StringUtil.getDateCheckNull("86400000"));
        assertNull(StringUtil.getIntegerCheckNull("Null"));
        assertEquals(12, StringUtil.getIntegerCheckNull("12"));

        // Valid dates return silently. The loop below covers empty, short, non-digit and overlong
        // strings.
        StringUtil.checkExceptionDate("20170101", this);
        StringUtil.checkExceptionDate("20170101", "20171231", this);
        for (String bad : new String[]{"", "2017010", "2017010a", "201701011"}) {
            CheckException e = assertThrows(CheckException.class, () -> StringUtil.checkExceptionDate(bad, this));
            assertSame(CommonErrorCode.ERROR_CODE_DATE_STR_TO_DATE_ERROR, e.getErrorCode());
        }
        // In the two-date form, a bad end date fails even when the start date is valid.
        assertThrows(CheckException.class, () -> StringUtil.checkExceptionDate("20170101", "2017-1-1", this));
    }

    @Test
    void dateParsingIsStrict() {
        Date date = DateUtil.parseDate("20170602", "yyyyMMdd", this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        assertEquals(2017, calendar.get(Calendar.YEAR));
        // Calendar months are zero-based, so "06" reads back as JUNE.
        assertEquals(Calendar.JUNE, calendar.get(Calendar.MONTH));
        assertEquals(2, calendar.get(Calendar.DAY_OF_MONTH));
        // Parsing is strict: 30 February is refused rather than rolled into March, and null also
        // ends in a CheckException.
        for (String bad : new String[]{"2017-06-02", "20170230", null}) {
            CheckException e = assertThrows(CheckException.class, () -> DateUtil.parseDate(bad, "yyyyMMdd", "caller"));
            assertSame(CommonErrorCode.ERROR_CODE_DATE_STR_TO_DATE_ERROR, e.getErrorCode());
        }
    }

    @Test
    void jsonBothWaysWithNaN() throws Exception {
        // LinkedHashMap keeps insertion order, which fixes the field order of the JSON string
        // checked below.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", "600000");
        map.put("close", 10.5);
        String json = JsonUtil.mapToJson(map);
        assertEquals("{\"code\":\"600000\",\"close\":10.5}", json);
        assertEquals(map, JsonUtil.jsonToBean(json, Map.class));
        assertTrue(JsonUtil.mapToEasyReadJson(map).contains("\n"));

        // The bare NaN token is accepted, and broken JSON returns null instead of throwing.
        Map<?, ?> withNaN = JsonUtil.jsonToBean("{\"v\":NaN}", Map.class);
        assertTrue(Double.isNaN((Double) withNaN.get("v")));
        assertNull(JsonUtil.jsonToBean("{broken", Map.class));

        JsonParser parser = JsonUtil.getJsonFactory().createParser("[\"NaN\", 1.25, \"null\"]");
        // The first token is the array start, and the second moves onto the string "NaN", which
        // getDoubleCheckNaN turns into a double NaN.
        parser.nextToken();
        parser.nextToken();
        assertTrue(Double.isNaN(JsonUtil.getDoubleCheckNaN(parser)));
        parser.nextToken();
        assertEquals(1.25, JsonUtil.getDoubleCheckNaN(parser));
        parser.nextToken();
        // The text "null" is read as a Java null.
        assertNull(JsonUtil.getTextCheckNull(parser));
    }

    @Test
    void filesAreReadWholeOrByLine(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("funds.txt");
        // The non-ASCII text checks that the charset is used when decoding.
        Files.write(file, "股票型\nbond\n".getBytes(StandardCharsets.UTF_8));
        // readFile keeps every newline, including the trailing one. readFileByLine drops them and
        // gives no empty last line.
        assertEquals("股票型\nbond\n", FileUtil.readFile(file.toFile(), "UTF-8"));
        assertEquals(Arrays.asList("股票型", "bond"), FileUtil.readFileByLine(file.toString()));

        File missing = dir.resolve("missing.txt").toFile();
        // For a missing file, readFile returns null while readFileByLine throws the
        // input-parameter error.
        assertNull(FileUtil.readFile(missing, "UTF-8"));
        CheckException e = assertThrows(CheckException.class, () -> FileUtil.readFileByLine(missing.getPath()));
        assertSame(CommonErrorCode.ERROR_CODE_INPUT_PARAMS_ERROR, e.getErrorCode());
    }

    @Test
    void codeTablesLookUpAndHaveNoRepeatedCode() {
        // The FundClass lookups take the prefixed name. An unknown key is echoed by getMessage and
        // gives null from getCode. hasCode and getMessageByCode take the bare code.
        assertEquals("股票型基金", FundClass.getMessage("FC_20010101"));
        assertEquals("20010101", FundClass.getMessage("20010101"));
        assertEquals("20010103", FundClass.getCode("FC_20010103"));
        assertNull(FundClass.getCode("FC_0"));
        assertTrue(FundClass.hasCode("20010108"));
        assertFalse(FundClass.hasCode(null));
        assertEquals("货币市场型基金", FundClass.getMessageByCode("20010104"));
        assertNull(FundClass.getMessageByCode("20010105"));

        assertEquals("累计收益率", IndexType.getMessage("IX_AE"));
        assertEquals("unknown", IndexType.getMessage("unknown"));
        // IndexType.getCode returns the constant's own name, and toString is that name too.
        assertEquals("MX_RL", IndexType.getCode("MX_RL"));
        assertNull(IndexType.getCode("unknown"));
        assertEquals("IX_AE", "" + IndexType.IX_AE);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped so main's output can be captured, and it is put back in finally so
        // later tests print normally.
        System.setOut(new PrintStream(printed));
        try {
            IndexType.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("", printed.toString());
    }
}
