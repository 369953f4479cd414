package com.telvovex.lib.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.telvovex.lib.common.http.HttpUtil;
import com.telvovex.lib.common.task.model.TaskRequest;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.error.codes.ErrorCodes;

import java.net.SocketTimeoutException;

/**
 * url 可以是 get 请求， 也可以是 post 请求（以 "GET:" 或 "POST:" 开头），
 * 请求结果按照 string 的形式交给子类构建 TaskResult。
 *
 */
public abstract class NetworkTask extends AsyncTask {
    /**
     * the request url with method prefix
     */
    private String url;
    private String taskId;

    public NetworkTask( Context context, String url, boolean isSSL) {
        this.url = url;
        long currentTime = System.currentTimeMillis();
        this.taskId = "Task" + Long.toString(currentTime) + Integer.toString((int)(Math.random() * 900 + 100));
    }

    /**
     * the method will request the url with the built body.see {@code HttpUtil.request }
     * 
     * @param request
     * @return TaskResult, which has
     *         status={@code 0/1001/1002},responesResult=The STRING of http
     *         response.
     */
    private TaskResult executeRequest(TaskRequest... request) {
        int responseCode = 0;
        String body = buildBody(request[0]);
        // 执行网络操作
        String responseResult = "";
        try {
            responseResult = HttpUtil.request(url,body,null);
        } catch (SocketTimeoutException e) {
            responseCode = ErrorCodes.TIMEOUT; // 网络超时
        } catch (Exception e) {
            responseCode = ErrorCodes.NETWORK_ERROR; // 网络错误
        }
        // 构建Result
        return createResult(responseCode, responseResult);
    }

    /**
     * template method.create the Result of request by responseCode and
     * responseResult.it's for AsyncTask's doInBackground.
     * 
     * @param responseCode
     * @param responseResult
     * @return TaskResult
     */
    protected abstract TaskResult createResult(int responseCode,
            String responseResult);

    /**
     * build need send params by request.
     * 
     * @param request
     * @return params string.
     */
    protected abstract String buildBody(TaskRequest request);

    @Override
    protected Object doInBackground(Object[] params) {
        return executeRequest((TaskRequest) params[0]);
    }


}
