/*
 * Wraps a message list response: msg, a boxed Integer status and a list of Success_response
 * entries, each holding fusername, message, pmid, authorid, plid, fuid, dateline, isnew and avatar
 * as strings. It has no error_response field and no toString, so logging an instance prints only
 * the default class-and-hash text.
 */
package com.braleno.garvovia.entity;

import java.util.List;

public class InteriorNewsInfo {
	private String msg;
	/**
	 * Boxed Integer, so it can be null; unboxing it into an int, as in int s = getStatus(), throws
	 * NullPointerException when unset.
	 */
	private Integer status;
	private List<Success_response> success_response;
	public List<Success_response> getSuccess_response() {
		return success_response;
	}

	public void setSuccess_response(List<Success_response> success_response) {
		this.success_response = success_response;
	}

	public void setStatus(Integer status){
		this.status = status;
	}
	public Integer getStatus(){
		return this.status;
	}
	public void setMsg(String msg){
		this.msg = msg;
	}
	public String getMsg(){
		return this.msg;
	}


	/**
	 * Static nested class, so it can be created without an enclosing InteriorNewsInfo.
	 */
	public static class Success_response {
		private String fusername;
		private String message;
		private String pmid;
		private String authorid;
		private String plid;
		private String fuid;
		/**
		 * dateline is held as text and must be parsed before use as a number or time.
		 */
		private String dateline;
		private String isnew;
		private String avatar;
		public void setFusername(String fusername){
			this.fusername = fusername;
		}
		public String getFusername(){
			return this.fusername;
		}
		public void setMessage(String message){
			this.message = message;
		}
		public String getMessage(){
			return this.message;
		}
		public void setPmid(String pmid){
			this.pmid = pmid;
		}
		public String getPmid(){
			return this.pmid;
		}
		public void setAuthorid(String authorid){
			this.authorid = authorid;
		}
		public String getAuthorid(){
			return this.authorid;
		}
		public void setPlid(String plid){
			this.plid = plid;
		}
		public String getPlid(){
			return this.plid;
		}
		public void setFuid(String fuid){
			this.fuid = fuid;
		}
		public String getFuid(){
			return this.fuid;
		}
		public void setDateline(String dateline){
			this.dateline = dateline;
		}
		public String getDateline(){
			return this.dateline;
		}
		public void setIsnew(String isnew){
			this.isnew = isnew;
		}
		public String getIsnew(){
			return this.isnew;
		}
		public void setAvatar(String avatar){
			this.avatar = avatar;
		}
		public String getAvatar(){
			return this.avatar;
		}
	}
}
