/*
 * Wraps two Jackson ObjectMappers built once at class load: mapper for compact JSON and parsing,
 * and easyToReadMapper for indented output. Every conversion method logs a failure and returns
 * null instead of throwing, so callers must check for null. The two parser helpers read the
 * current token of a JsonParser supplied by the caller.
 */
package com.rennozo.diagon.common.util;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtil {
	
	private static Logger log = LoggerFactory.getLogger(JsonUtil.class);
	private static ObjectMapper mapper = null;
	private static ObjectMapper easyToReadMapper = null;
	private static JsonFactory jsonFactory = null;
	
	static {
		// mapper accepts raw control characters inside strings, and reads and writes NaN or Infinity
		// as bare tokens.
		// easyToReadMapper accepts only the control characters and indents its output.
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
			mapper.configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, true);
			mapper.configure(JsonGenerator.Feature.QUOTE_NON_NUMERIC_NUMBERS, false);
			// ObjectMapper.configure forwards parser and generator features to its factory, so
			// parsers and generators made from getJsonFactory share mapper's settings.
			jsonFactory = mapper.getFactory();
		}
		if(easyToReadMapper == null) {
			easyToReadMapper = new ObjectMapper();
			easyToReadMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
			easyToReadMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
		}
	}
	
	public static JsonFactory getJsonFactory() {
		return jsonFactory;
	}
	
	public static <T> String mapToJson(Map<String, T> paramMap){
		String jsonReq = null;
		try {
			jsonReq =  mapper.writeValueAsString(paramMap);
		} catch (Exception e) {
			log.error("mapToJson exception: " + paramMap + e.toString(), e);
		}
		return jsonReq;
	}
	
	public static <T> String mapToEasyReadJson(Map<String, T> paramMap){
		String jsonReq = null;
		try {
			jsonReq =  easyToReadMapper.writeValueAsString(paramMap);
		} catch (Exception e) {
			log.error("mapToJson exception: " + paramMap + e.toString(), e);
		}
		return jsonReq;
	}
	
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		T t = null;
		try {
			// Any parse or mapping failure, including JSON that does not fit clazz, is logged with
			// the input text and turned into a null result.
			t = mapper.readValue(json, clazz);
		} catch (Exception e) {
			log.error("jsonToBean exception: " + e.toString() + " json is:" + json , e);
		}
		return t;
	}
	
	public static <T> String beanToJson(T t) {
		String json = null;
		try {
			json =  mapper.writeValueAsString(t);
		} catch (Exception e) {
			log.error("beanToJson exception: " + e.toString(), e);
		}
		return json;
	}
	
	public static <T> String beanToEasyReadJson(T t) {
		String json = null;
		try {
			json =  easyToReadMapper.writeValueAsString(t);
		} catch (Exception e) {
			log.error("beanToJson exception: " + e.toString(), e);
		}
		return json;
	}
	public static String getTextCheckNull(JsonParser jsonParser) throws IOException {
		String text = jsonParser.getText();
		// Maps the text "null" to Java null. This covers a JSON null token, whose text is "null",
		// and also a string value spelled null.
		if("null".equals(text))
			text = null;
		return text;
	}

	public static Double getDoubleCheckNaN(JsonParser jsonParser) throws IOException {
		// With ALLOW_NON_NUMERIC_NUMBERS on, NaN may appear as a bare token. Text equal to NaN
		// returns Double.NaN, and any other value goes to getDoubleValue, which expects a numeric
		// token.
		if(jsonParser.getValueAsString().equals("NaN")) {
			return Double.NaN;
		}
		return jsonParser.getDoubleValue();
	}
		
	
	
}
