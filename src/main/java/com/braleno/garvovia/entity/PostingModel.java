/*
 * Carries a posting reply as status text, message, success payload and error payload. It is built
 * either empty or from all four values at once. The fields are public, so code may write them
 * directly as well as through the setters.
 */
package com.braleno.garvovia.entity;

public class PostingModel {
	
	public String status;
	public ErrorModel error_response;
	public SuccessResponse success_response;
	public String msg;
	/**
	 * Stores each argument as given, with no null checks.
	 */
	public PostingModel(String status, ErrorModel error_response,
			SuccessResponse success_response, String msg) {
		super();
		this.status = status;
		this.error_response = error_response;
		this.success_response = success_response;
		this.msg = msg;
	}
	/**
	 * Leaves every field null, for code that fills the object field by field afterwards.
	 */
	public PostingModel() {
		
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
	public SuccessResponse getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(SuccessResponse success_response) {
		this.success_response = success_response;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	} 
	
}
