/*
 * Carries eid, messageType, isChoose and pageCid as public final fields, so an instance cannot
 * change once the constructor has set them.
 */
package com.braleno.garvovia.entity.message;

/***
 * 更新专家关注状态
 */
public class UpdateExpertStateMessage {
    public final String eid;
    public final int messageType;
    public final boolean isChoose;
    public final String pageCid;
    public UpdateExpertStateMessage(String eid,int messageType,boolean isChoose,String pageCid){
        this.eid=eid;
        this.messageType=messageType;
        this.isChoose=isChoose;
        this.pageCid=pageCid;
    }
}
