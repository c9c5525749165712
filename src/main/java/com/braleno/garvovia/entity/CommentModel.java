/*
 * Holds a comment's text with its PhotoModel list, a map from int keys to PhotoModel and a
 * LinearLayout for showing photos; neither constructor sets the map or the layout.
 */
package com.braleno.garvovia.entity;

import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

/**
 * 评论实体类
 */
public class CommentModel {
    public List<PhotoModel> list;//评论图片
    /**
     * No getter or setter exists for this map, so it stays null until assigned directly.
     */
    public Map<Integer, PhotoModel> everyPhotoMap;
    public String text;//内容
    public LinearLayout showPhoto;

    public CommentModel() {
    }

    /**
     * @param list 图片集合
     * @param text 评论内容
     */
    public CommentModel(List<PhotoModel> list, String text) {
        this.list = list;
        this.text = text;
    }

    public LinearLayout getShowPhoto() {
        return showPhoto;
    }

    public void setShowPhoto(LinearLayout showPhoto) {
        this.showPhoto = showPhoto;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<PhotoModel> getList() {
        return list;
    }

    public void setList(List<PhotoModel> list) {
        this.list = list;
    }

}
