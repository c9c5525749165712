/*
 * Carries one response as a status code, a message, a list of Success_response items and an
 * ErrorModel. Each is stored and returned exactly as given, and the code enforces no link between
 * them. Success_response is a static nested class of flat string fields, so it can be created on
 * its own.
 */
package com.braleno.garvovia.entity;

import java.util.List;

public class ReplyInfo {

	private int status;
	private String msg;
	private List<Success_response> success_response;
	/**
	 * Public, unlike the other fields, so it can be read or assigned directly as well as through
	 * getError_response and setError_response.
	 */
	public ErrorModel error_response;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return this.msg;
	}

	/**
	 * Returns the stored list itself, not a copy. It is null until set.
	 */
	public List<Success_response> getSuccess_response() {
		return success_response;
	}

	public void setSuccess_response(List<Success_response> success_response) {
		this.success_response = success_response;
	}

	public ErrorModel getError_response() {
		return error_response;
	}

	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}

	public static class Success_response {

		private String fid;
		private String replies;
		private String author;
		private String subject;
		private String authorid;

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getReplies() {
			return replies;
		}

		public void setReplies(String replies) {
			this.replies = replies;
		}

		/**
		 * These three fields are declared after some of the methods, but they belong to the same
		 * object and have their accessors further down.
		 */
		private String avatar;
		private String dateline;
		private String tid;

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getAuthor() {
			return this.author;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getSubject() {
			return this.subject;
		}

		public void setAuthorid(String authorid) {
			this.authorid = authorid;
		}

		public String getAuthorid() {
			return this.authorid;
		}

		public void setDateline(String dateline) {
			this.dateline = dateline;
		}

		public String getDateline() {
			return this.dateline;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}

		public String getTid() {
			return this.tid;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatar() {
			return this.avatar;
		}
	}

}
