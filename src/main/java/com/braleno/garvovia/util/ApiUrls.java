package com.braleno.garvovia.util;

/**
 * The addresses read by CommentActivity and AllSchoolActivity, taken from UrlConstants.
 */
public class ApiUrls {
    // 学校列表
    public static final String SCHOOL_LIST = UrlConstants.schoolList;
    // 学校类别列表
    public static final String SCHOOL_CLASSIFY = UrlConstants.gradeCategoryList;
    // 发帖
    public static final String POST_NOTE_URL = UrlConstants.posting;
    // 帖子回复
    public static final String REPLY_URL = UrlConstants.reply;
    // 跟帖 (commentType "comment")
    public static final String COMMENT_URL = UrlConstants.followPost;
    // 专家点评 (commentType "commentFollow")
    public static final String COMMENT_FOLLOW_URL = UrlConstants.expertComment;
}
