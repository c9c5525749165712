/*
 * Holds a response made of a String status, a message, a ThreadModel success part and an
 * ErrorModel error part. Each can be set through the public fields, the full constructor or the
 * accessors.
 */
package com.braleno.garvovia.entity;

public class WebThreadModel {

	
	public String status;
	public String msg;
	public ThreadModel success_response;
	public ErrorModel error_response;
	/**
	 * This constructor leaves every field null.
	 */
	public WebThreadModel() {
	}
	
	public WebThreadModel(String status, String msg,
			ThreadModel success_response, ErrorModel error_response) {
		super();
		this.status = status;
		this.msg = msg;
		this.success_response = success_response;
		this.error_response = error_response;
	}
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}

	
	/**
	 * Reads success_response. No getter or setter carries that field's name, so this pair is how
	 * accessor-based code reaches it.
	 */
	public ThreadModel getUrl() {
		return success_response;
	}
	public void setUrl(ThreadModel success_response) {
		this.success_response = success_response;
	}
	
	
	
	
}
