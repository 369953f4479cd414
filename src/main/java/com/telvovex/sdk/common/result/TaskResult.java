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
	
	public Object parseContent(Class<?> cls) {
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
			obj = content;
		} 
		return obj;
	}

	public int getCode() {
		return code;
	}
}
