/*
 * Posts a user heartbeat entity as JSON to one of two heartbeat endpoints and stamps the result
 * with the HTTP response date. The factory picks the endpoint from an integer type and sets the
 * create method. makeRequestParams serializes the held KSUserHeartBeatEntity with JsonUtils.
 * makeResponseParams lets BaseNoxTask build the TaskResult first and then adds the timestamp.
 */
package com.telvovex.sdk.user.request;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.result.HttpResponse;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.CreateMethods;
import com.telvovex.sdk.utils.JsonUtils;
import com.nox.client.entity.KSUserHeartBeatEntity;

public class HeartBeatRequest extends BaseNoxTask<KSUserHeartBeatEntity,KSUserHeartBeatEntity>{

	public HeartBeatRequest(BaseContext baseContext, String url) {
		super(baseContext, url);
	}

	/**
	 * 
	 * @param baseContext
	 * @param type 1 for the login time endpoint, 2 for the login record endpoint
	 * @return
	 */
	public static HeartBeatRequest createHeartBeatRequest(BaseContext baseContext,int type){
		// Any type other than 1 or 2 leaves url null, and that null is passed to the constructor
		// as it is.
		String url = null;
		if(1 == type){
			url = "POST:https://pay.sdk-vendor.example/ws/heartbeat/loginTime";
		}else if(2 == type){
			url = "POST:https://pay.sdk-vendor.example/ws/heartbeat/loginRecord";
		}
		HeartBeatRequest task = new HeartBeatRequest(baseContext, url);
		task.setCreateMethod(CreateMethods.getCreateMethod());
        return task;
	}
	
	@Override
	protected String makeRequestParams(EntityHolder entityContainer) {
		// The holder must carry a KSUserHeartBeatEntity, or this cast throws ClassCastException.
		KSUserHeartBeatEntity entity = (KSUserHeartBeatEntity) entityContainer.getEntity();
		return JsonUtils.toJson(entity);
	}
	
	@Override
	protected TaskResult makeResponseParams(int statusCode,
			HttpResponse response) {
		
		TaskResult result = super.makeResponseParams(statusCode, response);
		// The timestamp is set only when both the base result and the response exist. Otherwise
		// the result, possibly null, is returned untouched.
		if(result != null && response != null){
			result.setTimestamp(response.getDate());
		}
		return result;
	}

}
