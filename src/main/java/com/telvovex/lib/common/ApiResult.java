package com.telvovex.lib.common;

import com.telvovex.sdk.utils.JsonUtils;

import java.util.List;

/** The answer of an ApiTask: status code (0 = ok), message and the parsed content list. */
public class ApiResult<V> {

	private int code;
	private String message;
	private List<V> items;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<V> getItems() {
		return items;
	}

	/** Parses a JSON array of cls into the items; a content that isn't one leaves the items null and code 1. */
	@SuppressWarnings("unchecked")
	public void parseContent(String contentJson, Class<V> cls) {
		try {
			Object parsed = JsonUtils.fromJson(contentJson, cls);
			items = parsed instanceof List ? (List<V>) parsed : null;
		} catch (RuntimeException e) {
			items = null;
			code = 1;
		}
	}

	/** JSON text of an entity (fields by name, nulls left out). */
	public static String serialize(Object entity) {
		return JsonUtils.toJson(entity);
	}
}
