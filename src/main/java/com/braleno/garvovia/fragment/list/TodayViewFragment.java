/*
 * Shows a paged list of entries for the type and grade given to `newInstance`, and opens a tapped
 * entry in a screen chosen by the entry's type string. `onCreate` reads the arguments, `onAttach`
 * keeps the context only when the host is `TodayViewActivity`, and `initView` wires the views and
 * starts the first load. For type 3 the board request must finish first: its reply fills the board
 * strip, takes the preselected fid and only then calls `loadList`. The `page` field is shared by
 * refresh, load-more and board taps. Each request posts its JSON as a single "params" body field.
 */
package com.braleno.garvovia.fragment.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.ThreadCollectionActivity;
import com.melsalio.jiazhan100.TodayViewActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.adapter.SchoolClassifyAdapter2;
import com.braleno.garvovia.adapter.TodayEssenceAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.entity.Item;
import com.braleno.garvovia.entity.TodayEssenceBean;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;

/**
 * Lists items of one `type` for one grade. For type 3 a horizontal board strip filters the list by
 * fid. Pull-to-refresh reloads page 0, and `onLoadMoreRequested()` appends the next page.
 */
public class TodayViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Bundle keys for the type and the grade id; `newInstance` writes them and `onCreate` reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Sent as "type" with every list request; the value 3 also turns on the board strip and the
     * "fid" field.
     */
    private int type;
    private String gradeId;

    /**
     * Stays null unless the host is `TodayViewActivity`, and is cleared in `onDetach`; the
     * callbacks check it before showing a toast.
     */
    private Context context;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TodayEssenceAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * `notifyDataSetChanged()` updates the screen. The click handler indexes into it directly.
     */
    private List<TodayEssenceBean> essenceList = new ArrayList<>();

    /**
     * Zero-based page index sent to the server. `onLoadMoreRequested()` raises it before the
     * request, and a failed load-more lowers it again.
     */
    private int page;

    public TodayViewFragment() {
        // Required empty public constructor
    }

    /**
     * Keeping the values in the arguments bundle lets them survive when the system recreates the
     * fragment.
     */
    public static TodayViewFragment newInstance(int type, String gradeId) {
        TodayViewFragment fragment = new TodayViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, type);
        args.putString(ARG_PARAM2, gradeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 and gradeId stays null, and both are sent that way.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_PARAM1);
            gradeId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_view, container, false);
        initView(view);
        return view;
    }

    private String siteId;
    private RecyclerView boardRecyclerView;
    private SchoolClassifyAdapter2 boardAdapter;
    private List<Item.Success_response.Boards> boards = new ArrayList<>();
    private String fid;

    private void initView(View view) {
        // Read once per view creation from the "city" preference, with a fixed default when it is
        // unset.
        siteId = SharedPrefs.getConfigString(context, "city", "027");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_today);
        refreshLayout.setColorSchemeResources(R.color.blue_index);
        refreshLayout.setOnRefreshListener(this);

        adapter = new TodayEssenceAdapter(1, essenceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置Adapter
        recyclerView.setAdapter(adapter);
        // Binds load-more to this RecyclerView, so scrolling to the end calls
        // `onLoadMoreRequested()`.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position maps straight to essenceList, so the adapter must never show rows
                // that are not in that list.
                openEssence(essenceList.get(position));
            }
        });

        if (type == 3) {
            boardRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_board);
            boardAdapter = new SchoolClassifyAdapter2(boards);
            boardRecyclerView.setAdapter(boardAdapter);
            boardRecyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
            layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            boardRecyclerView.setLayoutManager(layoutManager1);
            boardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    //选中啥，这里设置啥
                    for (int i = 0; i < boards.size(); i++) {
                        // Only the tapped board stays selected. For example, tapping position 2 of
                        // four boards gives isSelect "0", "0", "1", "0".
                        if (position == i) {
                            boards.get(i).setIsSelect("1");
                        } else {
                            boards.get(i).setIsSelect("0");
                        }
                    }

                    boardAdapter.notifyDataSetChanged();
                    // Switching board starts again from page 0 with a refresh, so the new board's
                    // items replace the old ones instead of being appended.
                    fid = boards.get(position).getFid();
                    page = 0;
                    loadList(true);
                }
            });
            // This path does not call `loadList()` itself; the board reply does, so the first list
            // request already carries a fid.
            loadBoards();
        } else {
            loadList(true);
        }
    }

    private void loadBoards() {
        JSONObject object = new JSONObject();
        try {
            // If anything in this block throws, the trace is printed and the request still goes
            // out with whatever fields were added before the failure.
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            object.put("client", 0);
            object.put("version", version);
            object.put("gradeId", gradeId);
            object.put("siteId", siteId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://app.example/api/app/pointView/section");
        // The server takes the whole query as one JSON string in the "params" form field.
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Item item = JsonUtil.fromJson2(result, Item.class);
                // A null parse result counts as a failure, the same as a status other than 1.
                if (item != null && item.getStatus() == 1) {
                    boards.clear();
                    boards.addAll(item.getSuccess_response().getBoards());
                    boardAdapter.notifyDataSetChanged();
                    // The first board the server marks "1" becomes the filter. If none is marked,
                    // fid keeps its earlier value (null on the first load) and the list request
                    // still goes out.
                    for (Item.Success_response.Boards board : boards) {
                        if ("1".equals(board.getIsSelect())) {
                            fid = board.getFid();
                            break;
                        }
                    }
                    // The list is reloaded from whatever page is current; on first creation that
                    // is 0.
                    loadList(true);
                } else {
                    if (item == null) {
                        // This toast uses `getActivity()`, not the stored context.
                        Toast.makeText(getActivity(), "未接到参数，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else if (context != null) {
                        Toast.makeText(context, item.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (context != null) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * isRefresh chooses between replacing and appending. The caller must set page first: 0 for a
     * refresh, or the raised value for load-more.
     */
    private void loadList(final boolean isRefresh) {
        JSONObject object = new JSONObject();
        try {
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            object.put("client", 0);
            object.put("version", version);
            object.put("gradeId", gradeId);
            object.put("siteId", siteId);
            object.put("page", page);
            object.put("type", type);
            // fid is added only in the board-filtered mode.
            if (type == 3) {
                object.put("fid", fid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://app.example/api/app/pointView/list");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(result, TodayEssenceBean.class);
                if (responseInfo.getStatus() == 1) {
                    // A refresh replaces the list and a later page appends to it. For example,
                    // page 0 gives 10 items, then `onLoadMoreRequested()` asks for page 1 and the list grows to 20.
                    if (isRefresh) {
                        essenceList.clear();
                    }
                    essenceList.addAll((Collection) responseInfo.getSuccess_response());
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                } else {
                    // Error code 26 ends paging with `loadMoreEnd()`. It leaves the list as it is
                    // and does not step page back.
                    if (responseInfo.getError_response().getCode() == 26) {
                        adapter.loadMoreEnd();
                    } else {
                        if (context != null) {
                            Toast.makeText(context, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Only a load-more steps back, so the next scroll asks for the same page
                        // again. For example, a failed page 3 leaves page at 2, and the next
                        // load-more retries 3. A refresh is already at 0.
                        if (!isRefresh) {
                            page--;
                        }
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (!isRefresh) {
                    page--;
                }
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {
                // Runs after success and after error alike, so the pull-to-refresh spinner always
                // stops.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 打开指定页面
     *
     * @param bean 内容实体类
     */
    private void openEssence(TodayEssenceBean bean) {
        // The entry's type string picks the target, and `getTid()` carries the main id in every
        // case. "fid" and "tid" start their own screens and return early. The other known types
        // fill this intent and fall through to the shared `startActivity` call. Unknown types do
        // nothing. "url" and "voicelive" both open `TakePassWord`: one takes its url from tid, the
        // other from extras.
        Intent intent = new Intent();
        switch (bean.getType()) {
            case "fid":
                Navigator.openSchool(context, bean.getTid());
                return;
            case "tid":
                intent.setClass(context, WebActivity.class);
                intent.putExtra("tid", bean.getTid());
                startActivity(intent);
                return;
            case "url":
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("url", bean.getTid());
                intent.putExtra("title", bean.getTitle());
                break;
            case "eid":
                intent.setClass(context, ExpertDetailActivity.class);
                intent.putExtra("fromAdv", true);
                intent.putExtra("fid", bean.getTid());
                intent.putExtra("eid", bean.getExtras());
                break;
            case "collection":
                intent.setClass(context, ThreadCollectionActivity.class);
                intent.putExtra("collectionId", bean.getTid());
                break;
            case "ask":
                intent.setClass(context, QuestionDetailActivity.class);
                intent.putExtra("tid", bean.getTid());
                intent.putExtra("pid", bean.getExtras());
                break;
            case "vod":
                intent.setClass(context, VideoReplayActivity.class);
                intent.putExtra("replayId", bean.getTid());
                break;
            case "videolive":
                intent.setClass(context, LiveDetailActivity.class);
                intent.putExtra("liveid", bean.getTid());
                break;
            case "voicelive":
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("title", bean.getTitle());
                intent.putExtra("liveid", bean.getTid());
                intent.putExtra("url", bean.getExtras());
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Resetting page here lets a refresh after several load-mores start over from the first
        // page.
        page = 0;
        loadList(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, so after page 0 the first load-more asks for page
        // 1.
        page++;
        loadList(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves context null.
        if (context instanceof TodayViewActivity) {
            this.context = context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it makes replies that arrive after detach skip their toasts.
        context = null;
    }
}
