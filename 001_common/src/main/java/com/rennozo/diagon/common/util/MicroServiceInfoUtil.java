/*
 * Builds a MicroServiceInfo from the Spring Environment only once. The first call flattens every
 * map-backed property source into one map and copies six named properties into the object. Later
 * calls return that same object without reading their env argument. synchronized keeps two
 * concurrent first calls from building it twice.
 */
package com.rennozo.diagon.common.util;

import com.rennozo.diagon.common.exception.MicroServiceInfo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.StandardEnvironment;

public class MicroServiceInfoUtil {
	private static MicroServiceInfo microServiceInfo;

	public static synchronized MicroServiceInfo getMicorServiceInfo(Environment env) {
		if (null == microServiceInfo) {
			Map<String, Object> allEnvPropMap = getAllEnvProp(env);
			microServiceInfo = new MicroServiceInfo();
			microServiceInfo.setServiceName(getPropInfo(allEnvPropMap, "@appId"));
			microServiceInfo.setServerPort(getPropInfo(allEnvPropMap, "local.server.port"));
			microServiceInfo.setPid(getPropInfo(allEnvPropMap, "PID"));
			microServiceInfo.setServerCommand(getPropInfo(allEnvPropMap, "sun.java.command"));
			microServiceInfo.setClientHostName(getPropInfo(allEnvPropMap, "spring.cloud.client.hostname"));
			microServiceInfo.setClientIp(getPropInfo(allEnvPropMap, "spring.cloud.client.ipAddress"));

		}
		return microServiceInfo;
	}
	
	/**
	 * The cast to T is unchecked and erased, so no type check happens here, and an absent property
	 * gives null.
	 */
	private static <T> T getPropInfo(Map<String, Object> allEnvPropMap, String propName) {
		T val = null;
		Object propVal = allEnvPropMap.get(propName);
		if(null != propVal) {
			val = (T) propVal;
		}
		return val;
	}

	private static Map<String, Object> getAllEnvProp(Environment env) {	
		Map<String, Object> map = new HashMap<>(16);
		// env must be a StandardEnvironment, or this cast throws ClassCastException. Sources are
		// merged in iteration order, so for a key present in several sources, the source iterated
		// later overwrites the earlier value.
		MutablePropertySources mutablePropertySources = ((StandardEnvironment) env).getPropertySources();
		for (Object obj : mutablePropertySources) {
			if (obj instanceof MapPropertySource) {
				MapPropertySource propertySource = (MapPropertySource) obj;
				map.putAll(propertySource.getSource());
			}
		}
		return map;
	}
}
