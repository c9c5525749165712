/*
 * Wraps the board list response: a status, an ErrorModel for failures, and a Success_response
 * whose boards list holds the Boards. A Boards entry is either a single board keyed by fid or an
 * activity board spanning a list of fids. It also carries a string isSelect mark and an activity
 * flag that only setActivity changes.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the board list request: status, success_response.boards, error_response.
 */
public class Item {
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

    public static class Success_response {
        private List<Boards> boards;

        public List<Boards> getBoards() {
            return boards;
        }

        /**
         * A community board; the app also builds them itself (fid + name, or an activity board over
         * several fids).
         */
        public static class Boards {
            private String fid;
            private String bd_name;
            /**
             * Kept as a String, not a boolean. It stays null unless a three-argument constructor
             * or setIsSelect gives it a value.
             */
            private String isSelect;
            private ArrayList<String> fids;
            /**
             * No constructor sets it, so it starts false and only setActivity makes it true.
             */
            private boolean activity;

            public Boards() {
            }

            public Boards(String fid, String bd_name) {
                this.fid = fid;
                this.bd_name = bd_name;
            }

            public Boards(String fid, String bd_name, String isSelect) {
                this.fid = fid;
                this.bd_name = bd_name;
                this.isSelect = isSelect;
            }

            /**
             * Leaves fid null, so code handling such a board reads getFids instead. The list is
             * kept by reference, not copied.
             */
            public Boards(ArrayList<String> fids, String bd_name, String isSelect) {
                this.fids = fids;
                this.bd_name = bd_name;
                this.isSelect = isSelect;
            }

            public String getFid() {
                return fid;
            }

            public void setFid(String fid) {
                this.fid = fid;
            }

            public String getBd_name() {
                return bd_name;
            }

            public String getIsSelect() {
                return isSelect;
            }

            public void setIsSelect(String isSelect) {
                this.isSelect = isSelect;
            }

            public ArrayList<String> getFids() {
                return fids;
            }

            public boolean isActivity() {
                return activity;
            }

            public void setActivity(boolean activity) {
                this.activity = activity;
            }
        }
    }
}
