/*
 * Wraps a reply that carries a list of VideoCommentInfo, together with an int status, a message
 * and an ErrorModel. The class does not check which of the list or the error is filled in.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * 视频评论列表
 */
public class VideoCommentInfos {
	/**
	 * Public, so it can be set directly as well as through setError_response.
	 */
	public ErrorModel error_response;
	private String msg;
	private int status;

	public List<VideoCommentInfo> getSuccess_response() {
		return success_response;
	}

	public void setSuccess_response(List<VideoCommentInfo> success_response) {
		this.success_response = success_response;
	}

	public String getMsg() {
		return msg;
	}

	public int getStatus() {
		return status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ErrorModel getError_response() {
		return error_response;
	}


	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}

	/**
	 * The getter returns this same list reference and not a copy. The list stays null until it is
	 * set.
	 */
	private List<VideoCommentInfo> success_response;

	@Override
	public String toString() {
		return "VideoCommentInfos{" +
				"msg='" + msg + '\'' +
				", status=" + status +
				", success_response=" + success_response +
				", error_response=" + error_response +
				'}';
	}
}
