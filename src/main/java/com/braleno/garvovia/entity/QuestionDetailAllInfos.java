/*
 * Wraps a question detail reply: message, int status, a detail payload for success and an error
 * model for failure. The error field is public while the others are private, so it can be set
 * either directly or through setError_response.
 */
package com.braleno.garvovia.entity;

/**
 * 问题详情所有的信息的实体类
 */
public class QuestionDetailAllInfos {

	private String msg;//网络消息
	private int status;//网络状态码
	private QuestionDetailAllInfo success_response;//正确的数据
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
	public QuestionDetailAllInfo getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(QuestionDetailAllInfo success_response) {
		this.success_response = success_response;
	}
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}
	/**
	 * Prints with the label ExpertAdsInfo rather than the class name; match that label when
	 * reading log output.
	 */
	@Override
	public String toString() {
		return "ExpertAdsInfo [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}
	
	
}
