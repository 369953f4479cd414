package com.telvovex.sdk.common.response;

/**
 * Status part of a task's answer: one status code (0 = ok; network 1001/1002, 1 unparsable items,
 * 4 unparsable body, 5 bad sign, 1009 no token, else the server's errNum) and its message.
 */
public class BaseResponse {

	protected String tag;
	private int status;
	private String message;
	private String taskId;
	private Integer totalPage;

	public int getCode() {
		return status;
	}

	public int getErrorCode() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}
}
