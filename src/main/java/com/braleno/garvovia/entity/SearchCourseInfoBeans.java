/*
 * Wraps a course search reply: message, int status, a list of SearchCourseInfoBean results on
 * success and a public error model on failure. The list reference is stored and returned as is, so
 * the holder and its callers share one list. An empty list is distinct from a null one.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 课程搜索的beans
 */
public class SearchCourseInfoBeans {
	

	private String msg;//网络消息
	private int status;//网络码
	private ArrayList<SearchCourseInfoBean> success_response;//正确的数据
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
	public ArrayList<SearchCourseInfoBean> getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(
			ArrayList<SearchCourseInfoBean> success_response) {
		this.success_response = success_response;
	}
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}
	/**
	 * Printed under the label SearchSchoolInfoBeans, the same label the school search wrapper
	 * uses.
	 */
	@Override
	public String toString() {
		return "SearchSchoolInfoBeans [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}
	
	
}
