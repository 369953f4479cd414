/*
 * Stores arbitrary named values in an insertion-ordered map.
 */
package com.nox.client.entity;

/** A free-form entity: named params. */
public class KSCommonEntity extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	private java.util.Map<String, Object> params = new java.util.LinkedHashMap<String, Object>();

	/**
	 * Returns the live map, so changes made through it show in this entity.
	 */
	public java.util.Map<String, Object> getParams() {
		return params;
	}

	public Object getParams(String key) {
		return params == null ? null : params.get(key);
	}

	/**
	 * Putting an existing key replaces its value but keeps its first position: putting a=1, b=2
	 * and then a=3 prints params={a=3, b=2}.
	 */
	public void setParams(String key, Object value) {
		if (params == null) params = new java.util.LinkedHashMap<String, Object>();
		params.put(key, value);
	}


}
