/*
 * Downloads one file over HTTP GET to a local path and reports the outcome as code 0 for success
 * or 1 for failure in a TaskResult. The DownloadInfo in the first EntityHolder supplies the URL,
 * target path, expected digest and whether to check that digest. The URL first passes through
 * HttpClient.toServer. taskResultToNoxResult carries only the code into a PagedResponse status, so
 * the response text, which is always empty, is dropped.
 */
package com.telvovex.sdk.common.download.task;

import com.telvovex.sdk.common.cache.BaseContext;
import com.telvovex.sdk.common.download.entity.DownloadInfo;
import com.telvovex.sdk.common.http.HttpClient;
import com.telvovex.sdk.common.response.PagedResponse;
import com.telvovex.sdk.common.result.EntityHolder;
import com.telvovex.sdk.common.result.TaskResult;
import com.telvovex.sdk.common.task.BaseNoxTask;
import com.telvovex.sdk.utils.CreateMethods;
import com.telvovex.sdk.utils.DigestUtils;
import com.telvovex.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends BaseNoxTask<DownloadInfo, DownloadInfo>{

    public DownloadTask(BaseContext context, String taskId) {
		super(context, taskId);
	}
    
	public static DownloadTask create(BaseContext sdkContext) {
		// The task id is empty, so the log lines this task writes carry an empty tag.
		DownloadTask task = new DownloadTask(sdkContext, "");
		task.setCreateMethod(CreateMethods.getCreateMethod());
		return task;
	}

	@Override
	protected PagedResponse<DownloadInfo> taskResultToNoxResult(TaskResult result) {
		PagedResponse<DownloadInfo> ret = new PagedResponse<DownloadInfo>();
		ret.setStatus(result.getCode());
		return ret;
	}

	@Override
	protected TaskResult doInBackground(EntityHolder... params) {
		long st = System.currentTimeMillis();
		int code = 0;
		String response = "";
		DownloadInfo entity = (DownloadInfo) params[0].getEntity();
		String url = entity.getUrl();
		String checkdigest = entity.getDigest();
		
		try {
			int downSize = 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.toServer(url)).openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			// getContentLength gives -1 when the server sends no Content-Length.
			int fileLength = conn.getContentLength();
			InputStream input = conn.getInputStream();
			File file = new File(entity.getFilePath());
			FileOutputStream output = new FileOutputStream(file);
			
			// Copies in 1 MiB chunks; downSize counts the bytes actually written.
			byte[] tmp = new byte[1024 * 1024];
			int length;
			while ((length = input.read(tmp)) > 0) {
				downSize += length;
				output.write(tmp, 0, length);
			}
			input.close();
            output.flush();
            output.close();
			// The size check passes only when the byte count matches the declared length or no
			// length was declared; e.g. Content-Length 3000000 with the stream ending at 2500000
			// yields code 1.
			if (downSize == fileLength || fileLength == -1) {
				if (entity.isCheckDigest()) {
					String mDigest = DigestUtils.fileDigest(file);
					// A matching digest leaves code at 0; any other digest sets code to 1.
					if (mDigest.equals(checkdigest))
						response = "";
					else
						code = 1;
				}
				else {
					code = 0;
					response = "";
				}
			}
			else {
				code = 1;
				response = "";
			}
		} catch (MalformedURLException e) {
			code = 1;
			response = "";
			e.printStackTrace();
		} catch (IOException e) {
			code = 1;
			response = "";
			e.printStackTrace();
		}
		long et = System.currentTimeMillis();
		// only failed downloads report their duration
		if (code != 0) {
			Logger.warn(taskId, "httpclient,used time:" + (et - st));
		}
		return new TaskResult(code, response);
	}
}
