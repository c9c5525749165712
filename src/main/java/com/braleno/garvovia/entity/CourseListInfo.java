/*
 * Holds a course page: purchase and comment flags, the lesson list, share data and several display
 * texts. Nested static classes describe a lesson and the share data. Only isComment and a lesson's
 * video_addr have setters, so these are the values code may change after parsing.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * success_response of the course list request: the lessons (vod_list) and the course page texts.
 */
public class CourseListInfo {
    /**
     * Int flags copied from the reply; this class attaches no meaning to their values.
     */
    private int isBuy;
    private int isComment;
    private List<CourseInfo> vod_list;
    private ShareInfo shareInfo;
    private String course_harvest_title;
    private String course_harvest_tag;
    private String course_harvest_content;
    private String contact_title;
    private String contact_content;

    public CourseListInfo() {
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getIsComment() {
        return isComment;
    }

    /**
     * Writable so code can change the comment flag locally, for example once a comment has been
     * posted.
     */
    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }

    public List<CourseInfo> getVod_list() {
        return vod_list;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public String getCourse_harvest_title() {
        return course_harvest_title;
    }

    public String getCourse_harvest_tag() {
        return course_harvest_tag;
    }

    public String getCourse_harvest_content() {
        return course_harvest_content;
    }

    public String getContact_title() {
        return contact_title;
    }

    public String getContact_content() {
        return contact_content;
    }

    /**
     * One lesson of the course.
     */
    public static class CourseInfo {
        /**
         * A lesson holds its id, title, video address, an entry flag and an audition time, with
         * the flag and time kept as ints.
         */
        private String vod_id;
        private String title;
        private String video_addr;
        private int canEnter;
        private int audition_time;

        public String getVod_id() {
            return vod_id;
        }

        public String getTitle() {
            return title;
        }

        public String getVideo_addr() {
            return video_addr;
        }

        /**
         * The only writable lesson field, so code can replace the address after parsing.
         */
        public void setVideo_addr(String video_addr) {
            this.video_addr = video_addr;
        }

        public int getCanEnter() {
            return canEnter;
        }

        public int getAudition_time() {
            return audition_time;
        }
    }

    /**
     * Share data kept as four strings; images is one string, not a list.
     */
    public static class ShareInfo {
        private String title;
        private String content;
        private String images;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImages() {
            return images;
        }

        public String getUrl() {
            return url;
        }
    }
}
