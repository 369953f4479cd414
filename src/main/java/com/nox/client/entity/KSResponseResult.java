/*
 * Wraps a server reply as a plain bean: a status number, a message, the body as a String and
 * paging counters, each read and written unchanged.
 */
package com.nox.client.entity;

/** The envelope of every server answer: status, message, (encrypted) content, its sign and paging. */
public class KSResponseResult extends KSBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so an instance whose errNum was never set reads 0 and cannot be told apart
	 * from an explicit 0.
	 */
	private int errNum;
	private String message;
	private String contentBody;
	/**
	 * The paging counters are boxed and null until set; totalPage is stored as given, not computed
	 * from totalRecords and pageSize.
	 */
	private Integer pageNum;
	private Integer pageSize;
	private Integer totalRecords;
	private Integer totalPage;

	public int getErrNum() {
		return errNum;
	}

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContentBody() {
		return contentBody;
	}

	public void setContentBody(String contentBody) {
		this.contentBody = contentBody;
	}

	public Integer getPageNum() {
		return pageNum;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(Integer totalRecords) {
		this.totalRecords = totalRecords;
	}

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

}
