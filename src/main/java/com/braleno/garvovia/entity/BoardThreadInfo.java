/*
 * Wraps a topic-list response: status, msg, an ErrorModel for failure and a list of BoardThread
 * entries, matching the shapes in the sample above. Each BoardThread carries classid, name and
 * fid, plus an isSelect int that is not in the sample and starts at 0. The wrapper's toString
 * prints the list through each entry's toString.
 */
package com.braleno.garvovia.entity;

import java.util.List;

/**
 * 话题列表的信息类
 */
public class BoardThreadInfo {

    /**
     * status : 1
     * success_response : [{"classid":"1","name":"话题1","fid":"47"},{"classid":"2","name":"话题2","fid":"47"},{"classid":"3","name":"话题3","fid":"47"},{"classid":"4","name":"话题4","fid":"47"}]
     * msg : Details access is successful！
     * error_response : {"msg":"Failed to get details","attachment":""}
     */
    public ErrorModel error_response;
    private int status;
    /**
     * May be null or empty; the getter returns the stored list itself, so changes made through it
     * affect this object.
     */
    private List<BoardThread> success_response;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<BoardThread> getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(List<BoardThread> success_response) {
        this.success_response = success_response;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ErrorModel getError_response() {
        return error_response;
    }

    public void setError_response(ErrorModel error_response) {
        this.error_response = error_response;
    }

    @Override
    public String toString() {
        return "BoardThreadInfo [status=" + status + ", success_response=" + success_response + ", msg=" + msg
                + ", error_response=" + error_response + "]";
    }

    /**
     * Inner, non-static class, so in Java source an instance needs an enclosing BoardThreadInfo.
     */
    public class BoardThread {
        /**
         * classid : 1
         * name : 话题1
         * fid : 47
         */

        private String classid;
        private String name;
        private String fid;
        /**
         * Defaults to 0 and is left out of toString, so logged entries do not show it.
         */
        private int isSelect = 0;

        public int getIsSelect() {
            return isSelect;
        }

        public void setIsSelect(int isSelect) {
            this.isSelect = isSelect;
        }

        /**
         * getTypeid and setTypeid read and write classid; no accessor uses the name classid.
         */
        public String getTypeid() {
            return classid;
        }

        public void setTypeid(String classid) {
            this.classid = classid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        @Override
        public String toString() {
            return "BoardThread [classid=" + classid + ", name=" + name + ", fid=" + fid + "]";
        }
    }
}
