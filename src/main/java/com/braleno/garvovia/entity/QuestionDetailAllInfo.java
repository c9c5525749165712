/*
 * Holds the full detail of one question thread: the main post in a nested QuestionInfo, the
 * replies as a list of nested QuestionReplyInfo objects, and a set of flat values, most of them
 * strings. Every field is private and is read or written only through its getter and setter, with
 * no checks, conversion or copying, so a caller gets back exactly what was last stored. Fields
 * that were never set stay null, false or 0. Both nested classes are static, so they can be
 * created without an enclosing QuestionDetailAllInfo.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

public class QuestionDetailAllInfo {
	// 存放话题的详情
	private QuestionInfo threadpost;
	/**
	 * The ids, counts, times and flags below are all raw strings. Nothing here parses or validates
	 * them, so any numeric use must convert at the caller and handle null or non-numeric text.
	 */
	private String fid;
	private String isfree;
	private String resttime;
	private String favorite;
	private String brief;
	private String endtime;
	private String ispay;
	private String cid;
	private String endTimestamp;
	private String eid;
	private String shareUrl;
	private String viewcount;
	private String likeCount;
	private String expert;
	private String expert_avatar;
	private String expert_id;
	/**
	 * Read through isLike() and written through setLike(), not through a getIsLike/setIsLike pair.
	 * It is false until set.
	 */
	private boolean isLike;
	/**
	 * Held as an int, not a boolean, so any number is accepted. It is 0 until set.
	 */
	private int isNeedJoin;
	// 存放回复的内容
	private ArrayList<QuestionReplyInfo> postcomment;

	public QuestionInfo getThreadpost() {
		return threadpost;
	}

	public void setThreadpost(QuestionInfo threadpost) {
		this.threadpost = threadpost;
	}

	public String getIspay() {
		return ispay;
	}

	public void setIspay(String ispay) {
		this.ispay = ispay;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing replies through it changes
	 * this object. It is null if setPostcomment was never called.
	 */
	public ArrayList<QuestionReplyInfo> getPostcomment() {
		return postcomment;
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setPostcomment(ArrayList<QuestionReplyInfo> postcomment) {
		this.postcomment = postcomment;
	}

	public String getViewcount() {
		return viewcount;
	}

	public void setViewcount(String viewcount) {
		this.viewcount = viewcount;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getExpert() {
		return expert;
	}

	public void setExpert(String expert) {
		this.expert = expert;
	}

	public String getExpert_avatar() {
		return expert_avatar;
	}

	public void setExpert_avatar(String expert_avatar) {
		this.expert_avatar = expert_avatar;
	}

	public String getExpert_id() {
		return expert_id;
	}

	public void setExpert_id(String expert_id) {
		this.expert_id = expert_id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getIsfree() {
		return isfree;
	}

	public void setIsfree(String isfree) {
		this.isfree = isfree;
	}

	public String getResttime() {
		return resttime;
	}

	public void setResttime(String resttime) {
		this.resttime = resttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(String endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getIsNeedJoin() {
		return isNeedJoin;
	}

	public void setIsNeedJoin(int isNeedJoin) {
		this.isNeedJoin = isNeedJoin;
	}


	// 问答的对象
	public static class QuestionInfo {

		/**
		 * All six fields are plain strings with no checks. toString prints each of them and shows
		 * a null value as the text null.
		 */
		private String author;
		private String authorid;
		private String dateline;
		private String message;
		private String comment;
		private String avatar;

		public String getAuthor() {
			return author;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public String getAuthorid() {
			return authorid;
		}

		public void setAuthorid(String authorid) {
			this.authorid = authorid;
		}

		public String getDateline() {
			return dateline;
		}

		public void setDateline(String dateline) {
			this.dateline = dateline;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}


		@Override
		public String toString() {
			return "QuestionInfo [author=" + author + ", authorid=" + authorid
					+ ", dateline=" + dateline + ", message=" + message
					+ ", comment=" + comment + ", avatar=" + avatar + "]";
		}
	}

	/**
	 * There is no no-argument constructor, so every instance must be built through the
	 * five-argument constructor below.
	 */
	public static class QuestionReplyInfo {
		private String dp_author; // 回复人
		private String dp_authorid; // 回复人ID
		private String dp_dateline; // 发表/回复时间
		private String dp_comment; // 回复内容
		private String dp_avatar; // 头像
		/**
		 * dp_type, dp_duration and dp_voice_addr are not taken by the constructor. They start as
		 * 0, 0 and null and change only when their setters run.
		 */
		private int dp_type;
		private int dp_duration;
		private String dp_voice_addr;

		/**
		 * The parameter order differs from the field order: avatar comes first, then author,
		 * comment and dateline, with the author id last. For example, new QuestionReplyInfo(a, b,
		 * c, d, e) stores a as dp_avatar and e as dp_authorid. All five parameters are Strings, so
		 * swapped arguments still compile but land in the wrong fields.
		 */
		public QuestionReplyInfo(String dp_avatar, String dp_author, String dp_comment, String dp_dateline,
				String dp_authorid) {
			this.dp_author = dp_author;
			this.dp_authorid = dp_authorid;
			this.dp_dateline = dp_dateline;
			this.dp_comment = dp_comment;
			this.dp_avatar = dp_avatar;
		}


		public String getDp_author() {
			return dp_author;
		}

		public void setDp_author(String dp_author) {
			this.dp_author = dp_author;
		}

		public String getDp_authorid() {
			return dp_authorid;
		}

		public void setDp_authorid(String dp_authorid) {
			this.dp_authorid = dp_authorid;
		}

		public String getDp_dateline() {
			return dp_dateline;
		}

		public void setDp_dateline(String dp_dateline) {
			this.dp_dateline = dp_dateline;
		}

		public String getDp_comment() {
			return dp_comment;
		}

		public void setDp_comment(String dp_comment) {
			this.dp_comment = dp_comment;
		}

		public String getDp_avatar() {
			return dp_avatar;
		}

		public void setDp_avatar(String dp_avatar) {
			this.dp_avatar = dp_avatar;
		}

		public int getDp_type() {
			return dp_type;
		}

		public void setDp_type(int dp_type) {
			this.dp_type = dp_type;
		}

		public int getDp_duration() {
			return dp_duration;
		}

		public void setDp_duration(int dp_duration) {
			this.dp_duration = dp_duration;
		}

		public String getDp_voice_addr() {
			return dp_voice_addr;
		}

		public void setDp_voice_addr(String dp_voice_addr) {
			this.dp_voice_addr = dp_voice_addr;
		}

		/**
		 * Prints all eight fields, including the three that the constructor leaves at their
		 * defaults.
		 */
		@Override
		public String toString() {
			return "QuestionReplyInfo [dp_author=" + dp_author
					+ ", dp_authorid=" + dp_authorid + ", dp_dateline="
					+ dp_dateline + ", dp_comment=" + dp_comment
					+ ", dp_avatar=" + dp_avatar + ", dp_type=" + dp_type
					+ ", dp_duration=" + dp_duration + ", dp_voice_addr="
					+ dp_voice_addr + "]";
		}
	}

}
