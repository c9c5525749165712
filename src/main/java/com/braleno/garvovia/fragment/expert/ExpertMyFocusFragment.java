/*
 * Shows, inside an ExpertMyFocusActivity tab, either the experts or the question tags the user
 * follows, above a paged list of questions drawn from them. The tab type picks the mode: if it
 * equals ExpertMyFocusActivity.tabTitles[1] the fragment uses expert mode, and any other value,
 * null included, uses tag mode. onCreateView reads the stored uid and city, builds both lists in
 * setupViews and starts the first question load. The followed experts or tags sit in a nested
 * RecyclerView inside a header view, and each question load re-attaches that header to the
 * question adapter. Swipe refresh, follow toggles and results from child activities all re-run the
 * same loaders, which replace list contents in place and notify the adapters.
 */
package com.braleno.garvovia.fragment.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.ExpertClassifyListActivity;
import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.ExpertMyFocusActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.QuestionTagClassifyActivity;
import com.melsalio.jiazhan100.R;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.NewExpertAdapter;
import com.braleno.garvovia.adapter.QuestionTagAdapter;
import com.braleno.garvovia.adapter.ExpertQuestionAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.ExpertQuestionListInfo;
import com.braleno.garvovia.entity.ExpertUrlInfo;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.entity.QuestionTagInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 我关注的行家或问题标签
 */
public class ExpertMyFocusFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate: the first holds the tab type,
     * the second is stored in extra.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // 页面跳转请求码
    private static final int REQUEST_QUESTION_DETAIL = 0x0a;
    /**
     * Request codes that onActivityResult switches on. REQUEST_EXPERT_CLASSIFY is used both for
     * the expert classify list and for expert detail, so returning from either reloads the
     * followed experts.
     */
    private static final int REQUEST_LOGIN = 0x0b;
    private static final int REQUEST_TAG_CLASSIFY = 0x0c;
    private static final int REQUEST_EXPERT_CLASSIFY = 0x0d;
    /**
     * Set only when the host is an ExpertMyFocusActivity and cleared on detach; network callbacks
     * check it before showing toasts.
     */
    private Activity mActivity;

    /**
     * Compared with ExpertMyFocusActivity.tabTitles[1] in setupViews, loadQuestions, the refresh
     * listener and onActivityResult to choose expert mode over tag mode.
     */
    private String tabType;
    private String extra;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private View headerView;
    private TextView emptyTipView;
    private ExpertQuestionAdapter adapter;
    private ArrayList<ExpertQuestionInfo> questionList;
    /**
     * Zero-based question page. A refresh resets it to 0, load-more raises it before the request,
     * and a failed load-more lowers it again so the same page is asked for next time.
     */
    private int pageIndex = 0;


    /**
     * Lives inside headerView, not in the fragment layout, so it scrolls with the question list as
     * its header.
     */
    private RecyclerView navRecyclerView;
    private NewExpertAdapter expertAdapter;
    private QuestionTagAdapter tagAdapter;
    private List<NewExpertListInfo> expertList;
    private List<QuestionTagInfo> tagList;
    private TextView moreView;
    /**
     * Index into questionList of the last tapped question, used when the detail screen returns so
     * that item's pay flag can be updated.
     */
    private int clickedPosition;
    /**
     * Empty means the user is not logged in; follow actions then open login instead. It is re-read
     * after a login result.
     */
    private String uid;
    private String siteId;
    private Gson gson;

    public ExpertMyFocusFragment() {
        // Required empty public constructor
    }


    /**
     * Keeps the host only when it is an ExpertMyFocusActivity; under any other host mActivity
     * stays null, and the toast branches then show nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ExpertMyFocusActivity) {
            mActivity = (ExpertMyFocusActivity) context;
        }
    }


    /**
     * Clearing the host lets requests that finish after detach skip their toasts.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExpertMyFocusFragment.
     */
    public static ExpertMyFocusFragment newInstance(String param1, String param2) {
        ExpertMyFocusFragment fragment = new ExpertMyFocusFragment();
        Bundle args = new Bundle();
        // Null arguments are allowed; a null tab type later selects tag mode.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments tabType stays null, and the string comparisons then fall through to
        // tag mode.
        if (getArguments() != null) {
            tabType = getArguments().getString(ARG_PARAM1);
            extra = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An empty default uid marks a logged-out user; the city falls back to "027" when nothing
        // is stored. Both are sent as uid and siteId by the header loaders.
        uid = SharedPrefs.getConfigString(mActivity, "new_uid", "");
        siteId = SharedPrefs.getConfigString(mActivity, "city", "027");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_expert_my_focus, container, false);
        // Inflated without a parent so that loadQuestions can attach it to the question adapter
        // with addHeaderView.
        headerView = inflater.inflate(R.layout.header_expert_myfocus_list, null);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        emptyTipView = rootView.findViewById(R.id.tv_no_data_tip);
        // Must exist before loadQuestions runs, because its success callback parses the response
        // with this instance.
        gson = new Gson();
        setupViews();
        // First load of page 0; the spinner for it is turned on by the post in setupViews and
        // turned off in onFinished.
        loadQuestions(true);
        return rootView;
    }

    private void setupViews() {
        swipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        // Pull-to-refresh reloads the header list for the current mode and then page 0 of the
        // questions; the two requests run independently.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (ExpertMyFocusActivity.tabTitles[1].equals(tabType)) {
                    loadFollowedExperts();
                } else {
                    loadFollowedTags();
                }
                loadQuestions(true);
            }
        });
        // The adapter holds this same list, so loaders change it in place and then call
        // notifyDataSetChanged instead of handing over a new list.
        questionList = new ArrayList<>();
        adapter = new ExpertQuestionAdapter(mActivity, questionList);
        // Remembers the tapped index before launching so onActivityResult knows which question to
        // update; tid and pid come from that item.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, QuestionDetailActivity.class);
                clickedPosition = position;
                intent.putExtra("tid",
                        ((ExpertQuestionInfo)questionList.get(position)).getTid());
                intent.putExtra("pid",
                        ((ExpertQuestionInfo)questionList.get(position)).getPid());
                startActivityForResult(intent, REQUEST_QUESTION_DETAIL);
            }
        });
        // A tap on a child view opens the same detail screen with fromQuestionDetail set and the
        // item's fid and eid, without asking for a result.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mActivity, QuestionDetailActivity.class);
                intent.putExtra("fromQuestionDetail", true);
                intent.putExtra("fid", ((ExpertQuestionInfo) questionList.get(position)).getFid());
                intent.putExtra("eid", ((ExpertQuestionInfo) questionList.get(position)).getEid());
                startActivity(intent);
            }
        });
        // Increments first and then loads; if the request fails loadQuestions rolls it back. For
        // example, from page 2 a failed load-more goes 2→3→2, and the next attempt asks for page 3
        // again.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex += 1;
                loadQuestions(false);
            }
        }, mRecyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(manager);
        // Posted so the spinner is set after the layout has been attached; the load started in
        // onCreateView clears it in onFinished.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        moreView = headerView.findViewById(R.id.tv_more);
        navRecyclerView = headerView.findViewById(R.id.nav_recycler_view);

        // Expert mode: shows the "more" link to the expert classify list and fills the header with
        // the followed experts in a vertical list.
        if (ExpertMyFocusActivity.tabTitles[1].equals(tabType)) {
            emptyTipView.setText(getString(R.string.expert_unfocus));
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, ExpertClassifyListActivity.class);
                    startActivityForResult(intent, REQUEST_EXPERT_CLASSIFY);
                }
            });

            expertList = new ArrayList<>();
            // Starts empty; loadFollowedExperts fills expertList in place and notifies this
            // adapter.
            expertAdapter = new NewExpertAdapter(mActivity, expertList, false, true);

            // Before opening expert detail, asks the server for the expert's ask URL; detail opens
            // only on status 1 and receives the tapped expert and the returned ExpertUrlInfo as
            // Serializable extras.
            expertAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    final NewExpertListInfo expert = expertList.get(position);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("eid", expert.getId());
                        object.put("fid", expert.getFid());
                        object.put("uid", uid);
                        // The request body is this JSON object as a string under the single form
                        // field "params", the same shape every request in this fragment uses.
                        object.put("client", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getExpertAskUrl");
                    request.addBodyParameter("params", object.toString());
                    HttpRequestManager.post(request, new RequestCallback() {
                        @Override
                        public void onSuccess(String response) {
                            ResponseInfo resp = JsonUtil.parseResponse(response,
                                    ExpertUrlInfo.class);
                            // Status 1 is the success case here and in every other response check
                            // in this fragment; otherwise the server's error message is shown.
                            if (resp.getStatus() == 1) {
                                ExpertUrlInfo urlInfo = (ExpertUrlInfo) resp.getSuccess_response();
                                Intent intent = new Intent();
                                intent.setClass(mActivity, ExpertDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("expertInfo", expert);
                                bundle.putSerializable("expertUrlInfo", urlInfo);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, REQUEST_EXPERT_CLASSIFY);
                            } else {
                                if (mActivity != null) {
                                    Toast.makeText(mActivity, resp.getError_response().getMsg(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (mActivity != null) {
                                Toast.makeText(mActivity, "获取行家信息失败，请检查您的网络设置",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            });

            // A child tap toggles the follow state of that expert, but a logged-out user is sent
            // to login first and the REQUEST_LOGIN result reloads everything.
            expertAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (TextUtils.isEmpty(uid)) {
                        Navigator.startLoginForResult(mActivity, REQUEST_LOGIN);
                    } else {
                        followExpert(position);
                    }
                }
            });
            // The header list arrives whole in one response, so it never pages.
            expertAdapter.setEnableLoadMore(false);
            LinearLayoutManager expertLayoutManager = new LinearLayoutManager(mActivity);
            navRecyclerView.setAdapter(expertAdapter);
            navRecyclerView.setLayoutManager(expertLayoutManager);
            loadFollowedExperts();
        } else {
            emptyTipView.setText(getString(R.string.tag_unfocus));
            moreView.setVisibility(View.GONE);
            tagList = new ArrayList<>();

            tagAdapter = new QuestionTagAdapter(tagList);
            tagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The last index is always the "更多" entry appended by loadFollowedTags and
                    // opens the tag classify screen; every other cell toggles follow on that tag.
                    if (position == tagList.size() - 1) {
                        Intent intent = new Intent(mActivity, QuestionTagClassifyActivity.class);
                        startActivityForResult(intent, REQUEST_TAG_CLASSIFY);
                    } else {
                        if (TextUtils.isEmpty(uid)) {
                            Navigator.startLoginForResult(mActivity, REQUEST_LOGIN);
                        } else {
                            followTag(position, tagList.get(position).getId());
                        }
                    }
                }
            });
            tagAdapter.setEnableLoadMore(false);
            // Three tags per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);
            navRecyclerView.setAdapter(tagAdapter);
            navRecyclerView.setLayoutManager(gridLayoutManager);
            loadFollowedTags();
        }
    }


    /**
     * 获取已关注的问题标签
     */
    private void loadFollowedTags() {
        // Posts uid and siteId and, on success, rebuilds tagList from the response.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("siteId", siteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getFollowLabelList");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseInfo respInfo = JsonUtil.parseResponseList(response, QuestionTagInfo.class);
                if (respInfo.getStatus() == 1) {
                    // Clearing first makes a reload replace the list rather than append to it; on
                    // failure the old contents stay.
                    tagList.clear();
                    tagList.addAll((Collection<? extends QuestionTagInfo>) respInfo.getSuccess_response());
                    // Appends a local entry with id -1 and label "更多" after the server tags, so
                    // with 4 followed tags the grid holds 5 items and index 4 opens the classify
                    // screen.
                    QuestionTagInfo info = new QuestionTagInfo();
                    info.setId(-1);
                    info.setLabel("更多");
                    info.setFollow(false);
                    tagList.add(info);
                    tagAdapter.notifyDataSetChanged();
                } else {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, respInfo.getError_response().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "链接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取已关注的专家
     */
    private void loadFollowedExperts() {
        // Same request and replace-in-place pattern as loadFollowedTags, but for experts and with
        // no extra trailing entry.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("siteId", siteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getFollowExpertList");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                ResponseInfo respInfo = JsonUtil.parseResponseList(response,
                        NewExpertListInfo.class);
                if (respInfo.getStatus() == 1) {
                    // Clear and addAll keep expertList the same object the adapter holds.
                    expertList.clear();
                    expertList.addAll((Collection<? extends NewExpertListInfo>)
                            respInfo.getSuccess_response());
                    expertAdapter.notifyDataSetChanged();
                } else {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, respInfo.getError_response().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "链接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取问题列表
     */
    private void loadQuestions(final boolean isRefresh) {
        // A refresh always asks for page 0; load-more uses the pageIndex the listener has just
        // raised.
        if (isRefresh)
            pageIndex = 0;
        JSONObject object = new JSONObject();
        // The question endpoint follows the mode: questions from followed experts in expert mode,
        // otherwise questions from followed tags.
        String mUrl = ExpertMyFocusActivity.tabTitles[1].equals(tabType) ? "https://api.example/index.php/Port_v2/Discovery/getFollowExpertQuestionList"
                : "https://api.example/index.php/Port_v2/Discovery/getFollowLabelQuestionList";
        // These locals are read fresh from preferences on each call, so the request uses the
        // stored uid and city even if the fields were read earlier.
        String uid = SharedPrefs.getConfigString(mActivity, "new_uid", "");
        String city = SharedPrefs.getConfigString(mActivity, "city", "027");
        try {
            object.put("uid", uid);
            object.put("page", String.valueOf(pageIndex));
            object.put("siteId", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams(mUrl);
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // Parsed with Gson straight into ExpertQuestionListInfo, whose success payload
                // carries the question list in getAsklist.
                ExpertQuestionListInfo questionListInfo = gson.fromJson(response,
                        ExpertQuestionListInfo.class);
                if (questionListInfo.getStatus() == 1) {
                    // Removing before adding keeps exactly one copy of the header, since this runs
                    // on every successful load.
                    adapter.removeAllHeaderView();
                    adapter.addHeaderView(headerView);
                    // A refresh replaces the list; a load-more appends the new page after the
                    // existing items.
                    if (isRefresh) {
                        questionList.clear();
                    }
                    questionList.addAll(questionListInfo.getSuccess_response().getAsklist());
                    // Emptiness is judged on the whole accumulated list: with no questions the tip
                    // shows and load-more is turned off, otherwise the tip hides and load-more is
                    // turned on.
                    if (questionList.size() == 0) {
                        emptyTipView.setVisibility(View.VISIBLE);
                        adapter.setEnableLoadMore(false);
                    } else {
                        emptyTipView.setVisibility(View.GONE);
                        adapter.setEnableLoadMore(true);
                    }
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                } else if (questionListInfo.getError_response().getCode() == 0) {
                    adapter.loadMoreEnd();
                } else {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, questionListInfo.getError_response().getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                    if (!isRefresh) {
                        pageIndex -= 1;
                    }
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onError(String error) {
                // On a network error nothing is shown; only a load-more rolls back its page before
                // the adapter is told the load failed.
                if (!isRefresh) {
                    pageIndex -= 1;
                }
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the spinner stops whether the call was a refresh
                // or a load-more.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 关注或者取消关注问题标签
     */
    private void followTag(final int position, int labelId) {
        // Sends the tag id and uid; the reply's success_response.follow holds the tag's new follow
        // state, and the code copies it onto the item at position.
        JSONObject object = new JSONObject();
        try {
            object.put("labelId", labelId);
            object.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/followLabel");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // Parsed by hand with org.json; a JSONException is only printed, and then neither
                // the list nor the questions change.
                try {
                    JSONObject respInfo = new JSONObject(response);
                    if (respInfo.getInt("status") == 1) {
                        JSONObject success_response = respInfo.getJSONObject("success_response");
                        boolean followed = success_response.getBoolean("follow");
                        tagList.get(position).setFollow(followed);
                        tagAdapter.notifyDataSetChanged();
                        // Reloads page 0 of questions, since changing which tags are followed
                        // changes the tag-based question list.
                        loadQuestions(true);
                    } else {
                        JSONObject error_response = respInfo.getJSONObject("error_response");
                        if (mActivity != null) {
                            Toast.makeText(mActivity, error_response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 关注或者取消关注专家
     */
    private void followExpert(final int position) {
        // The expert is identified to the server by its fid, sent as expId, not by its id.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("expId", expertList.get(position).getFid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/followExpert");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject respInfo = new JSONObject(response);
                    if (respInfo.getInt("status") == 1) {
                        JSONObject success_response = respInfo.getJSONObject("success_response");
                        // The follow flag in the reply, not a local flip, sets the item's state;
                        // the questions then reload from page 0.
                        boolean followed = success_response.getBoolean("follow");
                        expertList.get(position).setFollow(followed);
                        expertAdapter.notifyDataSetChanged();
                        loadQuestions(true);
                    } else {
                        JSONObject error_response = respInfo.getJSONObject("error_response");
                        if (mActivity != null) {
                            Toast.makeText(mActivity, error_response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "链接失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                // Also stops the swipe spinner, even though this request does not start it.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code; the REQUEST_LOGIN launches go through Navigator with
        // mActivity.
        switch (requestCode) {
            case REQUEST_QUESTION_DETAIL:
                //问题详情回调，获取isPay值
                if (data != null) {
                    // With no extras the pay flag falls back to "0"; otherwise the value comes
                    // from the "isPay" extra.
                    Bundle bundle = data.getExtras();
                    String isPay = "0";
                    if (bundle != null) {
                        isPay = bundle.getString("isPay");
                    }
                    // Updates the question tapped last, then redraws so its pay state shows.
                    questionList.get(clickedPosition).setIspay(isPay);
                    adapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_LOGIN:
                // Reads the uid again after login; if it is still empty nothing reloads, otherwise
                // the header list for the current mode and page 0 of the questions reload.
                uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
                if (!TextUtils.isEmpty(uid)) {
                    if (ExpertMyFocusActivity.tabTitles[1].equals(tabType)) {
                        loadFollowedExperts();
                    } else {
                        loadFollowedTags();
                    }
                    loadQuestions(true);
                }
                break;
            // Returning from the tag classify screen reloads the followed tags, which also
            // rebuilds the trailing "更多" entry.
            case REQUEST_TAG_CLASSIFY:
                //更多问题标签返回刷新已关注的问题标签
                loadFollowedTags();
                break;
            // Returning from the expert classify list or from expert detail reloads the followed
            // experts.
            case REQUEST_EXPERT_CLASSIFY:
                //更多行家或专家的详情回调、行家分类列表回调刷新已关注的行家/专家
                loadFollowedExperts();
                break;
            default:
                break;
        }
    }
}
