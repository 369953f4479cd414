/*
 * Runs one HTTP call off the main thread as an Android AsyncTask. Subclasses turn the first
 * EntityHolder into a request string. doInBackground sends that string with the task's cookie to
 * getUrl, which must carry the "GET:" or "POST:" prefix that HttpClient dispatches on. The
 * outcome, an error code plus the response or null, goes back through makeResponseParams, and
 * timing and lengths are logged under a per-task id.
 */
package com.telvovex.sdk.common.http;

import android.content.Context;
import android.os.AsyncTask;

import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.result.HttpResponse;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.error.codes.ErrorCodes;
import com.telvovex.sdk.utils.Logger;

import java.net.SocketTimeoutException;

public abstract class HttpTask extends AsyncTask<EntityHolder, Void, TaskResult> {
	
	protected String mUrl;
	protected boolean mUseHttps = false;
	protected HttpClient httpClient;
	protected String taskId;
	protected String cookie;
	private Context context;
	
	public boolean isHttps() {
		return mUseHttps;
	}

	public void setUserHttps(boolean useHttps) {
		this.mUseHttps = useHttps;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public HttpTask(Context context) {
		this(context, null);
	}

	public HttpTask(Context context, String url) {
		this(context, url, false);
	}

	public HttpTask(Context context, String url, boolean useHttps) {
		this.context = context;
		this.mUrl = url;
		this.mUseHttps = useHttps;

		// The id is "Task" plus the current milliseconds plus a number from 100 to 999, since
		// Math.random()*900+100 lies in [100, 1000) before truncation.
		this.taskId = "Task" + Long.toString(System.currentTimeMillis())
				+ Integer.toString((int) (Math.random()*900+100));
	}
	
	@Override
	protected TaskResult doInBackground(EntityHolder... params) {
		long st = System.currentTimeMillis();
		int code = 0;
		String requestEntity = makeRequestParams(params[0]);
		HttpResponse response = null;
		try {
			String reqUrl = getUrl();
			Logger.verbose(taskId, reqUrl);
			Logger.verbose(taskId, "httpclient,request length " + (requestEntity != null ? requestEntity.length() : 0));
			// A URL without a known prefix gives a null response while code stays 0.
			response = HttpClient.requestWithCookie(reqUrl, requestEntity, getCookie());
		} catch (SocketTimeoutException e) {
			code = ErrorCodes.TIMEOUT; //超时
		} catch (Exception e) {
			code = ErrorCodes.NETWORK_ERROR; //网络异常请重试
		}
		if(response != null){
			Logger.warn(taskId, "httpclient,response length " + (response.getBody() != null ? response.getBody().length() : 0));
		}
		long et = System.currentTimeMillis();
		Logger.warn(taskId, "httpclient,used time:" + (et - st));
		
		return makeResponseParams(code,response);
	}

	/**
	 * code: 错误代码，0：正常 1001：网络异常 1002：超时
	 * response: 请求失败时为 null
	 */
	protected abstract TaskResult makeResponseParams(int i, HttpResponse response);


	protected abstract String makeRequestParams(EntityHolder entityHolder);


	public abstract String convertTaskFailure(Throwable tr, String taskId);


	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}


}
