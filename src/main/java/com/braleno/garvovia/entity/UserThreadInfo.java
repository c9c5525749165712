/*
 * Holds a response made of a message, an int status and a list of Success_response entries. Each
 * entry holds message, author, replies, views, authorid, subject, posttableid, tid, fid, dateline
 * and avatar, every one of them as a String, so any conversion is left to callers.
 */
package com.braleno.garvovia.entity;

import java.util.List;

public class UserThreadInfo {
	private String msg;
	private int status;
	/**
	 * Stays null until setSuccess_response is called, so callers must check it before iterating.
	 */
	private List<Success_response> success_response;
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
	public List<Success_response> getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(
			List<Success_response> success_response) {
		this.success_response = success_response;
	}

	/**
	 * This class is static, so entries can be created without an enclosing UserThreadInfo, unlike
	 * the inner SuccessResponse in ThreadCollectionInfo.
	 */
	public static class Success_response {

		private String message;
		private String author;
		private String replies;
		private String views;
		private String authorid;
		private String subject;
		private String posttableid;
		private String tid;
		private String fid;

		/**
		 * The setters store the given text as it is, with no trimming and no null replacement, so
		 * each getter returns exactly what was set.
		 */
		private String dateline;
		private String avatar;
		public String getFid() {
			return fid;
		}
		public void setFid(String fid) {
			this.fid = fid;
		}

		public void setMessage(String message) {
			this.message = message;
		}
		public String getMessage() {
			return message;
		}

		public void setAuthor(String author) {
			this.author = author;
		}
		public String getAuthor() {
			return author;
		}

		public void setReplies(String replies) {
			this.replies = replies;
		}
		public String getReplies() {
			return replies;
		}

		public void setViews(String views) {
			this.views = views;
		}
		public String getViews() {
			return views;
		}

		public void setAuthorid(String authorid) {
			this.authorid = authorid;
		}
		public String getAuthorid() {
			return authorid;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}
		public String getSubject() {
			return subject;
		}

		public void setPosttableid(String posttableid) {
			this.posttableid = posttableid;
		}
		public String getPosttableid() {
			return posttableid;
		}

		public void setTid(String tid) {
			this.tid = tid;
		}
		public String getTid() {
			return tid;
		}

		public void setDateline(String dateline) {
			this.dateline = dateline;
		}
		public String getDateline() {
			return dateline;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getAvatar() {
			return avatar;
		}

	}
}
