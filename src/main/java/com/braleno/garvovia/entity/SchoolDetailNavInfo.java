/*
 * Wraps the school detail header reply, whose success payload is a list of SchoolNavInfo entries
 * rather than a single object. Message, int status and a public error model sit beside it. The
 * list may be empty or null, and the two differ: null means it was never set or was set to null.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 学校详情的头部信息
 */
public class SchoolDetailNavInfo {
		
	private String msg;//网络消息
	private int status;//网络状态
	private ArrayList<SchoolNavInfo> success_response;//成功网络
	public ErrorModel error_response;//失败的网络
	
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
	
	public ArrayList<SchoolNavInfo> getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(ArrayList<SchoolNavInfo> success_response) {
		this.success_response = success_response;
	}
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}
	/**
	 * Printed under the label SchoolHeaderInfo; list entries print inside ArrayList's brackets.
	 */
	@Override
	public String toString() {
		return "SchoolHeaderInfo [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}
}
