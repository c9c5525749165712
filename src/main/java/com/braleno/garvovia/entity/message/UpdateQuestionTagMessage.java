/*
 * Carries tagId, tagCid, followStatus and pageCid as public final fields. Here pageCid is an int,
 * whereas UpdateExpertStateMessage holds it as a String.
 */
package com.braleno.garvovia.entity.message;

/***
 * 更新问答关注状态
 */
public class UpdateQuestionTagMessage {
    public final int tagId;
    public final String tagCid;
    public final boolean followStatus;
    public final int pageCid;
    public UpdateQuestionTagMessage(int tagId,String tagCid,boolean followStatus,int pageCid){
        this.tagId=tagId;
        this.tagCid=tagCid;
        this.followStatus=followStatus;
        this.pageCid=pageCid;
    }
}
