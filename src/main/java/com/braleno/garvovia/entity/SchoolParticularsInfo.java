/*
 * Holds the detail of one school: its name, ids, images, follow data and a list of posts, all as
 * private fields behind plain getters and setters. Nothing is validated or copied. Ids and counts
 * are ints that default to 0, while text fields and the post list are null until set. toString
 * prints every field except founderuid, and prints each post through the list's own toString.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

public class SchoolParticularsInfo
{
	private String name;      // 学校名称

	/**
	 * Kept as a string while follow_num is an int, so the two counts need different handling at
	 * the caller.
	 */
	private String threads; // 帖子数量
	/**
	 * A string here, while school_id and expert_id are ints.
	 */
	private String founderuid;

	private int school_id;    // 学校ID
	private int expert_id;

	private String icon;
	private String cover;
	/**
	 * 当前登录用户与此学校的关系
	 */
	private int follow_status;
	/**
	 * 学校的最新话题列表
	 */
	private ArrayList<PostsList> thread_list;
	private String des;
	private int follow_num;      // 关注数
	private String edu_level;  // 学校等级

	/**
	 * An int that defaults to 0 and changes only through setVersion.
	 */
	private int version;

	public String getFounderuid()
	{
		return founderuid;
	}

	public void setFounderuid(String founderuid)
	{
		this.founderuid = founderuid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getThreads()
	{
		return threads;
	}

	public void setThreads(String threads)
	{
		this.threads = threads;
	}

	public int getSchool_id()
	{
		return school_id;
	}

	public void setSchool_id(int school_id)
	{
		this.school_id = school_id;
	}

	public int getExpert_id()
	{
		return expert_id;
	}

	public void setExpert_id(int expert_id)
	{
		this.expert_id = expert_id;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getCover()
	{
		return cover;
	}

	public void setCover(String cover)
	{
		this.cover = cover;
	}

	public int getFollow_status()
	{
		return follow_status;
	}

	public void setFollow_status(int follow_status)
	{
		this.follow_status = follow_status;
	}

	/**
	 * Returns the list itself, not a copy. It is null until setThread_list runs.
	 */
	public ArrayList<PostsList> getThread_list()
	{
		return thread_list;
	}

	public void setThread_list(
			ArrayList<PostsList> thread_list)
	{
		this.thread_list = thread_list;
	}

	public String getDes()
	{
		return des;
	}

	public void setDes(String des)
	{
		this.des = des;
	}

	public int getFollow_num()
	{
		return follow_num;
	}

	public void setFollow_num(int follow_num)
	{
		this.follow_num = follow_num;
	}

	public String getEdu_level()
	{
		return edu_level;
	}

	public void setEdu_level(String edu_level)
	{
		this.edu_level = edu_level;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	@Override
	public String toString()
	{
		return "SchoolParticularsInfo [name=" + name
				+ ", threads=" + threads + ", school_id="
				+ school_id + ", expert_id=" + expert_id
				+ ", icon=" + icon + ", cover=" + cover
				+ ", follow_status=" + follow_status
				+ ", thread_list=" + thread_list
				+ ", des=" + des + ", follow_num="
				+ follow_num + ", edu_level=" + edu_level
				+ ", version=" + version + "]";
	}

}
