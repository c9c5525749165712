/*
 * Wraps a news response as an int status plus a success part holding news and ad lists and an
 * ErrorModel error part.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * Response of the home news request: the news list and the ads.
 */
public class NewsInfo {
    private int status;
    private Success_response success_response;
    private ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public Success_response getSuccess_response() {
        return success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    /**
     * It is static nested, so it can be instantiated without an enclosing NewsInfo instance.
     */
    public static class Success_response {
        private ArrayList<NewsInfos> news;
        private ArrayList<LunBoInfo> ads;

        public ArrayList<NewsInfos> getNews() {
            return news;
        }

        public ArrayList<LunBoInfo> getAds() {
            return ads;
        }
    }
}
