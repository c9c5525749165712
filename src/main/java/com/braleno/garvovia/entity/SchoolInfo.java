/*
 * Wraps a school reply: message, int status, an AllMessage payload on success and a public error
 * model on failure. Nothing checks that only one payload is set, so callers decide which one to
 * read from status or from which is non-null.
 */
package com.braleno.garvovia.entity;

public class SchoolInfo {
	

	private String msg;//网络消息
	private int status;//网络码
	private AllMessage success_response;//正确的数据
	public ErrorModel error_response;//错误的数据
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public AllMessage getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(AllMessage success_response) {
		this.success_response = success_response;
	}
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}
	/**
	 * Null fields print as "null"; the payloads print through their own toString.
	 */
	@Override
	public String toString() {
		return "SchoolInfo [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}
	
	

}
