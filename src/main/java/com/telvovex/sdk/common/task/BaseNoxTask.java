/*
 * Base for the SDK's HTTP tasks. makeRequestParams wraps the caller's entity in a KSBodyEntity
 * envelope with app, device, user and role data, signs it, and can encrypt it with the app key and
 * the user's access token. On the response side the raw TaskResult becomes a PagedResponse: the
 * body is decrypted, items of the task's response type are parsed, and the result goes to the
 * registered callback. The encryption flag and the lazily created encryptor serve both directions,
 * so a toggle affects request and response alike. registerCallback must run before the task
 * finishes, because onPostExecute calls the callback directly.
 */
package com.telvovex.sdk.common.task;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.common.callback.ResponseCallback;
import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.encrypt.EncryptFactory;
import com.telvovex.sdk.common.encrypt.Encryptor;
import com.telvovex.sdk.common.http.HttpTask;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.result.HttpResponse;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.utils.DeviceUtils;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.JsonUtils;
import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.nox.client.entity.KSAppEntity;
import com.nox.client.entity.KSBaseEntity;
import com.nox.client.entity.KSBodyEntity;
import com.nox.client.entity.KSDeviceEntity;
import com.nox.client.entity.KSResponseResult;
import com.nox.client.entity.KSUserEntity;
import com.nox.client.entity.KSUserRoleEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求关系类叙述：
 * 1.由BaseNoxTask实现网络请求参数的封装(makeRequestParams)和网络请求回调数据的处理(onPostExecute)。
 * 2.具体业务数据的封装和网络请求回调通过registerCallback由具体业务的数据传入和回调。
 *
 * KSBaseEntity为业务数据封装的最小基类
 * @param <T> 要进行网络请求的业务数据的封装类，继承自KSBaseEntity。
 * @param <V> 网络请求回调的业务数据的封装类。继承自KSBaseEntity。
 */
public abstract class BaseNoxTask<T extends KSBaseEntity, V extends KSBaseEntity> extends HttpTask {
	

	/**
	 * Read both when building the request body and when decoding the reply. Turning it off sends
	 * the entity JSON as plain text and skips decryption.
	 */
	protected boolean doEncrypt = true;
	/**
	 * When true, the parsed response is checked against the sign field returned in the envelope.
	 */
	protected boolean signCheck = true;
	protected BaseContext noxContext;
	/**
	 * Created on first use from EncryptFactory unless setEncrypt supplied one. The same instance
	 * encrypts requests and decrypts replies.
	 */
	protected Encryptor noxEncrypt;
	private static final String DEFAULT_ACCESS_TOKEN = "AAAAAAA";

	/**
	 * One cached pool shared by every task instance; TokenTaskBean runs its tasks on it.
	 */
	private static ExecutorService exec = Executors.newCachedThreadPool();// 新建多线程的工作池

	protected ResponseCallback<V> callback;
	protected String createMethod;
	
	public BaseNoxTask(BaseContext cxt) {
		this(cxt, null,false);
	}
	
	public BaseNoxTask(BaseContext cxt,String url) {
		this(cxt, url,false);
	}
	
	public BaseNoxTask(BaseContext baseContext, String url, boolean absoluteUrl) {
		super(baseContext.getContext(), url, absoluteUrl);
		this.noxContext = baseContext;
	}

	public static ExecutorService getThreadPool() {
		return exec;
	}

	@Override
	public String convertTaskFailure(Throwable cause, String message) {
		return "";
	}

	// You can choose not to encrypt you data.
	public void disableEncrypt() {
		this.doEncrypt = false;
	}

	public void disableSignCheck() {
		this.signCheck = false;
	}

	public void enableEncrypt() {
		this.doEncrypt = true;
	}

	public void enableSignCheck() {
		this.signCheck = true;
	}

	public String getCreateMethod() {
		return createMethod;
	}

	public String getName() {
		return this.getClass().getName();
	}

	/**
	 * Only status code 0 counts as success; every other code goes to onFailure.
	 */
	protected boolean isSuccess(PagedResponse<V> result) {
		int statusCode = result.getCode();
		if (statusCode == 0)
			return true;
		else
			return false;
	}

	@SuppressWarnings("unchecked")
	protected Class<V> getType() {
		ParameterizedType type = (ParameterizedType) this.getClass().getGenericSuperclass();
		Type[] types = type.getActualTypeArguments();
		return (Class<V>) types[types.length - 1];
	}

	@Override
	protected String makeRequestParams(final EntityHolder params){
		// The envelope is filled even when no entity is supplied; only contentBody depends on
		// params.
		KSAppEntity appEntity = noxContext.getAppEntity();
		KSDeviceEntity device = DeviceUtils.getDeviceEntity(noxContext.getContext());
		KSBodyEntity body = new KSBodyEntity();
		body.setSignMethod(1);
		body.setApp(noxContext.getAppEntity());
		body.setDevice(device);
		body.setVersion("4.7");
		body.setChannelNum(appEntity.getChannelNum());
		KSUserEntity user = noxContext.getUser();
		KSUserRoleEntity userRole = noxContext.getUserRole();
		if(user != null){
			// The flag is set on the user object taken from the context before it goes into the
			// envelope.
			user.setNonageVerify(1);
		}
		body.setUser(user);
		body.setUserRole(userRole);
		if (params != null && params.getEntity() != null) {
			KSBaseEntity requestEntity = params.getEntity();
			// For user requests the session's tokens are copied in before signing and
			// serialization, so the outgoing entity carries them.
			if (requestEntity instanceof KSUserEntity && user != null) {
				KSUserEntity tmpEntity = (KSUserEntity) requestEntity;
				tmpEntity.setRequestToken(user.getRequestToken());
				tmpEntity.setAccessToken(user.getAccessToken());
				tmpEntity.setAccessTokenExpires(user.getAccessTokenExpires());
			}
			String signContent = requestEntity.toString();
			Logger.log(taskId, "signContent length " + signContent.length());
			// The sign is the 16 characters at positions 8 to 23 of the digest of the entity's
			// toString, so the digest must be at least 24 characters long. It is set before JSON
			// conversion so that it is serialized with the entity.
			String sign = DigestUtils.digest(signContent).substring(8, 24);
			requestEntity.setSign(sign);
			String bodyJsona = JsonUtils.toJson(requestEntity);
			// the body may carry access tokens, so only its size is logged
			Logger.log(taskId, "bodyJson length " + (bodyJsona != null ? bodyJsona.length() : 0));
			if (doEncrypt) {
				if(noxEncrypt == null){
					noxEncrypt = EncryptFactory.create(EncryptFactory.EncryptType.JAVA);
				}
				try {
					// taskResultToNoxResult decrypts replies with this same app key and access
					// token pair.
					bodyJsona = noxEncrypt.encrypt(bodyJsona, appEntity.getAppKey(), user.getAccessToken());
					body.setContentBody(bodyJsona);
				} catch (Exception e) {
					// On failure the exception message is posted to the context's handler with
					// what 301 and the task is cancelled. contentBody stays unset in the envelope
					// that is still returned below.
					noxContext.getHandler().obtainMessage(301, e.getMessage()).sendToTarget();
					this.cancel(true);
				}
			}else{
				body.setContentBody(bodyJsona);
			}
		}
		// The returned string is the whole envelope, with the entity only inside contentBody.
		String postJson = JsonUtils.toJson(body);
		// the post body contains the user's access token, so only its size is logged
		Logger.log(taskId, "postJson length " + (postJson != null ? postJson.length() : 0));
		return postJson;
	}
	
	@Override
	protected TaskResult makeResponseParams(int what, HttpResponse response) {
		// A null response is treated as an empty body and gets no timestamp.
		TaskResult result = makeResponseParams(what, response != null ? response.getBody() : "");
		if (response != null) result.setTimestamp(response.getDate()); // server time (HTTP Date) for the response
		return result;
	}

	/**
	 * The default keeps what and body unchanged. Subclasses can override this to build the result
	 * differently.
	 */
	protected TaskResult makeResponseParams(int what, String body) {
		return new TaskResult(what, body);
	}
	
	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		// Each finished request is reported to the tracker with its URL and status before the
		// callback runs. A null callback here throws a NullPointerException.
		PagedResponse<V> response = taskResultToNoxResult(result);
		SensorsTracker.getInstance(noxContext.getContext()).trackRequest(mUrl,response.getCode());
		if (isSuccess(response)) {
			callback.onSuccess(response);
		} else {
			callback.onFailure(response);
		}
	}

	public void registerCallback(ResponseCallback<V> callback) {
		this.callback = callback;
	}

	public void setCreateMethod(String createMethod) {
		this.createMethod = createMethod;
	}

	public void setEncrypt(Encryptor noxEncrypt) {
		this.noxEncrypt = noxEncrypt;
	}

	protected PagedResponse<V> taskResultToNoxResult(TaskResult result) {
		// Only a transport code of 0 leads to parsing. Any other code is copied as the status with
		// no items.
		PagedResponse<V> r = new PagedResponse<V>();
		r.setTime(result.getTimestamp());
		r.setTaskId(taskId);
		int code = result.getCode();
		if (code == 0) {
			KSResponseResult response = result.parseContent(KSResponseResult.class);
			// An unparseable envelope yields BAD_RESPONSE with a fixed message.
			if (response == null) {
				r.setStatus(ErrorCodes.BAD_RESPONSE);
				r.setMessage("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
				return r;
			}
			String contentBody = response.getContentBody();
			Logger.log(taskId, "contentBody:" + contentBody);
			KSAppEntity appEntity = noxContext.getAppEntity();
			String key = appEntity.getAppKey();
			// Replies are decrypted only when encryption is on and a body was returned. A null or
			// empty token yields NO_TOKEN without attempting decryption.
			if (doEncrypt && contentBody != null) {
				String token = noxContext.getUser().getAccessToken();
				if(token == null || "".equals(token)){
					r.setStatus(ErrorCodes.NO_TOKEN);
					return r;
				}
				try {
					if(noxEncrypt == null ){
						noxEncrypt = EncryptFactory.create(EncryptFactory.EncryptType.JAVA);
					}
					contentBody = noxEncrypt.decrypt(contentBody, key, token);
				} catch (Exception e) {
					e.printStackTrace();
					noxContext.getHandler().obtainMessage(301, e.getMessage()).sendToTarget();
					this.cancel(true);
					r.setStatus(ErrorCodes.BAD_RESPONSE);
					return r;
				}
			}
			// Items are parsed as the class resolved by getType.
			r.parseItems(contentBody, getType());
			// The server's errNum becomes the status when parsing left code 0 or when errNum is
			// nonzero. A nonzero code set during parsing therefore survives only if errNum is 0.
			if (r.getCode() == 0 || response.getErrNum() != 0)
				r.setStatus(toSDKStatus(response.getErrNum()));
			r.setMessage(response.getMessage());
			if (signCheck)
				r.verifySign(response.getSign());
			// Paging fields are copied from the envelope whatever the status.
			r.setPage(response.getPageNum());
			r.setPageSize(response.getPageSize());
			r.setTotal(response.getTotalRecords());
			r.setTotalPage(response.getTotalPage());
			return r;
		} else {
			r.setStatus(code);
			return r;
		}
	}

	/**
	 * Identity mapping by default; subclasses can override it to translate server error numbers
	 * into SDK codes.
	 */
	protected int toSDKStatus(int code) {
		return code;
	}

}
