/*
 * Shows the lesson list of one course inside VideoReplayActivity and starts lesson playback.
 * Nothing loads until a sticky VideoDetailInfoMessage arrives on EventBus; its handler builds the
 * RecyclerView adapter and posts the lesson request, whose response fills mCourseList in place and
 * copies the purchase flag into mVideoDetailInfo. A tap passes through checks in order: the lesson
 * can be entered, the user is logged in, no password is needed, and the network type. Then the
 * video address is fetched once per lesson and cached on the list item, and VideoLandscapeActivity
 * is started through the host activity. Network callbacks check mActivity, which onDetach clears.
 */
package com.braleno.garvovia.fragment.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.VideoLandscapeActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.braleno.jiazhang.service.NetworkStateService;
import com.braleno.garvovia.adapter.CourseListAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.CourseListInfo;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.entity.message.VideoDetailInfoMessage;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示课程 列表
 */
public class CourseListFragment extends Fragment {

    /**
     * Set only when the host is a VideoReplayActivity and cleared in onDetach. Network callbacks
     * test it so that a response arriving after detach shows no toast.
     */
    private Activity mActivity;

    private static final String ARG_PARAM1 = "param1";

    private CourseListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Replaced by each successful lesson response. playVideo reads isComment from it, so before
     * the first success it forwards whatever a fresh CourseListInfo holds.
     */
    private CourseListInfo mCourseListInfo=new CourseListInfo();
    /**
     * The adapter keeps this same instance, so every update mutates it in place. It also caches
     * each lesson's video address once that address has been fetched.
     */
    private List<CourseListInfo.CourseInfo> mCourseList=new ArrayList<CourseListInfo.CourseInfo>();

    /**
     * Taken from the sticky message. Its isBuy value is then overwritten by the lesson response
     * and later decides the isPay extra.
     */
    private VideoDetailInfo mVideoDetailInfo;

    /**
     * Sent as courseId with both the lesson request and the play request.
     */
    private String mCourseId;

    public CourseListFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the course id in the arguments Bundle, so it is restored when the framework recreates
     * the fragment through the empty constructor.
     */
    public static CourseListFragment newInstance(String courseId) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView. Because the message is sticky, a recreated
        // view receives it again on re-registering, which rebuilds the adapter and reloads the
        // list.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_course_list, container, false);
        mRecyclerView=view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setHasFixedSize(true);
        // Registered for the view's life: the event handler touches mRecyclerView, and a sticky
        // message arrives at once.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Runs on registration with the last posted message, and again for any later post. Each run
     * builds a new adapter over the same mCourseList and refetches the lessons.
     */
    @Subscribe(sticky = true)
    public void onVideoDetailInfoMessage(VideoDetailInfoMessage videoDetailInfoMessage){
        mVideoDetailInfo =videoDetailInfoMessage.getVideoDetailInfo();

        initRecyclerView();

        loadCourseList();
    }

    /** 获取课程列表*/
    private void loadCourseList(){
        // Asks for page 0 with up to 100 lessons. No later page is ever requested, so lessons past
        // the first 100 are not shown.
        JSONObject params = new JSONObject();
        try {
            params.put("page", 0);
            params.put("perpage", 100);
            params.put("courseId", mCourseId);
            // The uid is an empty string when no user is logged in.
            params.put("uid", SharedPrefs.getConfigString(mActivity, "new_uid", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams requestParams = new RequestParams("https://learning.example/api/app/learnOnline/lesson");
        // The whole JSON object travels as one form field named "params".
        requestParams.addBodyParameter("params", params.toString());
        HttpRequestManager.post(requestParams, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo<CourseListInfo> responseInfo= JsonUtil.parseResponse(result, CourseListInfo.class);
                // Status 1 means success. Any other status toasts the server's error_response
                // message and leaves the list unchanged.
                if (responseInfo.getStatus()==1){
                    mCourseListInfo = responseInfo.getSuccess_response();
                    // Uses clear and addAll instead of reassigning, because the adapter holds this
                    // list reference.
                    mCourseList.clear();
                    mCourseList.addAll(mCourseListInfo.getVod_list());
                    mAdapter.notifyDataSetChanged();

                    // Copies the latest purchase state, so the isPay extra built in playVideo
                    // reflects this response.
                    mVideoDetailInfo.setIsBuy(mCourseListInfo.getIsBuy());
                }else {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String errMsg) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "网络链接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Called on each sticky delivery. The adapter and layout manager are replaced, but the backing
     * list stays the same.
     */
    private void initRecyclerView() {
        mAdapter = new CourseListAdapter(mActivity, mCourseList);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // A lesson whose canEnter is 0 ignores the tap entirely.
                if (mCourseList.get(position).getCanEnter() != 0) {
                    // An empty stored uid counts as logged out, and the login screen opens with
                    // request code 10.
                    if (TextUtils.isEmpty(SharedPrefs.getConfigString(mActivity, "new_uid", ""))) {
                        // 未登录
                        Navigator.startLoginForResult(mActivity, 10);
                    } else {
                        // The password prompt belongs to the host, so this branch casts the host
                        // to VideoReplayActivity.
                        if (mVideoDetailInfo.isNeedPassword()) {
                            // 需要密码
                            VideoReplayActivity videoReplayActivity = (VideoReplayActivity) getActivity();
                            if (videoReplayActivity != null) {
                                videoReplayActivity.showPasswordDialog();
                            }
                        } else {
                            // 已登录 获取视频地址播放
                            if (NetworkStateService.networkState == 2) {
                                // wifi 状态
                                if (TextUtils.isEmpty(mCourseList.get(position).getVideo_addr())) {
                                    // Only a lesson without a cached address triggers a play
                                    // request. A cached address is played directly.
                                    loadVideoAddress(position, mCourseList.get(position).getVod_id());
                                } else {
                                    playVideo(position);
                                }
                            } else {
                                // 非wifi状态的提示框
                                showNotWifiDialog(position);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The position is captured at tap time and used again when the response arrives, to store the
     * address on that item and to play it.
     */
    private void loadVideoAddress(final int position, final String vodId){
        JSONObject params = new JSONObject();
        try {
            params.put("uid", SharedPrefs.getConfigString(mActivity, "new_uid", ""));
            params.put("token", SharedPrefs.getConfigString(mActivity, "new_token", ""));
            params.put("vodId", vodId);
            params.put("courseId", mCourseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams requestParams = new RequestParams("https://learning.example/api/app/learnOnline/play");
        requestParams.addBodyParameter("params", params.toString());
        HttpRequestManager.post(requestParams, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Drops the response if the fragment has been detached in the meantime.
                if (mActivity == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status")== 1){
                        // The address is written into the list item, so later taps on the same
                        // lesson skip this request.
                        String videoAddress = jsonObject.getJSONObject("success_response").getString("video_addr");

                        // 保存当前的视频地址
                        mCourseList.get(position).setVideo_addr(videoAddress);
                        playVideo(position);
                    }else {
                        // Error code 27 reissues the same request with the same arguments. This
                        // method sets no limit on how many times that repeats.
                        if (jsonObject.getJSONObject("error_response").getInt("code")==27) {
                            // 获取视频地址不成功，再次请求
                            loadVideoAddress(position, vodId);
                        }else {
                            Toast.makeText(mActivity, jsonObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged, and the user gets no
                    // feedback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errMsg) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "未获取到视频地址，请检查网络后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void playVideo(int position){
        // Both checks must pass, because the intent is built with mActivity but launched through
        // getActivity().
        if (mActivity == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(mActivity, VideoLandscapeActivity.class);
        intent.putExtra("url", mCourseList.get(position).getVideo_addr());
        intent.putExtra("title", mCourseList.get(position).getTitle());
        // The lesson's audition_time is passed on as freeTime.
        intent.putExtra("freeTime", mCourseList.get(position).getAudition_time());
        // isPay is true only when isBuy equals exactly 1.
        intent.putExtra("isPay", mVideoDetailInfo.getIsBuy()==1);
        intent.putExtra("commentStatus", mCourseListInfo.getIsComment());

        Bundle bundle = new Bundle();
        // The detail object goes into a nested Bundle stored under "bundleInfo", not as a
        // top-level extra.
        bundle.putSerializable("videoDetailInfo", mVideoDetailInfo);
        intent.putExtra("bundleInfo", bundle);
        // Started from the activity with request code 12, so the result goes to the host
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, 12);
    }

    private void showNotWifiDialog(final int position) {

        // With no connection at all, only a toast is shown. Otherwise the user must confirm
        // playing over a non-wifi network.
        if (!NetworkUtils.isAvailable(mActivity)) {
            Toast.makeText(mActivity, getResources().getString(R.string.no_net), Toast.LENGTH_LONG).show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(getResources().getString(R.string.tips_not_wifi));
            builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();

                    // Confirming takes the same fetch-or-play branch as the wifi path.
                    if (TextUtils.isEmpty(mCourseList.get(position).getVideo_addr())) {
                        loadVideoAddress(position, mCourseList.get(position).getVod_id());
                    } else {
                        playVideo(position);
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves mActivity null, so the null-guarded toasts stay silent.
        if (context instanceof VideoReplayActivity){
            mActivity = (VideoReplayActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
