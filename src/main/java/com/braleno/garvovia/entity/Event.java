/*
 * Models the thread list response and, as nested types, two events about boards. A consumer checks
 * status, then reads either the list of Success_response threads or the ErrorModel in
 * error_response. InitFids carries the board ids to load with an activity flag. ItemListEvent
 * carries the Item.Success_response.Boards that came back with the same flag, so a receiver can
 * tell activity boards from ordinary ones.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the thread list request: status, a list of threads in success_response,
 * error_response. Also holds the EventBus events of the board list.
 */
public class Event {
    private int status;
    /**
     * Nothing here makes it non-null; a failed response can carry only error_response.
     */
    private List<Success_response> success_response;
    private ErrorModel error_response;

    public int getStatus() {
        return status;
    }

    public List<Success_response> getSuccess_response() {
        return success_response;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    /**
     * Every thread field is kept as a String, including replies and dateline, so numeric or time
     * use needs parsing by the caller.
     */
    public static class Success_response {
        private String tid;
        private String fid;
        private String authorid;
        private String title;
        private String author;
        private String avatar;
        private String dateline;
        private String replies;

        public String getTid() {
            return tid;
        }

        public String getFid() {
            return fid;
        }

        public String getAuthorid() {
            return authorid;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getDateline() {
            return dateline;
        }

        public String getReplies() {
            return replies;
        }
    }

    /**
     * Event: the fids of the boards to load, and whether they belong to the activity boards.
     */
    public static class InitFids {
        private ArrayList<String> fids;
        private boolean activity;

        public InitFids(ArrayList<String> fids, boolean activity) {
            // Stores the caller's list itself, not a copy, so later changes to that list show
            // through getFids.
            this.fids = fids;
            this.activity = activity;
        }

        public ArrayList<String> getFids() {
            return fids;
        }

        public boolean isActivity() {
            return activity;
        }
    }

    /**
     * Event: the board list was loaded.
     */
    public static class ItemListEvent {
        private List<Item.Success_response.Boards> items;
        private boolean activity;

        public ItemListEvent(List<Item.Success_response.Boards> items, boolean activity) {
            // Keeps the given list by reference as well.
            this.items = items;
            this.activity = activity;
        }

        public List<Item.Success_response.Boards> getItems() {
            return items;
        }

        public boolean isActivity() {
            return activity;
        }
    }
}
