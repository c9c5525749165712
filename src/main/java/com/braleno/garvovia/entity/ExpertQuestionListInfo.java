/*
 * Wraps an expert question-list response: status, msg, an ErrorModel for failure and a
 * SuccessResponse payload. The payload pairs asklist, a list of ExpertQuestionInfo, with
 * expertinfo, a QuestionListExpertInfo, and both are stored and returned without null checks.
 * toString nests the payload's own text.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 专家下面问答列表
 */

public class ExpertQuestionListInfo {

    public ErrorModel error_response;
    private String msg;
    private int status;
    private SuccessResponse success_response;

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

    public SuccessResponse getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(SuccessResponse success_response) {
        this.success_response = success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    public void setError_response(ErrorModel error_response) {
        this.error_response = error_response;
    }

    @Override
    public String toString() {
        return "ExpertQuestionListInfo{" +
                "msg='" + msg + '\'' +
                ", status=" + status +
                ", success_response=" + success_response +
                ", error_response=" + error_response +
                '}';
    }

    /**
     * Static nested class, so it can be created without an enclosing ExpertQuestionListInfo,
     * unlike the inner payload classes in the other response types here.
     */
    public static class SuccessResponse {

        /**
         * The getter returns this list itself, so adding or removing entries through it changes
         * the payload.
         */
        private ArrayList<ExpertQuestionInfo> asklist;
        private QuestionListExpertInfo expertinfo;


        public ArrayList<ExpertQuestionInfo> getAsklist() {
            return asklist;
        }

        public void setAsklist(ArrayList<ExpertQuestionInfo> asklist) {
            this.asklist = asklist;
        }

        public QuestionListExpertInfo getExpertinfo() {
            return expertinfo;
        }

        public void setExpertinfo(QuestionListExpertInfo expertinfo) {
            this.expertinfo = expertinfo;
        }

        @Override
        public String toString() {
            return "ThreadModel [asklist=" + asklist + ", expertinfo=" + expertinfo + "]";
        }


    }
}
