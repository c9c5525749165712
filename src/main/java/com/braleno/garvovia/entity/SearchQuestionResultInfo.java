/*
 * Wraps a question list reply whose success payload is a flat list of ExpertQuestionInfo. Message,
 * int status and a public error model sit beside it. A static nested SuccessResponse holds a
 * question list together with an expert's basic info. The outer class's own fields do not refer to
 * it.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 问题列表的信息
 */
public class SearchQuestionResultInfo {

	private String msg;//网络消息
	private int status;//网络状态码
	private ArrayList<ExpertQuestionInfo> success_response;//正确的数据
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
	
	public ArrayList<ExpertQuestionInfo> getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(
			ArrayList<ExpertQuestionInfo> success_response) {
		this.success_response = success_response;
	}
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}
	/**
	 * Printed under the label ExpertAdsInfo rather than the class name.
	 */
	@Override
	public String toString() {
		return "ExpertAdsInfo [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}
	/**
	 * Static, so it is created without an outer instance, as new
	 * SearchQuestionResultInfo.SuccessResponse().
	 */
	public static class SuccessResponse{
		private ArrayList<ExpertQuestionInfo> asklist;//问题列表
		private QuestionListExpertInfo expertinfo;//专家基本信息
		/**
		 * Returns the stored list itself, or null when setAsklist has not been called.
		 */
		public ArrayList<ExpertQuestionInfo> getAsklist() {
			return asklist;
		}
		public void setAsklist(ArrayList<ExpertQuestionInfo> asklist) {
			this.asklist = asklist;
		}
		public QuestionListExpertInfo getExpertinfo() {
			return expertinfo;
		}
		public void setExpertinfo(QuestionListExpertInfo expertinfo) {
			this.expertinfo = expertinfo;
		}
		@Override
		public String toString() {
			return "SuccessResponse [asklist=" + asklist + ", expertinfo="
					+ expertinfo + "]";
		}
		
	}
}
