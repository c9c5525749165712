/*
 * Wraps a version-update reply: an int status, a message, and either a VersionUpdateSuccess or an
 * ErrorResponse body, each reached only through plain accessors.
 */
package com.braleno.garvovia.entity;

public class VersionUpdateResult {

	/**
	 * 状态
	 */
	private int status;
	private String msg;
	/**
	 * Nothing here stops both bodies from being set or both being null, so callers must check
	 * which one is present.
	 */
	private VersionUpdateSuccess success_response;
	private ErrorResponse error_response;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public VersionUpdateSuccess getSuccess_response() {
		return success_response;
	}

	public void setSuccess_response(VersionUpdateSuccess success_response) {
		this.success_response = success_response;
	}

	public ErrorResponse getError_response() {
		return error_response;
	}

	public void setError_response(ErrorResponse error_response) {
		this.error_response = error_response;
	}

	@Override
	public String toString() {
		return "VersionUpdateResult [status=" + status + ", msg=" + msg
				+ ", success_response=" + success_response
				+ ", error_response=" + error_response + "]";
	}

}
