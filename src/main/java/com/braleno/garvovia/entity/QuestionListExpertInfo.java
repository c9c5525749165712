/*
 * A read-only expert block whose fields are all strings, including isExpert and unansweredNum, so
 * any yes/no or count check must compare or parse the text.
 */
package com.braleno.garvovia.entity;

/**
 * The expert info block of the question list responses (expertinfo).
 */
public class QuestionListExpertInfo {
    private String isExpert;
    private String unansweredNum;
    private String url;
    private String fid;
    private String eid;

    public String getIsExpert() {
        return isExpert;
    }

    public String getUnansweredNum() {
        return unansweredNum;
    }

    public String getUrl() {
        return url;
    }

    public String getFid() {
        return fid;
    }

    public String getEid() {
        return eid;
    }
}
