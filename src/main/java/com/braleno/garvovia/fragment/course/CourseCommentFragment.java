/*
 * Lists the comments of one course, page by page. The course id comes from the arguments and the
 * user id from preferences when the view is built; the first page is then requested at once. The
 * load-more listener advances the page and requests again, appending each page to the same list.
 * An error code of 20 means no more comments: on page 0 this shows the empty view, and on later
 * pages it ends loading.
 */
package com.braleno.garvovia.fragment.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.VideoCommentAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.VideoCommentInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import com.chad.library.adapter.base.BaseQuickAdapter;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseCommentFragment extends Fragment {

    private static final String ARG_KEY = "param1";
    private Context context;
    private RecyclerView commentRecycler;
    private List<VideoCommentInfo> comments;
    private String courseId;
    private VideoCommentAdapter commentAdapter;
    private String uid;
    /**
     * Zero-based page index; it is raised before each load-more request and lowered again after a
     * network error, so the next load-more asks for the same page.
     */
    private int page = 0;

    public static CourseCommentFragment newInstance(String courseId) {
        CourseCommentFragment fragment = new CourseCommentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getString(ARG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads preferences through the context stored in onAttach, which runs before
        // onCreateView.
        uid = SharedPrefs.getConfigString(context, "new_uid", "");
        View rootView = inflater.inflate(R.layout.fragment_course_comment, container, false);
        commentRecycler = rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        setupRecycler();
        loadComments();
        return rootView;
    }

    /**
     * 设置列表
     */
    private void setupRecycler() {
        comments = new ArrayList<>();
        commentAdapter = new VideoCommentAdapter(context, comments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        commentRecycler.setLayoutManager(layoutManager);
        commentRecycler.setAdapter(commentAdapter);
        commentRecycler.setNestedScrollingEnabled(false);
        // Bound to commentRecycler; it fires when the list scrolls to its end and raises the page
        // before requesting.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page += 1;
                loadComments();
            }
        }, commentRecycler);
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("courseId", courseId);
            params.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://courses.example/api/app/learnOnline/comment");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.execute(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseStr) {
                ResponseInfo<List<VideoCommentInfo>> info = JsonUtil.parseResponseList(responseStr, VideoCommentInfo.class);
                if (info.getStatus() == 1) {
                    // Appends without clearing, so page 0 and every later page accumulate in one
                    // list.
                    comments.addAll(info.getSuccess_response());
                    commentAdapter.notifyDataSetChanged();
                    commentAdapter.loadMoreComplete();
                } else {
                    // Only code 20 is handled; other error codes leave the load-more state as it
                    // was.
                    if (info.getError_response().getCode() == 20) {
                        // 暂无评论
                        if (page == 0) {
                            showEmptyView();
                        } else {
                            commentAdapter.loadMoreEnd();
                            commentAdapter.setEnableLoadMore(false);
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                // For example, if a page 2 request fails, page drops back to 1, and the next
                // load-more raises it to 2 again.
                if (page == 0) {
                    showEmptyView();
                } else {
                    page -= 1;
                    commentAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 空view
     */
    private void showEmptyView() {
        // Returns once the fragment is detached, because the inflater needs a context.
        if (context == null) {
            return;
        }
        View noFocusView = LayoutInflater.from(context).inflate(R.layout.item_school_no_focus_view, null);
        Button goFindBtn = noFocusView.findViewById(R.id.btn_go_focus);
        goFindBtn.setVisibility(View.GONE);
        TextView noDataTv = noFocusView.findViewById(R.id.tv_no_data);
        noDataTv.setText("暂无评论");
        commentAdapter.setEmptyView(noFocusView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
}
