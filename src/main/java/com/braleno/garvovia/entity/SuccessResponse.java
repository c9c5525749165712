/*
 * Holds the fields of a successful server reply as plain strings, with no checks or conversion.
 * Most fields are public and also have getters and setters, so code can reach them either way. pid
 * and msg are private and can only be reached through their accessors. Numeric-looking and
 * flag-looking values such as total_num and isfavorite are kept as text.
 */
package com.braleno.garvovia.entity;

public class SuccessResponse {
	public String url;
	/**
	 * Kept apart from url: setting one never changes the other, so a reply can fill either, both
	 * or neither.
	 */
	public String url_https;// https address

	public String fid;
	public String shareDes;
	public String shareImage;
	public String shareurl;
	public String title;
	/**
	 * Kept as a String rather than a boolean, so callers must compare its text themselves.
	 */
	public String isfavorite;
	public String tid;

	/**
	 * Kept as text, so a caller that needs a count must parse it, and parsing fails on null or
	 * non-numeric text.
	 */
	public String total_num;
	public String rep_thread_prompt;
	public String site_pm;
	public String sys_msg;
	
	private String pid;
	private String msg;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getShareDes() {
		return shareDes;
	}

	public void setShareDes(String shareDes) {
		this.shareDes = shareDes;
	}

	public String getShareImage() {
		return shareImage;
	}

	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(String isfavorite) {
		this.isfavorite = isfavorite;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getRep_thread_prompt() {
		return rep_thread_prompt;
	}

	public void setRep_thread_prompt(String rep_thread_prompt) {
		this.rep_thread_prompt = rep_thread_prompt;
	}

	public String getSite_pm() {
		return site_pm;
	}

	public void setSite_pm(String site_pm) {
		this.site_pm = site_pm;
	}

	public String getSys_msg() {
		return sys_msg;
	}

	public void setSys_msg(String sys_msg) {
		this.sys_msg = sys_msg;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUrl_https() {
		return url_https;
	}

	public void setUrl_https(String url_https) {
		this.url_https = url_https;
	}

	@Override
	public String toString() {
		// Leaves out shareDes, shareImage, shareurl, title and isfavorite, so logged output does
		// not show those values.
		return "SuccessResponse [url=" + url + ", url_https=" + url_https
				+ ", tid=" + tid + ", fid=" + fid + ", total_num=" + total_num
				+ ", rep_thread_prompt=" + rep_thread_prompt + ", site_pm="
				+ site_pm + ", sys_msg=" + sys_msg + ", pid=" + pid + ", msg="
				+ msg + "]";
	}

}
