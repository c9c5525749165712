package com.braleno.garvovia.adapter;

import android.content.Context;

import com.braleno.garvovia.entity.CourseListInfo;

import java.util.List;

/**
 * The course's lesson list on the course page; the same rows as CourseAdapter.
 */
public class CourseListAdapter extends CourseAdapter {

    public CourseListAdapter(Context context, List<CourseListInfo.CourseInfo> courses) {
        super(context, courses);
    }
}
