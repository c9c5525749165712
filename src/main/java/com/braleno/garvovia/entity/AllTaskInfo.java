/*
 * Holds a task-list response: a status code and message, an ErrorModel for the failure case, and a
 * success_response payload with water_num, isget and a list of TaskInfo. Every field is a plain
 * value set and read through accessors with no checks, so any of them may be null or zero until
 * set. toString joins all four top-level fields and nests the payload's own toString.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * 所有任务的信息类
 */
public class AllTaskInfo {

    public ErrorModel error_response;
    private String msg;
    private int status;
    private success_response success_response;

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

    public success_response getSuccess_response() {
        return success_response;
    }

    public void setSuccess_response(success_response success_response) {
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
        return "AllTaskInfo{" +
                "msg='" + msg + '\'' +
                ", status=" + status +
                ", success_response=" + success_response +
                ", error_response=" + error_response +
                '}';
    }

    /**
     * Inner, non-static class: in Java source an instance can only be created through an enclosing
     * AllTaskInfo, as in outer.new success_response().
     */
    public class success_response {

        /**
         * water_num and isget are kept as text, so callers must parse them or compare them as
         * strings.
         */
        private String water_num;
        private String isget;
        /**
         * The getter returns this stored list itself, so adding to it changes the payload;
         * toString prints it through each TaskInfo's toString.
         */
        private ArrayList<TaskInfo> task_list;

        public String getWater_num() {
            return water_num;
        }

        public void setWater_num(String water_num) {
            this.water_num = water_num;
        }

        public String getIsget() {
            return isget;
        }

        public void setIsget(String isget) {
            this.isget = isget;
        }

        public ArrayList<TaskInfo> getTask_list() {
            return task_list;
        }

        public void setTask_list(ArrayList<TaskInfo> task_list) {
            this.task_list = task_list;
        }

        @Override
        public String toString() {
            return "success_response{" +
                    "water_num='" + water_num + '\'' +
                    ", isget='" + isget + '\'' +
                    ", task_list=" + task_list +
                    '}';
        }
    }


}
