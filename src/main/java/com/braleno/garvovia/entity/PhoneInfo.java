/*
 * Holds one phone number reply: an int status, a message, and separate success and error payloads.
 * Outside code reads and writes each field only through its getter and setter pair. Nothing ties
 * the four together, so callers check status, or which payload is non-null, before using one.
 */
package com.braleno.garvovia.entity;

/**
 * 手机号码的序列化实体
 */
public class PhoneInfo {
	private int status;//返回网络状态
	private String msg;//返回状态信息
	private Success success_response;//返回成功信息
	private ErrorInfos error_response;//返回错误信息
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public Success getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(Success success_response) {
		this.success_response = success_response;
	}
	public ErrorInfos getError_response() {
		return error_response;
	}
	public void setError_response(ErrorInfos error_response) {
		this.error_response = error_response;
	}
	@Override
	public String toString() {
		// Null fields print as the text "null", and the two payloads print through their own
		// toString.
		return "PhoneInfo [status=" + status + ", msg=" + msg
				+ ", success_response=" + success_response
				+ ", error_response=" + error_response + "]";
	}
	
	
	
}
