/*
 * Shows a board's threads in an XListView, fetching pages from the community thread-list endpoint.
 * For a single board it also shows a horizontal strip of thread-class tags as a list header. A
 * selection arrives either as a Boards event (onBoardChanged) or as an Event.InitFids list. It is
 * kept in static fields, so every instance shares the latest selection and a recreated view can
 * reload from it. loadThreads handles refresh, paging, class filtering and the password answer. A
 * code 2 answer shows a password form; submitting it stores the password in
 * CommunityFragment.boardPasswords and posts a Boards event that triggers a fresh load.
 */
package com.braleno.garvovia.fragment.activity;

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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/*把详情里的内容作为一个Fragment*/
public class ThreadListFragment extends Fragment implements View.OnClickListener,XListView.XListViewListener {
    /**
     * Argument key. The value is read in onCreateView and sent as the request's "order" field.
     */
    public static final String DATA_TYPE = "data_type";
    /**
     * Static, so the fid list is shared by all pages in the pager and survives view recreation.
     * When non-empty it takes priority over currentFid in requests.
     */
    private static ArrayList<String> currentFids;
    /**
     * Static single-board fid. It is also the key for the password maps in CommunityFragment.
     */
    private static String currentFid;
    private Activity activity;
    private FrameLayout noDataView;
    private LinearLayout emptyView;
    private LinearLayout passwordLayout;
    private EditText passwordInput;
    private TextView commitButton;
    private XListView listView;
    private List<Event.Success_response> threads = new ArrayList<>();
    private CommunityDetailAdapter threadAdapter;
    private String dataType;
    /**
     * Page number, starting at 1. Load-more increments it, and a failed load-more or a "no data"
     * answer steps it back.
     */
    private int currentPage = 1;
    private View headerView;
    /**
     * True while headerView is attached, or while tag loading is in flight. The item-click
     * position mapping depends on it.
     */
    private boolean headerShown = false;
    private RecyclerView tagRecyclerView;
    private List<BoardThreadInfo.BoardThread> boardThreads = new ArrayList<>();
    private BoardTagAdapter tagAdapter;
    /**
     * Selected thread class. Null is sent as classid "0".
     */
    private String typeId = null;
    /**
     * Set in onDestroyView and cleared in onCreateView, so onBoardChanged skips events while no
     * list view exists.
     */
    private boolean viewDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
/**
 * 获取Intent传过来的byBoards
 * @param boards
 */
    @Subscribe
    public void onBoardChanged(final Item.Success_response.Boards boards){
        // Only events flagged as activity are handled. The password submit in onClick sets this
        // flag on the Boards event it posts.
        if(boards.isActivity() && !viewDestroyed){
            // A new board starts unfiltered at page 1.
            typeId = null;
            currentPage = 1;
            if(null!=boards){
                /**版块ID*/
                currentFid =  boards.getFid();
                JSONObject jsonParam = new JSONObject();
                JSONArray fidsArr = new JSONArray();
                // A non-empty fid list is sent as "fids" and the single fid is then omitted;
                // otherwise "fid" is sent.
                currentFids = boards.getFids();
                if(currentFids != null && currentFids.size() > 0) {
                    for (int i=0;i<currentFids.size();i++){
                        try {
                            // Each entry is parsed to an int at its own index, and a non-numeric
                            // entry is skipped. JSONArray pads skipped indexes with null, so
                            // ["3","x","5"] becomes [3,null,5].
                            fidsArr.put(i,Integer.parseInt(currentFids.get(i)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        jsonParam.put("fids", fidsArr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        jsonParam.put("fid", currentFid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    jsonParam.put("order", dataType);
                    jsonParam.put("page", "1");          /**第一页*/
                    if (typeId != null) {
                        jsonParam.put("classid", typeId);
                    } else {
                        jsonParam.put("classid", "0");
                    }
                    // The password is sent only when a non-empty one is stored for this fid.
                    if(!TextUtils.isEmpty(CommunityFragment.boardPasswords.get(currentFid))){
                        jsonParam.put("password",CommunityFragment.boardPasswords.get(currentFid));
                    }
                    jsonParam.put("siteId",SharedPrefs.getConfigString(activity, "city", "027"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/Community/getThreadListV1");
                httpRequest.addBodyParameter("params",jsonParam.toString());
                HttpRequestManager.post(httpRequest, new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Closes the dialog opened by CommunityFragment.initPager.
                        DialogUtils.dismissLoadingDialog(activity);
                        Event event = JsonUtil.fromJson2(result, Event.class);
                        if (event.getStatus() == 1) {
                            List<Event.Success_response> success_response = event.getSuccess_response();
                            if (success_response != null){
                                // A board change replaces the list rather than appending to it.
                                threads.clear();
                                threads.addAll(success_response);
                                // With no single board the tag header is removed. Otherwise tags
                                // are fetched: the first time attaches the header, and later calls
                                // only refresh the tag data.
                                if(currentFid==null || currentFid.equals("")){
                                    //移除
                                    if (headerShown) {
                                        listView.removeHeaderView(headerView);
                                        headerView = null;
                                        headerShown = false;
                                    }
                                }else if(currentFid!=null){
                                    if(!headerShown){
                                        loadBoardClasses(false);
                                        headerShown = true;
                                    }else{
                                        loadBoardClasses(true);
                                    }
                                }
                                noDataView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // A new adapter is bound on every board change, replacing any
                                // earlier one.
                                threadAdapter = new CommunityDetailAdapter(activity, threads);
                                listView.setAdapter(threadAdapter);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Event.Success_response response;
                                        // Maps the tapped position to a threads index. With the
                                        // header, position 1 gives index 0 and any other position
                                        // p gives p-2 (p=3 gives index 1). Without the header, p-1
                                        // is used.
                                        if (headerShown) {
                                            if (position - 2 != -1) {
                                                response = threads.get(position - 2);
                                            }else {
                                                response = threads.get(position - 1);
                                            }
                                        } else {
                                            response = (Event.Success_response) threads.get(position - 1);
                                        }
                                        // Opens the thread page with its id, author id, fid and
                                        // title. uid is left empty.
                                        Intent intent = new Intent(activity,WebActivity.class);
                                        intent.putExtra("tid",response.getTid());
                                        intent.putExtra("isShowMyReply",response.getAuthorid());
                                        intent.putExtra("uid","");
                                        intent.putExtra("fid",response.getFid());
                                        intent.putExtra("title",response.getTitle());
                                        startActivity(intent);
                                    }
                                });
                            }
                        }else{
                            // Code 100 shows the empty view and code 2 shows the password form.
                            // Any other code keeps the current list visible.
                            switch (event.getError_response().getCode()){
                                case 100:
                                    //暂无数据
                                    noDataView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    passwordLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    //需要输入密码
                                    CommunityFragment.passwordVerified.put(currentFid,true);
                                    CommunityFragment.boardPasswords.put(currentFid,"");
                                    noDataView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    passwordLayout.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    passwordInput.setText("");
                                    break;
                                default:
                                    noDataView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(String content) {
                        // On a network error only the dialog is closed, and the list keeps its
                        // previous contents.
                        DialogUtils.dismissLoadingDialog(activity);
                    }
                    @Override
                    public void onFinished() {
                    }
                });
            }
       }
    }
    /**
     * 打开tag
     * @param event
     */
    @Subscribe
    public void onInitFids(Event.InitFids event){
        if (event.isActivity()){
            // A fid list replaces the single board. Clearing currentFid makes loadThreads drop the
            // tag header and look up passwords under a null key.
            currentFids = (ArrayList<String>) event.getFids();
            currentFid = null;
            loadThreads(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_detail, container, false);
        // Re-enables onBoardChanged for this new view.
        viewDestroyed = false;
        listView = (XListView) view.findViewById(R.id.item_detail_list);
        noDataView = (FrameLayout) view.findViewById(R.id.no_data_view);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_no_data);
        passwordLayout = (LinearLayout) view.findViewById(R.id.ll_need_password);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        commitButton = (TextView) view.findViewById(R.id.tv_commit_password);
        commitButton.setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            dataType = arguments.getString(DATA_TYPE);
        }
        activity = getActivity();
        // Inflated up front. loadBoardClasses inflates a new one only when a removal has set it to
        // null.
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_detail_fragment_list_header, null);
       /*从Intent获取过来后又销毁加载销毁的语句会进入为未填内容，而此时获取不到dataType，fids，fid null不能用于请求 */
        if (currentFids != null || currentFid != null) {
            loadThreads(true);
        }
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        return view;
    }
    /**
     * 进入后先加载tag，在加载数据，在真实加入tag标签
     */
    private void loadBoardClasses(final boolean reload) {
        JSONObject jsonParam = new JSONObject();
        try {
                jsonParam.put("fid", currentFid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/Community/getBoardThreadClass");
        httpRequest.addBodyParameter("params",jsonParam.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                BoardThreadInfo threadInfo = JsonUtil.fromJson2(result,BoardThreadInfo.class);
                if(threadInfo.getStatus()==1){
                    boardThreads = threadInfo.getSuccess_response();
                    // The first class is marked selected as the default tag.
                    boardThreads.get(0).setIsSelect(1);
                    if(!reload){
                        if (headerView == null) {
                            headerView = LayoutInflater.from(activity).inflate(R.layout.item_detail_fragment_list_header, null);
                        }
                        listView.addHeaderView(headerView);
                        headerShown = true;
                        tagRecyclerView = (RecyclerView) headerView.findViewById(R.id.tag_recycler_view);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        tagRecyclerView.setLayoutManager(layoutManager);
                        tagAdapter = new BoardTagAdapter(activity,boardThreads);
                        tagAdapter.setOnItemClickListener(new OnItemClickListener(){
                            @Override
                            public void onItemClick(View view, int position) {
                                // Tapping a tag filters by its typeid and reloads from page 1.
                                typeId = boardThreads.get(position).getTypeid();
                                loadThreads(true);
                            }
                        });
                        tagRecyclerView.setAdapter(tagAdapter);
                    }else{
                        tagAdapter.updateData(boardThreads);
                    }
                    } else {
                        // Callers set headerShown to true right after starting this request.
                        // Resetting it on failure lets the next successful load try to attach the
                        // header again.
                        if (!reload)
                            headerShown = false;
                        Toast.makeText(activity, threadInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
            }
            @Override
            public void onError(String content) {
                if (!reload)
                    headerShown = false;
            }
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The text becomes the DATA_TYPE argument and ends up as the request's "order".
     */
    public static ThreadListFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(DATA_TYPE, text);
        ThreadListFragment fragment = new ThreadListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * refresh restarts at page 1, while load-more asks for the next page. Example: at page 2,
     * loadThreads(false) requests page 3.
     */
    public void loadThreads(final boolean refresh){
        if(refresh){
            currentPage = 1;
        }else {
            currentPage += 1;
        }
        JSONObject jsonParam = new JSONObject();
        JSONArray fidsArr = new JSONArray();
        // Fids take priority over fid. With neither, the request carries only order, page, classid
        // and siteId.
        if(currentFids != null && currentFids.size() > 0) {
            for (int i = 0; i < currentFids.size(); i++) {
                try {
                    fidsArr.put(i, Integer.parseInt(currentFids.get(i)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
                try {
                    jsonParam.put("fids", fidsArr);
                 } catch (JSONException e) {
                    e.printStackTrace();
                    }
       }else if(!TextUtils.isEmpty(currentFid)){
                try {
                    jsonParam.put("fid", currentFid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
          }
        try {
            jsonParam.put("order", dataType);
            // Sent as a number here, while onBoardChanged sends the string "1".
            jsonParam.put("page", currentPage);
            if(typeId!=null){
                jsonParam.put("classid",typeId);
            }else{
                jsonParam.put("classid","0");
            }
            if(!TextUtils.isEmpty(CommunityFragment.boardPasswords.get(currentFid))){
                jsonParam.put("password",CommunityFragment.boardPasswords.get(currentFid));
            }
            jsonParam.put("siteId",SharedPrefs.getConfigString(activity, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/Community/getThreadListV1");
        httpRequest.addBodyParameter("params",jsonParam.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissLoadingDialog(activity);
                Event event = JsonUtil.fromJson2(result, Event.class);
                if (event.getStatus() == 1) {
                    List<Event.Success_response> success_response = event.getSuccess_response();
                    if (success_response != null){
                        // Refresh replaces the list and load-more appends to it.
                        if(refresh){
                            threads.clear();
                        }
                        threads.addAll(success_response);
                        // The header is dropped for a fid list without a single board, and added
                        // for a single board without a fid list. Any other combination leaves it
                        // as it is.
                        if(currentFid == null && currentFids!=null && headerShown){
                            listView.removeHeaderView(headerView);
                            headerView = null;
                            headerShown = false;
                        }else if(currentFid != null && currentFids==null && !headerShown){
                            loadBoardClasses(false);
                            headerShown = true;
                        }
                        noDataView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if(refresh){
                            // threadAdapter is null after onDestroyView, so the first refresh on a
                            // new view binds a fresh adapter. Later refreshes only notify the
                            // existing one.
                            if(null==threadAdapter){
                                threadAdapter = new CommunityDetailAdapter(activity, threads);
                                listView.setAdapter(threadAdapter);
                            }else {
                                threadAdapter.notifyDataSetChanged();
                            }
                        }else{
                            // Load-more relies on an earlier refresh having bound threadAdapter.
                            threadAdapter.notifyDataSetChanged();
                        }
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Event.Success_response response;
                                if (headerShown) {
                                        if (position - 2 != -1) {
                                            response = threads.get(position - 2);
                                        }else {
                                            response = threads.get(position - 1);
                                        }
                                    } else {
                                        // Without the header, the item is taken from the adapter's
                                        // own list at position-1.
                                        response = (Event.Success_response) threadAdapter.getItems().get(position - 1);
                                }

                                Intent intent = new Intent(activity,WebActivity.class);
                                intent.putExtra("tid",response.getTid());
                                intent.putExtra("isShowMyReply",response.getAuthorid());
                                intent.putExtra("uid","");
                                intent.putExtra("fid",response.getFid());
                                intent.putExtra("title",response.getTitle());
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    switch (event.getError_response().getCode()){
                        case 100:
                            //有可能是暂无数据，也有可能是已经上一页
                            if(refresh){
                                noDataView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                passwordLayout.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }else {
                                //已经到最后一页
                                Toast.makeText(activity,event.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                                currentPage--;
                            }
                            break;
                        case 2:
                            //需要输入密码
                            if(!TextUtils.isEmpty(CommunityFragment.boardPasswords.get(currentFid))){
                                Toast.makeText(activity,event.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                            }
                            CommunityFragment.passwordVerified.put(currentFid,true);
                            // Wiping the stored password stops the rejected one from being resent,
                            // and marks posting as blocked for CommunityFragment.
                            CommunityFragment.boardPasswords.put(currentFid,"");
                            noDataView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            passwordInput.setText("");
                            break;
                        default:
                            noDataView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
            @Override
            public void onError(String content) {
                DialogUtils.dismissLoadingDialog(activity);
                // A failed load-more undoes the page increment from the start of this method.
                if(!refresh){
                    currentPage--;
                }
                Toast.makeText(activity,"",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
         // Refreshes only when a fid or fid list is held. stopRefresh runs at once and does not
         // wait for the response.
         if (currentFids != null || currentFid != null) {
             loadThreads(true);
         }
         listView.stopRefresh();
    }
/**
 * 上拉加载
 */
    @Override
    public void onLoadMore() {
        // Always requests the next page. stopLoadMore is likewise called before the response
        // arrives.
        loadThreads(false);
        listView.stopLoadMore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view needs a new adapter and starts with no header. viewDestroyed blocks board
        // events until onCreateView runs.
        threadAdapter = null;
        headerShown = false;
        viewDestroyed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_password://提交密码
                String password = passwordInput.getText().toString();
                // Empty input is ignored, and the form stays shown.
                if(!TextUtils.isEmpty(password)){
                    //设置当前版面的密码
                    CommunityFragment.boardPasswords.put(currentFid,password);
                    Item.Success_response.Boards boards = new Item.Success_response.Boards();
                    boards.setFid(currentFid);
                    boards.setActivity(true);
                    // onBoardChanged in each registered instance reloads page 1 with the password.
                    // CommunityFragment.onBoardSelected also subscribes to this type and rebinds
                    // its post buttons.
                    EventBus.getDefault().post(boards);
                }
                break;
        }
    }

}
