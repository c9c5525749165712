/*
 * Shows a three-column grid of question tags for one category and lets a logged-in user follow or
 * unfollow a tag with one tap. onCreateView reads uid and city, builds the grid and loads the
 * tags. A tap either starts login or sends a follow request, and the response sets that tag's
 * follow flag. Each follow change is posted on the EventBus, and every started instance listens
 * for these messages, so a category page and the page with category -1 keep the same tag's follow
 * state in step.
 */
package com.braleno.garvovia.fragment.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsalio.jiazhan100.QuestionTagClassifyActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.QuestionTagAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.QuestionTagInfo;
import com.braleno.garvovia.entity.message.UpdateQuestionTagMessage;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class QuestionTagFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate. The value under the second key is stored
     * in title.
     */
    private static final String ARG_CATEGORY_ID = "param1";
    private static final String ARG_EXTRA = "param2";
    private int categoryId;
    private String title;
    /**
     * Set only when the fragment is attached to QuestionTagClassifyActivity, and cleared on
     * detach. The callbacks check it before showing a toast.
     */
    private Activity activity;
    private String uid;
    private String city;
    private RecyclerView recyclerView;
    private QuestionTagAdapter adapter;
    private List<QuestionTagInfo> tags;
    private static final int REQUEST_LOGIN = 101;

    public static QuestionTagFragment newInstance(int categoryId, String extra) {
        QuestionTagFragment fragment = new QuestionTagFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_EXTRA, extra);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt(ARG_CATEGORY_ID);
            title = getArguments().getString(ARG_EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // uid and city are read before the view is built because loadTags and the grid's click
        // handler both use them.
        uid = SharedPrefs.getConfigString(activity, "new_uid", "");
        city = SharedPrefs.getConfigString(activity, "city", "027");
        View view = inflater.inflate(R.layout.fragment_question_tag, container, false);
        initRecyclerView(view);
        loadTags();
        return view;
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        tags = new ArrayList<>();
        adapter = new QuestionTagAdapter(tags);
        // Three columns, so for example 7 tags fill two full rows and put one tag on a third row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // An empty uid means the user is not logged in, so the login screen is started for
                // REQUEST_LOGIN instead of following the tag.
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLoginForResult(activity, REQUEST_LOGIN);
                } else {
                    int tagId = tags.get(position).getId();
                    followTag(position, tagId);
                }
            }
        });
    }


    private void loadTags() {
        JSONObject params = new JSONObject();
        try {
            // The category, user and city are sent as one JSON string in the params body field, as
            // in the other requests here.
            params.put("categoryId", categoryId);
            params.put("uid", uid);
            params.put("siteId", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getExpertLabelList");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The success part is parsed as a list of QuestionTagInfo. On status 1 it replaces
                // the grid contents in place, keeping the list object the adapter holds.
                ResponseInfo info = JsonUtil.parseResponseList(response, QuestionTagInfo.class);
                if (info.getStatus() == 1) {
                    tags.clear();
                    tags.addAll((Collection) info.getSuccess_response());
                    adapter.notifyDataSetChanged();
                } else {
                    if (activity != null) {
                        Toast.makeText(activity, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String ex) {
                if (activity != null) {
                    Toast.makeText(activity, ex, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so messages posted while this page is stopped are not
        // delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 关注标签
     */
    private void followTag(final int position, int tagId) {
        // The server decides the new state and the response's follow flag is applied, so the same
        // call serves both follow and unfollow.
        JSONObject params = new JSONObject();
        try {
            params.put("labelId", tagId);
            params.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/followLabel");
        request.addBodyParameter("params", params.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");

                    if (status == 1) {
                        JSONObject object = json.getJSONObject("success_response");
                        boolean isFollow = object.getBoolean("follow");
                        tags.get(position).setFollow(isFollow);
                        adapter.notifyDataSetChanged();
                        // The message carries the tag id, the tag's cid and this page's
                        // categoryId. Other instances use them in onTagUpdate to decide whether to
                        // apply the change.
                        EventBus.getDefault().post(new UpdateQuestionTagMessage(tags.get(position).getId(),
                                tags.get(position).getCid(), isFollow, categoryId));
                    } else {
                        JSONObject object = json.getJSONObject("error_response");
                        if (activity != null) {
                            Toast.makeText(activity, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged, and the tag keeps its old
                    // state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                if (activity != null) {
                    Toast.makeText(activity, ex, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For any other host, activity stays null and the callbacks skip their toasts.
        if (context instanceof QuestionTagClassifyActivity) {
            activity = (QuestionTagClassifyActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTagUpdate(UpdateQuestionTagMessage event) {
        // ThreadMode.MAIN delivers the message on the main thread, so the adapter can be notified
        // directly.
        String tagCid = event.tagCid;

        // The page with categoryId -1 applies changes made on category pages. A category page
        // applies changes made on the -1 page when the tag's cid, as a string, equals its
        // categoryId; for example, categoryId 5 matches cid "5". A page whose categoryId is not -1
        // never applies its own message, because the pageCid it sends is not -1.
        if (categoryId == -1 && event.pageCid != -1) {
            updateTagStatus(event);
        }
        if (tagCid.equals(String.valueOf(categoryId)) && event.pageCid == -1) {
            updateTagStatus(event);
        }
    }

    private void updateTagStatus(UpdateQuestionTagMessage event) {
        // Stops at the first tag with the same id. A tag that is not in this page's list is
        // ignored.
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getId() == event.tagId) {
                tags.get(i).setFollow(event.followStatus);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // When this fragment receives the login result it rereads the stored uid, so the
                // next tap follows the tag instead of asking for login again.
                uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
                break;
        }
    }


}
