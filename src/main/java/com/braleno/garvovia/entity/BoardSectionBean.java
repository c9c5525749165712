/*
 * Describes one board section entry with its fid, bd_name and an isSelect flag, matching the
 * sample values in the field comment; toString prints all three.
 */
package com.braleno.garvovia.entity;

/**
 * 随心拍板块实体类
 */
public class BoardSectionBean {

    /**
     * fid : 65
     * bd_name : 默认圈子
     * isSelect : 1
     */

    private String fid;
    private String bd_name;
    /**
     * isSelect is an int that stays 0 until set; the sample shows the value 1.
     */
    private int isSelect;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getBd_name() {
        return bd_name;
    }

    public void setBd_name(String bd_name) {
        this.bd_name = bd_name;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    @Override
    public String toString() {
        return "BoardSectionBean{" +
                "fid='" + fid + '\'' +
                ", bd_name='" + bd_name + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
