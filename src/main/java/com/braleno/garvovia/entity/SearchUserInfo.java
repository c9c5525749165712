/*
 * Wraps a user search reply: message, int status, a list of SearchUserBean results on success and
 * a public error model on failure. Each accessor stores or returns its field as is, with no null
 * checks. An unset status reads 0.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 新版-----用户的搜索的信息
 */
public class SearchUserInfo {

	

	private String msg;
	private int status;
	private ArrayList<SearchUserBean> success_response;
	public ErrorModel error_response;
	
	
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

	

	public ArrayList<SearchUserBean> getSuccess_response() {
		return success_response;
	}

	public void setSuccess_response(ArrayList<SearchUserBean> success_response) {
		this.success_response = success_response;
	}

	public ErrorModel getError_response() {
		return error_response;
	}

	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}

	/**
	 * Printed under the label NewsInfo rather than the class name.
	 */
	@Override
	public String toString() {
		return "NewsInfo [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}

	
}
