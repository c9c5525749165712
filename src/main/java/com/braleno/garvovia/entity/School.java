/*
 * Describes one school as a mutable, Serializable value, with ids, counts and flags held as ints
 * or strings. Each of the three constructors fills a different subset of fields and leaves the
 * rest at null, 0 or false. Everything else is set later through setters that do no checks. The
 * description text is reached through two accessor pairs that share one field, and toString prints
 * every field.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;

/**
 * 封装学校
 */
public class School implements Serializable
{
    private int follow_status;
    // 学校ID
    private int schoolId;
    /**
     * Kept as a string, not a number, so counting or sorting by it needs conversion at the caller.
     */
    private String threads; // 帖子数量
    // 学校名称
    private String schoolName;
    private String area;
    private int isaddpk;
    private int school_season;

    private String icon;
    /**
     * Accessed as isCompared() and setCompared(), not getIsCompared. All three constructors leave
     * it at its initial false.
     */
    private boolean isCompared = false;// 控制是否选中状态的属性，默认为false，未选中
    private int follow_num;

    private String des;
    /**
     * version and edition are two separate ints, and nothing in this class ties one to the other.
     */
    private int version;
    private int edition;// 当前版本

    public School(){}

    /**
     * Sets only the name and icon. schoolId and school_season stay 0, and every other field keeps
     * its default.
     */
    public School(String schoolName, String icon)
    {
        this.schoolName = schoolName;
        this.icon = icon;
    }

    // 学校名称,学校id,学校类型
    public School(int schoolId, String schoolName, int school_season)
    {
        // After this constructor, icon, des and the remaining fields stay null or 0.
        this.schoolName = schoolName;
        this.schoolId = schoolId;
        this.school_season = school_season;
    }

    public int getFollow_status()
    {
        return follow_status;
    }

    public void setFollow_status(int follow_status)
    {
        this.follow_status = follow_status;
    }

    public int getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(int schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getThreads()
    {
        return threads;
    }

    public void setThreads(String threads)
    {
        this.threads = threads;
    }

    public String getSchoolName()
    {
        return schoolName;
    }

    public void setSchoolName(String schoolName)
    {
        this.schoolName = schoolName;
    }

    public int getIsaddpk()
    {
        return isaddpk;
    }

    public void setIsaddpk(int isaddpk)
    {
        this.isaddpk = isaddpk;
    }

    public int getSchool_season()
    {
        return school_season;
    }

    public void setSchool_season(int school_season)
    {
        this.school_season = school_season;
    }

    public boolean isCompared()
    {
        return isCompared;
    }

    public void setCompared(boolean compared)
    {
        this.isCompared = compared;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public int getFollow_num()
    {
        return follow_num;
    }

    public void setFollow_num(int follow_num)
    {
        this.follow_num = follow_num;
    }

    /**
     * getDescription and getDes both read the single des field, and setDescription and setDes both
     * write it, so a value set through either pair is seen by both. For example, setDes(x)
     * followed by getDescription() returns x.
     */
    public String getDescription()
    {
        return des;
    }

    public void setDescription(String des)
    {
        this.des = des;
    }

    public String getDes()
    {
        return des;
    }

    public void setDes(String des)
    {
        this.des = des;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public String getArea()
    {
        return area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public int getEdition()
    {
        return edition;
    }

    public void setEdition(int edition)
    {
        this.edition = edition;
    }

    @Override
    public String toString()
    {
        return "School{" +
                "follow_status=" + follow_status +
                ", schoolId=" + schoolId +
                ", threads='" + threads + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", area='" + area + '\'' +
                ", isaddpk=" + isaddpk +
                ", school_season=" + school_season +
                ", icon='" + icon + '\'' +
                ", isCompared=" + isCompared +
                ", follow_num=" + follow_num +
                ", des='" + des + '\'' +
                ", version=" + version +
                ", edition=" + edition +
                '}';
    }
}
