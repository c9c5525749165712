/*
 * Holds the values for one school page: a collect flag, two address strings, a school id, and a
 * share title, description and image. All fields are private, and their plain getters and setters
 * store and return values unchanged.
 */
package com.braleno.garvovia.entity;

public class SchoolSecondEditionInfo {

	/**
	 * An int flag with no range check. It is 0 until set.
	 */
	private int isCollect;// 是否收藏
	private String webView;// 地址栏
	private String registrationUrl;// 报名信息页接口
	private int eduId;// 学校id
	private String shareTitle;//分享标题
	private String shareDes;//分享描述
	private String shareImage;//分享图片
	
	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public String getWebView() {
		return webView;
	}

	public void setWebView(String webView) {
		this.webView = webView;
	}

	public String getRegistrationUrl() {
		return registrationUrl;
	}

	public void setRegistrationUrl(String registrationUrl) {
		this.registrationUrl = registrationUrl;
	}

	public int getEduId() {
		return eduId;
	}

	public void setEduId(int eduId) {
		this.eduId = eduId;
	}
	
	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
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

	/**
	 * Wraps each string field in single quotes, so a null value prints as 'null', while the two
	 * ints print without quotes.
	 */
	@Override
	public String toString() {
		return "SchoolSecondEditionInfo{" +
				"isCollect=" + isCollect +
				", webView='" + webView + '\'' +
				", registrationUrl='" + registrationUrl + '\'' +
				", eduId=" + eduId +
				", shareTitle='" + shareTitle + '\'' +
				", shareDes='" + shareDes + '\'' +
				", shareImage='" + shareImage + '\'' +
				'}';
	}
}
