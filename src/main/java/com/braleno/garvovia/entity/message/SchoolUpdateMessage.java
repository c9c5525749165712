/*
 * Immutable event: its single public final flag is fixed when the object is created.
 */
package com.braleno.garvovia.entity.message;

/***
 * 学校已切换，刷新学校页的列表
 */
public class SchoolUpdateMessage {
    public final boolean isUpdate;
    public SchoolUpdateMessage(boolean isUpdate){
        this.isUpdate=isUpdate;
    }
}
