/*
 * Shows a paged list of community threads for one board or a set of boards. The threads come from
 * a thread-list endpoint whose "params" body is a JSON object carrying fids or fid, order, page,
 * classid and siteId. Board choice arrives over EventBus: onBoardSelected sets the static boardFid
 * and fids and loads page 1 itself, while onInitFids sets fids and calls loadThreads. When a board
 * fid is set, loadBoardTags fetches that board's thread classes into a horizontal tag header, and
 * tapping a tag sets selectedTypeId and reloads. hasHeader records whether that header is in the
 * XListView, and the click handlers use it to shift list positions onto thread indexes.
 */
package com.braleno.garvovia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.adapter.BoardTagAdapter;
import com.braleno.garvovia.adapter.CommunityDetailAdapter;
import com.braleno.garvovia.entity.BoardThreadInfo;
import com.braleno.garvovia.entity.Event;
import com.braleno.garvovia.entity.Item;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 帖子详情 列表界面
 */
public class ThreadListFragment extends Fragment implements XListView.XListViewListener {

    /**
     * Argument key for the order type; newInstance writes it and onCreateView copies it into
     * orderType, which is sent as "order".
     */
    public static final String DATA_TYPE = "data_type";

    private String orderType;
    private XListView listView;
    /**
     * One-based page number: refresh resets it to 1 and load more increments it before the
     * request.
     */
    private int page = 1;
    private FrameLayout emptyView;
    private CommunityDetailAdapter threadAdapter;
    private LinearLayout passwordLayout;
    /**
     * boardFid and fids are static, so they are shared by every instance of this class and outlive
     * view and fragment recreation; a new view can therefore load the board chosen earlier.
     */
    private static String boardFid;
    private static ArrayList<String> fids;
    /**
     * True while the tag header is in the list, or while one is being added; position arithmetic
     * in the click handlers depends on it.
     */
    private boolean hasHeader = false;
    private View headerView;
    private RecyclerView tagRecyclerView;
    private BoardTagAdapter tagAdapter;
    private List<BoardThreadInfo.BoardThread> boardThreads = new ArrayList<>();
    private Activity activity;
    /**
     * null means no tag filter, which is sent as classid "0".
     */
    private String selectedTypeId = null;
    /**
     * Set in onDestroyView and cleared in onCreateView; onBoardSelected ignores events while the
     * view is gone.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, which is longer than the view's life, so
        // events can arrive while there is no view; the destroyed flag covers that gap.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 版块详情选择版块中子版块的时候接收事件 显示帖子列表
     *
     * @param boards Board
     */
    @Subscribe
    public void onBoardSelected(Item.Success_response.Boards boards) {
        // Events flagged isActivity are ignored here, as are events that arrive after the view is
        // destroyed.
        if (boards.isActivity() || destroyed)
            return;
        // A new board clears any tag filter and restarts at page 1.
        selectedTypeId = null;
        page = 1;
        if (boards != null) {
            boardFid = boards.getFid();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                // fids is overwritten by the board's list, so when that list is null or empty the
                // request below uses the single boardFid instead.
                fids = boards.getFids();
                System.out.println(fids.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fids != null && fids.size() > 0) {
                //根据版块fids请求数据
                for (int i = 0; i < fids.size(); i++) {
                    try {
                        // Each fid string is parsed to an int at its own index. A non-numeric
                        // entry is skipped and its slot is padded with null when a later index is
                        // written, e.g. ["5","x","9"] becomes [5,null,9].
                        jsonArray.put(i, Integer.parseInt(fids.get(i)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    jsonObject.put("fids", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                //根据fid请求数据
                try {
                    jsonObject.put("fid", boardFid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                jsonObject.put("order", orderType);
                // Page is always "1" here, sent as a string, whereas loadThreads sends the page as
                // a number.
                jsonObject.put("page", "1");
                if (selectedTypeId != null)
                    jsonObject.put("classid", selectedTypeId);
                else jsonObject.put("classid", "0");
                // siteId is the stored city code, defaulting to "027".
                jsonObject.put("siteId", SharedPrefs.getConfigString(activity, "city", "027"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams request = new RequestParams("https://th7.jz100.com/index.php/Port_v2/Community/getNewDigestThreadList");
            request.addBodyParameter("params", jsonObject.toString());
            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    final Event event = JsonUtil.fromJson2(result, Event.class);
                    if (event.getStatus() == 1) {
                        //第一次加载数据 显示tag走这里
                        final List<Event.Success_response> threads = event.getSuccess_response();
                        if (threads != null) {
                            // When a non-empty board fid is set, the first response adds the
                            // header through loadBoardTags(false) and later responses only refresh
                            // its tags. hasHeader is set at once, before the tags arrive, so a
                            // second response does not add the header twice; loadBoardTags resets
                            // it if adding fails.
                            if (boardFid != null && !boardFid.equals("")) {
                                if (boardFid != null) {
                                    if (!hasHeader) {
                                        loadBoardTags(false);
                                        hasHeader = true;
                                    } else {
                                        loadBoardTags(true);
                                    }
                                }
                            } else {
                                // 没有fid时移除HeaderView
                                if (hasHeader) {
                                    // With no board fid the header is detached and dropped;
                                    // loadBoardTags inflates a new one if a header is needed
                                    // later.
                                    listView.removeHeaderView(headerView);
                                    headerView = null;
                                    hasHeader = false;
                                }
                            }
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // A new adapter replaces any earlier one, so pages appended before are
                            // discarded.
                            threadAdapter = new CommunityDetailAdapter(getActivity(), threads);
                            listView.setAdapter(threadAdapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Event.Success_response success_response;
                                    // The list has one leading row ahead of the threads, or two
                                    // with the tag header. Without the header, position 1 maps to
                                    // threads[0]; with it, position 2 maps to threads[0], and
                                    // position 1 (the header itself) also falls back to
                                    // threads[0].
                                    if (hasHeader) {
                                        if (position - 2 != -1) {
                                            success_response = threads.get(position - 2);
                                        } else {
                                            success_response = threads.get(position - 1);
                                        }
                                    } else {
                                        success_response = threads.get(position - 1);
                                    }
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    intent.putExtra("tid", success_response.getTid());
                                    // The "isShowMyReply" extra carries the thread author's id.
                                    intent.putExtra("isShowMyReply", success_response.getAuthorid());
                                    intent.putExtra("uid", "");
                                    intent.putExtra("fid", success_response.getFid());
                                    intent.putExtra("title", success_response.getTitle());
                                    startActivity(intent);

                                }
                            });
                        }
                    } else {
                        // Error code 100 shows the empty view; any other error code keeps the list
                        // visible.
                        if (event.getError_response().getCode() == 100) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onError(String message) {

                }

                @Override
                public void onFinished() {
                    // The loading dialog is dismissed once the request completes, whether it
                    // succeeded or failed.
                    DialogUtils.dismissLoadingDialog(activity);
                }
            });
        }
    }

    /**
     * 接收版块fids并重新加载帖子列表
     *
     * @param initFids Fids
     */
    @Subscribe
    public void onInitFids(Event.InitFids initFids) {
        if (initFids.isActivity())
            return;
        // getFids must return an ArrayList for this cast to succeed; boardFid is left unchanged,
        // so whenever fids is non-empty the request is built from fids.
        fids = (ArrayList<String>) initFids.getFids();
        loadThreads(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_item_detail, container, false);
        // Cleared here because the fragment instance can get a new view after onDestroyView set
        // the flag.
        destroyed = false;
        listView = (XListView) root.findViewById(R.id.item_detail_list);
        emptyView = (FrameLayout) root.findViewById(R.id.no_data_view);
        passwordLayout = (LinearLayout) root.findViewById(R.id.ll_need_password);
        passwordLayout.setVisibility(View.GONE);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments orderType stays null, and org.json's put with a null value removes
            // the "order" key from the request.
            orderType = arguments.getString(DATA_TYPE);
        }
        activity = getActivity();
        // The header is inflated in advance but attached only once loadBoardTags gets a successful
        // response.
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_detail_fragment_list_header, null);
        // Because the board state is static, a board chosen before this view existed is loaded at
        // once.
        if (fids != null || boardFid != null) {//第一次进来根据版块fid or fids加载数据
            loadThreads(true);
        }
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        return root;
    }

    /**
     * 加载版块的帖子分类，作为列表头部的tag显示
     *
     * @param headerExists 头部已添加时只刷新tag数据
     */
    private void loadBoardTags(final boolean headerExists) {
        // Requests the thread classes of the current boardFid from the board-class endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fid", boardFid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://th7.jz100.com/index.php/Port_v2/Community/getBoardThreadClass");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                BoardThreadInfo info = JsonUtil.fromJson2(result, BoardThreadInfo.class);
                if (info.getStatus() == 1) {
                    boardThreads = info.getSuccess_response();
                    // The first class is marked selected (isSelect 1), so the tag row starts with
                    // it highlighted.
                    boardThreads.get(0).setIsSelect(1);
                    //添加头部
                    if (!headerExists) {
                        // headerView is null after it was removed because no board fid was set; in
                        // that case a new header is inflated.
                        if (headerView == null) {
                            headerView = LayoutInflater.from(activity).inflate(R.layout.item_detail_fragment_list_header, null);
                        }
                        listView.addHeaderView(headerView);
                        hasHeader = true;
                        tagRecyclerView = (RecyclerView) headerView.findViewById(R.id.tag_recycler_view);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        tagRecyclerView.setLayoutManager(linearLayoutManager);
                        tagAdapter = new BoardTagAdapter(activity, boardThreads);
                        tagAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // A tap stores the tapped class's typeid and reloads from page 1,
                                // so classid filters the list.
                                selectedTypeId = boardThreads.get(position).getTypeid();
                                loadThreads(true);
                            }
                        });
                        tagRecyclerView.setAdapter(tagAdapter);
                    } else {
                        // When the header already exists, only the adapter's data is swapped,
                        // without adding a second header.
                        if (tagAdapter != null && boardThreads != null) {
                            tagAdapter.setItems(boardThreads);
                        }
                    }
                } else {
                    // Rolls back the hasHeader value that the caller set before the request, but
                    // only when this call was meant to add the header.
                    if (!headerExists)
                        hasHeader = false;
                    Toast.makeText(activity, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                if (!headerExists)
                    hasHeader = false;
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the fragment with the given order type stored under DATA_TYPE.
     */
    public static ThreadListFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(DATA_TYPE, type);
        ThreadListFragment fragment = new ThreadListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 加载数据
     *
     * @param refresh 是否刷新
     */
    public void loadThreads(final boolean refresh) {
        // For example, a refresh sets page to 1, while load more from page 3 requests page 4.
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (fids != null && fids.size() > 0) {//根据版块fids请求数据
            for (int i = 0; i < fids.size(); i++) {
                try {
                    jsonArray.put(i, Integer.parseInt(fids.get(i)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                jsonObject.put("fids", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {//根据版块fid请求数据
            // With no fids and an empty boardFid, neither key is sent and the request is filtered
            // only by order, classid and siteId.
            if (!TextUtils.isEmpty(boardFid))
                try {
                    jsonObject.put("fid", boardFid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        try {
            jsonObject.put("order", orderType);
            //设置帖子页面
            jsonObject.put("page", page);
            //帖子类型 此处设置为0代表显示所有类型
            if (selectedTypeId != null)
                jsonObject.put("classid", selectedTypeId);
            else jsonObject.put("classid", "0");
            //设置城市
            jsonObject.put("siteId", SharedPrefs.getConfigString(activity, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://th7.jz100.com/index.php/Port_v2/Community/getNewDigestThreadList");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Event event = JsonUtil.fromJson2(result, Event.class);
                if (event.getStatus() == 1) {
                    List<Event.Success_response> threads = event.getSuccess_response();
                    if (threads != null) {
                        // fids without boardFid removes the header; boardFid without fids adds it
                        // the first time.
                        if (boardFid == null && fids != null && hasHeader) {//没有fid时移除头部
                            listView.removeHeaderView(headerView);
                            headerView = null;
                            hasHeader = false;
                        } else if (boardFid != null && fids == null && !hasHeader) {//第一次切换到选项卡的时候显示帖子类型
                            loadBoardTags(false);
                            hasHeader = true;
                        }
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A refresh reuses the existing adapter and replaces its items,
                        // re-attaching it to the list; load more appends to the adapter and shows
                        // nothing while no adapter exists yet.
                        if (refresh) {
                            if (threadAdapter == null) {
                                threadAdapter = new CommunityDetailAdapter(activity, threads);
                                listView.setAdapter(threadAdapter);
                            } else {
                                listView.setAdapter(threadAdapter);
                                threadAdapter.setItems(threads);
                            }

                        } else {
                            if (threadAdapter != null)
                                threadAdapter.appendItems(threads);
                        }
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Event.Success_response success_response;
                                // Items are read from the adapter, so appended pages count too;
                                // with the header, position 2 maps to item 0, and without it,
                                // position 1 does.
                                if (hasHeader) {//有header需要特殊处理
                                    success_response = (Event.Success_response) threadAdapter.getItems().get(position - 2);
                                } else {
                                    success_response = (Event.Success_response) threadAdapter.getItems().get(position - 1);
                                }
                                Intent intent = new Intent(activity, WebActivity.class);
                                intent.putExtra("tid", success_response.getTid());
                                intent.putExtra("isShowMyReply", success_response.getAuthorid());
                                intent.putExtra("uid", "");
                                intent.putExtra("fid", success_response.getFid());
                                intent.putExtra("title", success_response.getTitle());
                                startActivity(intent);

                            }
                        });
                    }
                } else {
                    // The empty view appears only for a refresh that returns code 100; any other
                    // error, or any error on load more, keeps the list and its current items
                    // visible.
                    if (refresh && event.getError_response().getCode() == 100) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String message) {
                // Any network failure shows a short toast; the list state is left unchanged.
                Toast.makeText(activity, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog(activity);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads once a board or boards are chosen; the indicator stops at
        // once, without waiting for the response.
        if (fids != null || boardFid != null)
            loadThreads(true);
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Load more requests the next page whether or not a board is set, and the footer stops at
        // once without waiting for the response.
        loadThreads(false);
        listView.stopLoadMore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter and header flag are reset so the next onCreateView starts a fresh list,
        // while the static board selection is kept for that view.
        threadAdapter = null;
        hasHeader = false;
        destroyed = true;
    }

}
