package com.telvovex.lib.common.task;

import com.telvovex.lib.common.ApiResult;
import com.telvovex.lib.common.config.ClientConfig;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSBodyEntity;
import com.nox.client.entity.KSResponseResult;
import com.telvovex.lib.common.listener.ResponseListener;
import com.telvovex.lib.common.task.model.TaskRequest;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.error.codes.ErrorCodes;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * extended by API interfaces,support UrlConnection Network Request
 * 请求参数中的 T 为发送的请求类型
 * 返回获得的类型中的 V 为需要获得解析的返回类型参数
 *
 * @param <T> Request Body  class
 * @param <V> Response returnType class
 */
public abstract class ApiTask<T extends KSBaseEntity, V extends KSBaseEntity> extends NetworkTask {
	/**
	 * Response listener
	 */
	private ResponseListener<V> listener;
	
    /**
     * client configure
     */
    private ClientConfig config;
    
    private static ExecutorService executor = Executors.newCachedThreadPool();
    
    public static ExecutorService getExecutor() {
        return executor;
    }
 
    /**
     * constructor
     *
     * @param config client configure
     * @param url request url with method prefix
     */
    public ApiTask(ClientConfig config, String url) {
        this(config, url, false);
    }

    /**
     * constructor
     * 
     * @param config client configure
     * @param url request url with method prefix
     * @param isSSL unused
     */
    private ApiTask(ClientConfig config, String url,boolean isSSL) {
        super(config.getContext(), url, false);
        this.config=config;
    }
    
    /*
     * Creates the task result from the response code and response string.
     */
    protected final TaskResult createResult(int resCode, String responseResult) {
        return new TaskResult(resCode,responseResult);
    }

    /*
     * Builds the signed request body.
     */
    protected final String buildBody(TaskRequest request) {
        KSBodyEntity KSBodyEntity = new KSBodyEntity();
        KSBodyEntity.setSignMethod(1);
        KSBodyEntity.setApp(config.getApp());
        KSBodyEntity.setUser(config.getUser());
        KSBodyEntity.setVersion("1.0");
        if(request!=null&&request.getEntity()!=null){
            KSBaseEntity KSBaseEntity=request.getEntity();
            String sign=DigestUtils.digest(KSBaseEntity.toString()).substring(8,24);
            KSBaseEntity.setSign(sign);
            String contentBody=ApiResult.serialize(KSBaseEntity);
            KSBodyEntity.setContentBody(contentBody);
        }
      return ApiResult.serialize(KSBodyEntity);
    }
    /**
     * set the response listener
     *
     * @param listener
     */
    public final void setListener(ResponseListener<V> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Object result) {
    	TaskResult taskResult=(TaskResult) result;
        ApiResult<V> apiResult = new ApiResult();
        int responseCode=taskResult.getCode();
        if(responseCode!=0){
        	apiResult.setCode(taskResult.getCode());
        }else{
        	// 获取返回结果的KB类型
            KSResponseResult responseResult=taskResult.parseContent(KSResponseResult.class);
            if (responseResult!=null) {
                String contentJson=responseResult.getContentBody();// 获取响应体的实体json
               // 获取泛型V的实际类型
                ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
                Type[] types = pt.getActualTypeArguments();
                // 组装响应结果ApiResult
                apiResult.parseContent(contentJson, (Class<V>) types[types.length - 1]);
                if (apiResult.getCode() == 0 || responseResult.getErrNum() != 0)
                    apiResult.setCode(responseResult.getErrNum());
                apiResult.setMessage(responseResult.getMessage());
            }else{
                apiResult.setCode(ErrorCodes.BAD_RESPONSE);
            }
    	}
        // 判断是否请求成功
        boolean success = apiResult.getCode() == 0;
      //回调函数
        if (success) {
            listener.onSuccess(apiResult);
        } else {
            listener.onFailure(apiResult);
        }
    }
}
