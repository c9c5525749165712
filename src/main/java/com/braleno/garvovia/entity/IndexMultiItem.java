/*
 * Represents one row of the home page list: it implements the adapter library's MultiItemEntity,
 * so getItemType supplies the row type, and the row carries several list fields plus a title,
 * hasMore and moreType. Nothing here ties a list to a given item type; each is set on its own and
 * stays null until set. Three getters, for bigThreadListArray, peiYouList and titleArray, replace
 * null with a fresh empty list, while the others return null as stored.
 */
package com.braleno.garvovia.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页item
 */
public class IndexMultiItem implements MultiItemEntity, Serializable {
    /**
     * Item type values 1 through 5, each distinct, so an adapter can switch on the value returned
     * by getItemType.
     */
    public static final int THREAD = 1;
    public static final int IMG_LIST = 2;
    public static final int PERSON = 3;
    public static final int QUESTION = 4;
    public static final int TRAINING_RECOMMEND = 5;

    private int itemType;
    private String title;//更多用到的标题
    /**
     * hasMore is a String, not a boolean, so any test on it compares text.
     */
    private String hasMore;
    private int moreType;
    /**
     * A list of groups, each group itself a list of IndexThreadInfo.
     */
    private List<List<IndexThreadInfo>> bigThreadListArray;//大链接帖子列表
    private List<ExpertQuestionInfo> questionInfoList;//专家问答列表
    private List<IndexPersonInfo> personInfoList;//专家学校列表
    private List<IndexImgListInfo> imgListInfoList;//图文列表
    private List<IndexTrainingInfo> peiYouList; //培优推荐列表
    private List<String> titleArray; //标题列表


    /**
     * The MORE_ values 10 through 18 lie apart from the item types 1 to 5, so the two sets never
     * share a value.
     */
    public static final int MORE_THREAD_TODAY = 10;
    public static final int MORE_THREAD_HISTORY = 11;
    public static final int MORE_IMG_WE_CLASS = 12;
    public static final int MORE_IMG_EXCE_TRAINING = 13;
    public static final int MORE_IMG_SCHOOL = 14;
    public static final int MORE_PERSON = 15;
    public static final int MORE_QUESTION = 16;
    public static final int MORE_THREAD_COMMUNICATION = 17;
    public static final int MORE_ACTIVITY = 18;


    /**
     * Implements the MultiItemEntity method by returning itemType as set; it is 0 until setItemType is called.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<List<IndexThreadInfo>> getBigThreadListArray() {
        // Each call on a null field builds a new list, so additions to the returned list are lost;
        // use setBigThreadListArray to store one.
        return bigThreadListArray == null ? new ArrayList<>() : bigThreadListArray;
    }

    public void setBigThreadListArray(List<List<IndexThreadInfo>> bigThreadListArray) {
        this.bigThreadListArray = bigThreadListArray;
    }

    public List<ExpertQuestionInfo> getQuestionInfoList() {
        return questionInfoList;
    }

    public void setQuestionInfoList(List<ExpertQuestionInfo> questionInfoList) {
        this.questionInfoList = questionInfoList;
    }

    public List<IndexPersonInfo> getPersonInfoList() {
        return personInfoList;
    }

    public void setPersonInfoList(List<IndexPersonInfo> personInfoList) {
        this.personInfoList = personInfoList;
    }

    public List<IndexImgListInfo> getImgListInfoList() {
        return imgListInfoList;
    }

    public void setImgListInfoList(List<IndexImgListInfo> imgListInfoList) {
        this.imgListInfoList = imgListInfoList;
    }

    public List<IndexTrainingInfo> getPeiYouList() {
        return peiYouList == null ? new ArrayList<>() : peiYouList;
    }

    public void setPeiYouList(List<IndexTrainingInfo> peiYouList) {
        this.peiYouList = peiYouList;
    }

    public String getHasMore() {
        return hasMore;
    }

    public void setHasMore(String hasMore) {
        this.hasMore = hasMore;
    }


    public int getMoreType() {
        return moreType;
    }

    public void setMoreType(int moreType) {
        this.moreType = moreType;
    }

    public List<String> getTitleArray() {
        return titleArray == null ? new ArrayList<>() : titleArray;
    }

    public void setTitleArray(List<String> titleArray) {
        this.titleArray = titleArray;
    }
}
