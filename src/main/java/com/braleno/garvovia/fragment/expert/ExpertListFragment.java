/*
 * Shows a server-paged list of experts for one category, with pull-to-refresh, load-more, follow
 * toggling and, when the arguments turn on choose mode, single selection plus a paid-question
 * flow. onCreateView reads the user id and arguments, builds the adapter over the shared
 * expertList and then loads page 0; every network callback mutates expertList and calls
 * notifyDataSetChanged. In choose mode the spring-water balance is fetched up front, then the
 * bottom button asks the server for the selected expert's cost and either returns tid/fid to the
 * host activity at once, opens a confirm dialog or opens a recharge dialog. Follow and choice
 * changes are posted on EventBus so sibling instances of this fragment for other categories can
 * mirror them.
 */
package com.braleno.garvovia.fragment.expert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.RechargeActivity;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.NewExpertAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.entity.message.UpdateExpertStateMessage;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.x;
import org.xutils.http.RequestParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Receives UpdateExpertStateMessage only while started, because registration is tied to
 * onStart/onStop.
 */
public class ExpertListFragment extends Fragment {

    /**
     * Key under which newInstance stores the title argument.
     */
    public static final String ARG_TITLE = "title";
    /**
     * Passed to Navigator.startLoginForResult; onActivityResult reloads the list from page 0 when
     * a uid is present afterwards.
     */
    private static final int REQUEST_LOGIN = 102;
    /**
     * Used when this fragment starts RechargeActivity; onActivityResult then reloads the balance.
     */
    public static final int REQUEST_RECHARGE = 101;

    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.expert_classify_listview)
    private RecyclerView classifyListView;

    @ViewInject(R.id.tv_bottom)
    private TextView bottomTextView;

    /**
     * Position of the chosen expert in expertList, or -1 while nothing is chosen; the bottom
     * button refuses to ask with -1.
     */
    private int selectedIndex = -1;
    private String classifyId;
    private boolean chooseMode;
    private NewExpertAdapter adapter;
    /**
     * Zero-based page sent to the server; load-more increments it before requesting, and a failed
     * load-more decrements it again.
     */
    private int page = 0;
    private String uid;

    /**
     * Same list instance the adapter displays, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<NewExpertListInfo> expertList = new ArrayList<>();

    private Gson gson;
    private Dialog dialog;

    private Activity activity;
    private String cityCode;

    /**
     * Both start at -1 meaning not yet loaded; with springWater still -1 the check springWater >=
     * askCoin fails for any positive cost, e.g. askCoin 5 leads to the recharge dialog.
     */
    private int springWater = -1;
    private int askCoin = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, dialogs, setResult and finish inside network callbacks.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expert_list, container, false);
        // Fills the @ViewInject fields; it must run before any of them is touched below.
        x.view().inject(this, view);
        // An empty uid means not logged in; follow clicks check this and open login instead.
        uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
        // Must precede the chooseMode branch, since chooseMode is only set from the arguments
        // here.
        initData();
        if (chooseMode) {
            // The balance is needed only in choose mode, where askExpert compares it with the
            // expert's cost.
            loadSpringWater();
            bottomTextView.setVisibility(View.VISIBLE);
            bottomTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chooseMode) {
                        if (selectedIndex == -1) {
                            Toast.makeText(activity, "请选择一个行家", Toast.LENGTH_SHORT).show();
                        } else {
                            askExpert(selectedIndex);
                        }
                    }
                }
            });
        } else {
            bottomTextView.setVisibility(View.GONE);
        }
        // Order matters: setupAdapter creates the adapter that setupExpertClick and the
        // loadExperts callbacks use.
        setupAdapter();
        setupExpertClick();
        page = 0;
        loadExperts(true);
        return view;
    }

    private void initData() {
        gson = new Gson();
        Bundle args = getArguments();
        // Without arguments classifyId stays null and chooseMode stays false.
        if (args != null) {
            classifyId = args.getString("cid");
            chooseMode = args.getBoolean("chooseExpert");
        }
        // The stored city code is sent as siteId; "027" is used when none is stored.
        cityCode = SharedPrefs.getConfigString(getActivity(), "city", "027");
    }

    /**
     * Puts title, category id and choose flag into the arguments that initData reads back.
     */
    public static ExpertListFragment newInstance(String title, String cid, boolean isChooseExpert) {
        ExpertListFragment fragment = new ExpertListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean("chooseExpert", isChooseExpert);
        args.putString("cid", cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Type 0 (follow) is applied only when exactly one of this page and the sending page has cid
     * "-1", e.g. this "-1" and sender "3" updates, this "3" and sender "5" does not. Type 1
     * (choice) is applied on every page except the sender's own, so a page never reprocesses its
     * own post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExpertStateMessage(UpdateExpertStateMessage message) {
        int messageType = message.messageType;
        if (messageType == 0) {
            // 表示是关注状态的消息
            if ("-1".equals(classifyId) && !"-1".equals(message.pageCid)) {
                updateFollowState(message);
            }
            if (!"-1".equals(classifyId) && "-1".equals(message.pageCid)) {
                updateFollowState(message);
            }
        } else if (messageType == 1) {
            // 表示是选中状态的消息
            if (!classifyId.equals(message.pageCid)) {
                updateChooseState(message);
            }
        }
    }

    /**
     * 更新关注状态
     */
    private void updateFollowState(UpdateExpertStateMessage message) {
        // Matches by getId, updates only the first match and redraws the whole list.
        for (int i = 0; i < expertList.size(); i++) {
            if (expertList.get(i).getId().equals(message.eid)) {
                expertList.get(i).setFollow(message.isChoose);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 更新选择状态
     */
    private void updateChooseState(UpdateExpertStateMessage message) {
        // Enforces a single chosen item: the matching expert is checked and all others unchecked;
        // if eid is absent, all are unchecked and selectedIndex keeps its old value.
        String eid = message.eid;
        for (int i = 0; i < expertList.size(); i++) {
            if (eid.equals(expertList.get(i).getId())) {
                selectedIndex = i;
                expertList.get(i).setChoose(true);
            } else {
                expertList.get(i).setChoose(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends all filters as one JSON string in the "params" body field; isAsk is 1 in choose mode
     * and 0 otherwise, and page goes as a string.
     */
    private void loadExperts(final boolean refresh) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            if (chooseMode) {
                params.put("isAsk", 1);
            } else {
                params.put("isAsk", 0);
            }
            params.put("newClassify", classifyId);
            params.put("page", String.valueOf(page));
            params.put("siteId", cityCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.parents-portal.example/index.php/Port_v2/Discovery/getExpertListByNewClassify");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String res) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(res, NewExpertListInfo.class);
                if (responseInfo.getStatus() == 1) {
                    // A refresh replaces the list while a load-more appends, so page 0 results
                    // never stack on stale rows.
                    if (refresh) {
                        expertList.clear();
                    }
                    expertList.addAll((Collection<? extends NewExpertListInfo>) responseInfo.getSuccess_response());
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                } else {
                    int errorCode = responseInfo.getError_response().getCode();
                    // Error code 26 ends load-more without a toast and without rolling page back.
                    if (26 == errorCode) {
                        adapter.loadMoreEnd();
                    } else {
                        Toast.makeText(activity, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        // Rolls page back so the next load-more asks for the same page again, e.g.
                        // page 2 fails, page becomes 1, the next request increments it to 2.
                        if (!refresh) {
                            page--;
                        }
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(activity, "链接失败", Toast.LENGTH_SHORT).show();
                if (!refresh) {
                    page--;
                }
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the refresh spinner always stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 关注和取消关注行家
     */
    private void followExpert(final int position) {
        // The server call identifies the expert by getFid, while the local update and the
        // broadcast use getId.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("expId", expertList.get(position).getFid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.parents-portal.example/index.php/Port_v2/Discovery/followExpert");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    if (status == 1) {
                        // The server returns the resulting follow state, so the same request both
                        // follows and unfollows and the row shows what the server reports rather
                        // than a local flip.
                        boolean isFollow = object.getJSONObject("success_response").getBoolean("follow");
                        expertList.get(position).setFollow(isFollow);
                        // The broadcast that follows carries classifyId as pageCid so receivers
                        // can apply the cid rule in onExpertStateMessage.
                        adapter.notifyDataSetChanged();
                        // 通知其他页面修改关注状态
                        EventBus.getDefault().post(new UpdateExpertStateMessage(expertList.get(position).getId(), 0, isFollow, classifyId));
                    } else {
                        String msg = object.getJSONObject("error_response").getString("msg");
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(activity, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupAdapter() {
        swipeRefreshLayout.setColorSchemeResources(R.color.status_bar_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0 and replaces the list.
                page = 0;
                loadExperts(true);
            }
        });
        // The adapter shows expertList directly, which is why every change here calls
        // notifyDataSetChanged.
        adapter = new NewExpertAdapter(activity, expertList, chooseMode);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before loading; loadExperts undoes this if the request fails.
                page++;
                loadExperts(false);
            }
        }, classifyListView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
                if (view.getId() == R.id.tv_focus_expert) {
                    // Following requires login, so with no uid the login screen opens with
                    // REQUEST_LOGIN.
                    if (TextUtils.isEmpty(uid)) {
                        // 跳转到登陆页面
                        Navigator.startLoginForResult(activity, REQUEST_LOGIN);
                    } else {
                        // 关注/取消关注行家
                        followExpert(position);
                    }

                } else if (view.getId() == R.id.iv_check) {
                    // 选中某一个行家
                    for (int i = 0; i < expertList.size(); i++) {
                        // Single selection: exactly the tapped row is marked chosen.
                        if (i == position) {
                            expertList.get(i).setChoose(true);
                        } else {
                            expertList.get(i).setChoose(false);
                        }
                    }
                    selectedIndex = position;
                    // After redrawing, the choice is broadcast with this page's classifyId so
                    // other categories' pages move their check mark to the same expert.
                    adapter.notifyDataSetChanged();

                    // 通知其他页面修改选中状态
                    EventBus.getDefault().post(new UpdateExpertStateMessage(expertList.get(position).getId(), 1, true, classifyId));
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        classifyListView.setAdapter(adapter);
        classifyListView.setLayoutManager(layoutManager);
    }

    /**
     * Must run after setupAdapter because it attaches to the adapter created there.
     */
    private void setupExpertClick() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // In choose mode a row tap selects like the check icon; otherwise it opens the ask
                // screen for that expert.
                if (chooseMode) {
                    for (int i = 0; i < expertList.size(); i++) {
                        if (i == position) {
                            expertList.get(i).setChoose(true);
                        } else {
                            expertList.get(i).setChoose(false);
                        }
                    }
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    // 通知其他页面修改选中状态
                    EventBus.getDefault().post(new UpdateExpertStateMessage(expertList.get(position).getId(), 1, true, classifyId));
                } else {
                    Navigator.openExpertAsk(activity, expertList.get(position), uid);
                }
            }
        });
    }

    /**
     * The balance arrives as a string and is parsed into springWater, which askExpert later
     * compares against askCoin.
     */
    private void loadSpringWater() {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("token", SharedPrefs.getConfigString(activity, "new_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.parents-portal.example/index.php/Port_v2/Currency/getUserSpringWater");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("status") == 1) {
                        String springWaterString = object.getJSONObject("success_response").getString("springwater");
                        springWater = Integer.valueOf(springWaterString);
                    } else {
                        Toast.makeText(activity, object.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(activity, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Fetches the cost for the chosen expert and picks one of three paths: askCoin 0 returns at
     * once; askCoin 10 with springWater 12 opens the confirm dialog; askCoin 10 with springWater 8
     * opens the recharge dialog. A non-1 status or a request error shows nothing.
     */
    private void askExpert(final int position) {
        JSONObject params = new JSONObject();
        try {
            params.put("eid", expertList.get(position).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.parents-portal.example/index.php/Port_v2/Discovery/getAskSpringWater");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("status") == 1) {
                        askCoin = object.getJSONObject("success_response").getInt("ask_coin");
                        if (askCoin == 0) {
                            // 证明问答咨询是免费的
                            NewExpertListInfo expertListInfo = expertList.get(position);
                            Intent intent = new Intent();
                            intent.putExtra("tid", expertListInfo.getTid());
                            intent.putExtra("fid", expertListInfo.getFid());
                            // Hands tid and fid back to whatever started the host activity, then
                            // closes it.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            if (springWater >= askCoin) {

                                showChooseExpertDialog(position);
                            } else {
                                showRechargeDialog(position);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * show is called before setContentView, and the views are looked up only after the layout is
     * set.
     */
    private void showChooseExpertDialog(final int position) {
        final NewExpertListInfo expert = expertList.get(position);
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_choose_expert);
        TextView tipTitle = (TextView) dialog.findViewById(R.id.tip_title);
        tipTitle.setText("选择的行家是");
        String textTip = "本次提问您需要花费 " + String.valueOf(askCoin) + " 滴泉水,行家一周内未回答泉水将全额退还";
        SpannableStringBuilder builder = new SpannableStringBuilder(textTip);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color));
        // Colours just the cost digits: the prefix is 10 characters, so askCoin 15 colours
        // characters 10 to 12.
        builder.setSpan(span, "本次提问您需要花费 ".length(), "本次提问您需要花费 ".length() + String.valueOf(askCoin).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        final TextView tipExpertName = (TextView) dialog.findViewById(R.id.tip_expert_name);
        final TextView tipExpertSpring = (TextView) dialog.findViewById(R.id.tip_need_spring);
        final TextView tipExpertDescription = (TextView) dialog.findViewById(R.id.tip_expert_description);
        final TextView tipExpertContent = (TextView) dialog.findViewById(R.id.tip_expert_content);
        final ImageView avatar = (ImageView) dialog.findViewById(R.id.tip_expert_avatar);
        ImageLoader2.load(activity, expert.getAvatar(), avatar);

        tipExpertName.setText(expert.getTitle());
        tipExpertSpring.setText(builder);
        tipExpertDescription.setText(expert.getBrief());
        tipExpertContent.setText(expert.getContent());
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        // Despite its id, this button confirms the choice: it closes the dialog and returns tid
        // and fid like the free path.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
                Intent intent = new Intent();
                intent.putExtra("tid", expert.getTid());
                intent.putExtra("fid", expert.getFid());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

    }

    /**
     * The dialog is kept in the field so onDestroyView can dismiss it.
     */
    private void showRechargeDialog(final int position) {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_tip);
        TextView tipText = (TextView) dialog.findViewById(R.id.textDialogMessage);
        String textTip = "本次提问需要" + String.valueOf(askCoin) + "滴泉水\n您的泉水不足，请充值";
        SpannableStringBuilder builder = new SpannableStringBuilder(textTip);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color));
        // The prefix is 6 characters, so askCoin 20 colours characters 6 to 8.
        builder.setSpan(span, "本次提问需要".length(), "本次提问需要".length() + String.valueOf(askCoin).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(builder);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        dialogButton.setText("我要充值");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the dialog opened, and passes cost and current
                // balance along with tid/fid.
                NewExpertListInfo expertListInfo = expertList.get(position);
                Intent intent = new Intent(activity, RechargeActivity.class);
                intent.putExtra("isAskQuestion", true);
                intent.putExtra("needSpring", askCoin);
                intent.putExtra("mySpring", springWater);
                intent.putExtra("tid", expertListInfo.getTid());
                intent.putExtra("fid", expertListInfo.getFid());
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under REQUEST_RECHARGE, which reloads the balance.
                startActivityForResult(intent, REQUEST_RECHARGE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any open dialog when the view goes away, so it does not outlive its window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; after login, a non-empty stored uid alone triggers a reload
        // from page 0.
        switch (requestCode) {
            case REQUEST_LOGIN: {
                uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
                if (!TextUtils.isEmpty(uid)) {
                    page = 0;
                    loadExperts(true);
                }
                break;
            }
            case REQUEST_RECHARGE:
                // Only the balance is refreshed; the user taps the bottom button again to re-run
                // askExpert with the new amount.
                loadSpringWater();
                break;
        }
    }
}
