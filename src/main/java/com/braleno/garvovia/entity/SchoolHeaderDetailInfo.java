/*
 * Holds the header values for one school page as private fields with plain getters and setters and
 * no checks, so values come back exactly as stored. The two counts are strings, while the collect
 * flag and the school id are ints that stay 0 if never set.
 */
package com.braleno.garvovia.entity;

public class SchoolHeaderDetailInfo {
	private String schoolName;// 学校名
	private String funsNum;// 粉丝数
	private String mainNum;// 关注数
	/**
	 * An int, not a boolean, so callers compare it to a number. Any value is accepted.
	 */
	private int isCollect;// 是否关注
	private String baclImg;// 背景图
	private int eduId;// 学校id
	private String registrationUrl;// 报名信息页接口
	private String schoolInfoUrl;// 学校信息页接口

	public String getBaclImg() {
		return baclImg;
	}

	public void setBaclImg(String baclImg) {
		this.baclImg = baclImg;
	}

	public String getRegistrationUrl() {
		return registrationUrl;
	}

	public void setRegistrationUrl(String registrationUrl) {
		this.registrationUrl = registrationUrl;
	}

	public String getSchoolInfoUrl() {
		return schoolInfoUrl;
	}

	public void setSchoolInfoUrl(String schoolInfoUrl) {
		this.schoolInfoUrl = schoolInfoUrl;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public String getFunsNum() {
		return funsNum;
	}

	public void setFunsNum(String funsNum) {
		this.funsNum = funsNum;
	}

	public String getMainNum() {
		return mainNum;
	}

	public void setMainNum(String mainNum) {
		this.mainNum = mainNum;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getEduId() {
		return eduId;
	}

	public void setEduId(int eduId) {
		this.eduId = eduId;
	}

}
