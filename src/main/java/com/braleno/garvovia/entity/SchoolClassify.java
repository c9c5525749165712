/*
 * Wraps the school list classification reply: message, int status, a SchoolClassifyInfo payload on
 * success and an error model on failure. Only the error field is public; the rest go through
 * getters and setters. Status reads 0 when never set.
 */
package com.braleno.garvovia.entity;

/**
 * 学校列表分类的信息List
 */
public class SchoolClassify {

	private String msg;//网络消息
	private int status;//网络码
	private SchoolClassifyInfo success_response;//正确的数据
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
	public SchoolClassifyInfo getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(SchoolClassifyInfo success_response) {
		this.success_response = success_response;
	}
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}
	/**
	 * Printed under the label SchoolInfo, the same label the SchoolInfo class prints.
	 */
	@Override
	public String toString() {
		return "SchoolInfo [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}
	
}
