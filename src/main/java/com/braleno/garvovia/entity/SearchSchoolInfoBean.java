/*
 * Holds one school entry with the same kind of fields as School, but with only the default
 * constructor, so every value arrives through a setter. Ints default to 0 and strings to null, and
 * nothing is checked or converted. toString prints every field and wraps the strings in single
 * quotes.
 */
package com.braleno.garvovia.entity;

public class SearchSchoolInfoBean {
    /**
     * schoolId : 12067
     * schoolName : ceshi1
     * threads : 35355
     * follow_status : 1
     * des : ceshi1ceshi1ceshi1
     * area :
     * follow_num : 0
     */

    private int schoolId;
    private String schoolName;
    /**
     * Not listed in the sample block above. It stays null until set.
     */
    private String icon;
    /**
     * Kept as a string, so code that sums or compares these counts must parse it and handle null.
     */
    private String threads;
    /**
     * An int with no fixed set of values enforced here, so any number is stored.
     */
    private int follow_status;
    private String des;
    private String area;
    private int follow_num;
    /**
     * Also missing from the sample block above. Like the other ints, it is 0 until setEdition
     * runs.
     */
    private int edition;

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getThreads() {
        return threads;
    }

    public void setThreads(String threads) {
        this.threads = threads;
    }

    public int getFollow_status() {
        return follow_status;
    }

    public void setFollow_status(int follow_status) {
        this.follow_status = follow_status;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public void setFollow_num(int follow_num) {
        this.follow_num = follow_num;
    }

    public int getEdition() {
        return edition;
    }

    public void setEdition(int edition) {
        this.edition = edition;
    }

    @Override
    public String toString() {
        return "SearchSchoolInfoBean{" +
                "schoolId=" + schoolId +
                ", schoolName='" + schoolName + '\'' +
                ", icon='" + icon + '\'' +
                ", threads='" + threads + '\'' +
                ", follow_status=" + follow_status +
                ", des='" + des + '\'' +
                ", area='" + area + '\'' +
                ", follow_num=" + follow_num +
                ", edition=" + edition +
                '}';
    }
}
