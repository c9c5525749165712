/*
 * Carries one isfollow value as a string, with the sample value no, and prints it in toString.
 */
package com.braleno.garvovia.entity;

/**
 * 收藏帖子的信息类
 */
public class CollectThreadInfo {

    /**
     * isfollow : no
     */

    private String isfollow;

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    @Override
    public String toString() {
        return "CollectThreadInfo{" +
                "isfollow='" + isfollow + '\'' +
                '}';
    }
}
