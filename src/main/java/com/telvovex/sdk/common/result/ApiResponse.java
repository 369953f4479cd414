package com.telvovex.sdk.common.result;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer handed to an {@link com.telvovex.sdk.common.api.ApiCallback}: a status code (0 = ok),
 * a message, and the data (one entity, or a list when type is 2 / set through setDataList).
 */
public class ApiResponse<T> {

	private int code;
	private String message;
	private String detail;
	private Object data;
	private List<T> dataList;
	private int type;
	private Integer pageSize;
	private Integer total;

	public ApiResponse() {
	}

	public ApiResponse(int code) {
		this.code = code;
	}

	public ApiResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public ApiResponse(int code, String message, T data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setStatus(int status) {
		this.code = status;
	}

	public void setStatus(Integer status) {
		this.code = status == null ? 0 : status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** Longer text for the message; the message itself when none was given. */
	public String getDetail() {
		return detail != null ? detail : message;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	@SuppressWarnings("unchecked")
	public T getData() {
		if (data == null && dataList != null && !dataList.isEmpty()) {
			return dataList.get(0);
		}
		return (T) data;
	}

	/** One entity, or a list of them (then read it with {@link #getList()}). */
	public void setData(Object data) {
		this.data = data;
	}

	public T getEntity() {
		return getData();
	}

	public void setEntity(T entity) {
		this.data = entity;
	}

	@SuppressWarnings("unchecked")
	public List<T> getList() {
		if (dataList != null) {
			return dataList;
		}
		if (data instanceof List) {
			return (List<T>) data;
		}
		List<T> list = new ArrayList<T>();
		if (data != null) {
			list.add((T) data);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public void setDataList(List list) {
		this.dataList = list;
		this.type = 2;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "ApiResponse{code=" + code + ", message=" + message + ", data=" + (dataList != null ? dataList : data) + "}";
	}
}
