/*
 * Wraps an activity response: status and msg, an ErrorModel for failure, and a CampaignAllInfo
 * payload holding two lists, activity entries of CampaignInfo and carousel entries of LunBoInfo.
 * All accessors store and return references unchanged, with no null checks, so either list may be
 * null until set. toString nests the payload's toString.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * 活动信息类
 */
public class CampaignAllInfos {

    public ErrorModel error_response;
    private String msg;
    private int status;
    private CampaignAllInfo success_response;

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

    public CampaignAllInfo getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(CampaignAllInfo success_response) {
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
        return "CampaignAllInfos{" +
                "msg='" + msg + '\'' +
                ", status=" + status +
                ", success_response=" + success_response +
                ", error_response=" + error_response +
                '}';
    }

    /**
     * Inner, non-static class: Java source must create it through an enclosing CampaignAllInfos,
     * as in outer.new CampaignAllInfo().
     */
    public class CampaignAllInfo {

        private List<CampaignInfo> activity;
        /**
         * Returned as the stored list, so callers that add to it change this object's data.
         */
        private List<LunBoInfo> carousel;

        public List<CampaignInfo> getActivity() {
            return activity;
        }

        public void setActivity(List<CampaignInfo> activity) {
            this.activity = activity;
        }

        public List<LunBoInfo> getCarousel() {
            return carousel;
        }

        public void setCarousel(List<LunBoInfo> carousel) {
            this.carousel = carousel;
        }

        @Override
        public String toString() {
            return "CampaignAllInfo{" +
                    "activity=" + activity +
                    ", carousel=" + carousel +
                    '}';
        }
    }
}
