/*
 * Pairs a response body with the server Date header time that HttpClient read with it.
 */
package com.telvovex.sdk.common.result;

public class HttpResponse {

	private long date;
	private String body;
	public HttpResponse(){
		
	}
	public HttpResponse(long date, String body){
		this.date = date;
		this.body = body;
	}
	public long getDate() {
		return date;
	}
	
	public String getBody() {
		return body;
	}
}
