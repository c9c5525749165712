/*
 * Wraps a tag reply: message, int status, a SignInfo payload on success and a public error model
 * on failure. It implements Serializable, so an instance can pass through Java object
 * serialization. That succeeds only if the payload objects it holds are serializable too.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * 标签的信息
 */
public class SignInfos implements Serializable{
	
	private String msg;//网络消息
	private int status;//网络状态码
	private SignInfo success_response;//正确的数据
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
	public SignInfo getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(SignInfo success_response) {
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
		return "SignInfos [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}
	
	
	
	
}
