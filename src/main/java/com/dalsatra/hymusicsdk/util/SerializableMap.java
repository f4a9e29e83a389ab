package com.dalsatra.hymusicsdk.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a parameter map as one serializable Intent extra.
 */
public class SerializableMap implements Serializable {
	private Map map;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}
}
