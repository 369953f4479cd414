/*
 * Carries a result code and raw response text, and converts that text to a requested type on
 * demand.
 */
package com.telvovex.sdk.common.result;

import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSResponseResult;

import org.json.JSONObject;

public class TaskResult{

	private int code;
	private String content;
	private long timestamp;
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public TaskResult(int code, String content){
		this.code = code;
		this.content = content;
	}
	
	/** The body as cls (KSResponseResult, JSONObject or String); null, with code 1, when it isn't one. */
	@SuppressWarnings("unchecked")
	public <T> T parseContent(Class<T> cls) {
        Object obj;
		try {
			if(cls == KSResponseResult.class)
				obj = JsonUtils.fromJson(content, KSResponseResult.class);
			else if(cls == JSONObject.class)
				obj = new JSONObject(content);
			else 
				obj = content;
		} catch (Exception e) {
			code = 1;
			obj = null;
		} 
		// A parsed object of the wrong type is dropped too. E.g. with cls Integer.class, obj holds
		// the String content, isInstance fails, code becomes 1 and null is returned.
		if (obj != null && !cls.isInstance(obj)) {
			code = 1;
			obj = null;
		}
		return (T) obj;
	}

	public int getCode() {
		return code;
	}
}
