/*
 * Generic reply wrapper pairing a status string and a message with a SuccessResponse body and an
 * ErrorModel. All four fields are public and can also be filled at once through the full
 * constructor.
 */
package com.braleno.garvovia.entity;

public class WebModel {
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Status is a String here, where the other wrappers use an int.
	 */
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
	 * 出错信息
	 */
	public ErrorModel error_response;
	public WebModel() {

	}

	public WebModel(String status, String msg, SuccessResponse success_response,ErrorModel error_response) {
		super();
		this.status = status;
		this.msg = msg;
		this.success_response = success_response;
		this.error_response = error_response;
	}  
	public String msg;
	public String status;
	public SuccessResponse success_response ;
	/**
	 * Despite the name, it returns the whole SuccessResponse object, not a URL string.
	 */
	public SuccessResponse getUrl() {
		return success_response;
	}

	public void setUrl(SuccessResponse success_response) {
		this.success_response = success_response;
	}

}
