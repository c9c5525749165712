/*
 * Holds the school basic info reply: message, int status, an error model and a BasicInfo payload.
 * That payload carries two lists, one of school names and one of school content. BasicInfo is an
 * inner class, so each instance belongs to an enclosing SchoolBasicInfo. The getters hand back the
 * stored lists themselves, so changes made through them show up in the holder.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

public class SchoolBasicInfo {
	private String msg;//网络消息
	private int status;//网络状态码
	private BasicInfo success_response;//正确的数据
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
	public BasicInfo getSuccess_response() {
		return success_response;
	}
	public void setSuccess_response(BasicInfo success_response) {
		this.success_response = success_response;
	}
	public ErrorModel getError_response() {
		return error_response;
	}
	public void setError_response(ErrorModel error_response) {
		this.error_response = error_response;
	}	
	
	
	/**
	 * Printed under the label NewsInfo; the payload prints through BasicInfo's toString.
	 */
	@Override
	public String toString() {
		return "NewsInfo [msg=" + msg + ", status=" + status
				+ ", success_response=" + success_response + ", error_response="
				+ error_response + "]";
	}


	/**
	 * Not static, so creating one in code needs an outer instance, as in outer.new BasicInfo().
	 */
	public class BasicInfo{

		/**
		 * Null until set, so check before iterating.
		 */
		private ArrayList<BasicInfoSchoolName> sch_cbase;
		private ArrayList<BasicInfoSchoolContent> schoolinfo;
		
		
		public ArrayList<BasicInfoSchoolName> getSch_cbase() {
			return sch_cbase;
		}
		public void setSch_cbase(ArrayList<BasicInfoSchoolName> sch_cbase) {
			this.sch_cbase = sch_cbase;
		}
		public ArrayList<BasicInfoSchoolContent> getSchoolinfo() {
			return schoolinfo;
		}
		public void setSchoolinfo(ArrayList<BasicInfoSchoolContent> schoolinfo) {
			this.schoolinfo = schoolinfo;
		}		
		
		@Override
		public String toString() {
			return "BasicInfo [sch_cbase=" + sch_cbase
					+ ", schoolinfo=" + schoolinfo + "]";
		}
	}

}
