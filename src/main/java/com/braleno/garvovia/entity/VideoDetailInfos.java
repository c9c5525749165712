/*
 * Wraps a reply for one video's details: an int status, a message, a single VideoDetailInfo, and
 * an ErrorModel for failures.
 */
package com.braleno.garvovia.entity;

/**
 * 视频详情
 */
public class VideoDetailInfos {
	/**
	 * Public, so it can be read or written directly, bypassing the accessors below.
	 */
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
	public VideoDetailInfo getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(VideoDetailInfo success_response) {
		this.success_response = success_response;
	}
	private String msg;
	private int status;
	/**
	 * Holds a single object rather than a list, unlike the comment list wrapper.
	 */
	private VideoDetailInfo success_response;

	public ErrorModel getError_response() {
		return error_response;
	}

	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}

	@Override
	public String toString() {
		return "VideoDetailInfos [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response
				+ ", error_response=" + error_response + "]";
	}

}
