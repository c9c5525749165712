/*
 * Holds the aggregated details of one school: identifiers, name, images, description, follow state
 * and count, education level, version and a list of posts. It is a plain getter and setter holder
 * with no reply status or error. Every value is stored exactly as passed in.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 学校详情信息汇总
 */
public class SchoolParticularsInfos {

	/**
	 * Kept as a String, unlike the int school and expert ids, and left out of toString.
	 */
	private String founderuid;
	private String name;
	/**
	 * A String count, so arithmetic on it needs parsing first; follow_num, by contrast, is an int.
	 */
	private String threads;//校圈帖子数
	private int school_id;//学校id
	private int expert_id;//专家id
	private String icon;//头像
	private String cover;//封面
	/**
	 * An int flag that reads 0 when never set, so an unset value cannot be told apart from a 0
	 * passed in.
	 */
	private int follow_status;//是否关注
	/**
	 * Null until set; getThread_list returns this same list, so caller edits change it here.
	 */
	private ArrayList<PostsList> thread_list;//帖子列表
	private String des;//描述
	private int follow_num;//关注人数
	private String edu_level;//教育级别
	/**
	 * Reads 0 when never set.
	 */
	private int version;//版本号
	
	public String getFounderuid() {
		return founderuid;
	}
	public void setFounderuid(String founderuid) {
		this.founderuid = founderuid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getThreads() {
		return threads;
	}
	public void setThreads(String threads) {
		this.threads = threads;
	}
	public int getSchool_id() {
		return school_id;
	}
	public void setSchool_id(int school_id) {
		this.school_id = school_id;
	}
	public int getExpert_id() {
		return expert_id;
	}
	public void setExpert_id(int expert_id) {
		this.expert_id = expert_id;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public int getFollow_status() {
		return follow_status;
	}
	public void setFollow_status(int follow_status) {
		this.follow_status = follow_status;
	}
	public ArrayList<PostsList> getThread_list() {
		return thread_list;
	}
	public void setThread_list(ArrayList<PostsList> thread_list) {
		this.thread_list = thread_list;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public int getFollow_num() {
		return follow_num;
	}
	public void setFollow_num(int follow_num) {
		this.follow_num = follow_num;
	}
	public String getEdu_level() {
		return edu_level;
	}
	public void setEdu_level(String edu_level) {
		this.edu_level = edu_level;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	/**
	 * Prints every field except founderuid, so that id never appears in text built by this method.
	 */
	@Override
	public String toString() {
		return "SchoolParticularsInfos [name=" + name + ", threads="
				+ threads + ", school_id=" + school_id + ", expert_id="
				+ expert_id + ", icon=" + icon + ", cover=" + cover
				+ ", follow_status=" + follow_status + ", thread_list="
				+ thread_list + ", des=" + des + ", follow_num=" + follow_num
				+ ", edu_level=" + edu_level + ", version=" + version + "]";
	}
	
	
}
