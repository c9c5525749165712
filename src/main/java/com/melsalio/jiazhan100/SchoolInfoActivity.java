/*
 * Shows one school's detail screen, built from the intent extras, with a header, a horizontal
 * navigation strip, a paged list of threads and controls to follow the school or add it to a
 * comparison set. onCreate reads the user id and school id, wires each area, then requests page 1
 * of the thread list. Three POST requests fill or change the screen (navigation, follow toggle,
 * threads), each sending its arguments as one JSON string in the "params" body field. The
 * comparison set is kept in shared preferences under "compare_school" as "id:name%type" entries
 * and mirrored in compareList, inCompare and the count badge.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.SchoolCommunityAdapter;
import com.braleno.garvovia.adapter.SchoolNavAdapter2;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.NewSchoolBaseInfoBeans;
import com.braleno.garvovia.entity.SchoolNavInfo;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;
import com.braleno.garvovia.widget.StickyHeaderScrollView;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class SchoolInfoActivity extends BaseActivity {
    /**
     * Request codes passed when starting the login and compare screens, matched again in
     * onActivityResult.
     */
    private static final int REQUEST_LOGIN = 101;
    private static final int REQUEST_COMPARE = 102;
    private Gson gson;
    /**
     * Logged-in user id from preferences. It is empty when nobody is logged in, which the follow
     * and post buttons check before acting.
     */
    private String uid;
    // 学校信息header的布局
    private ImageView logoView; // 学校图标
    private TextView nameView; // 学校名字
    private TextView threadView; // 学校主题
    private ImageView attentionView; // 关注
    private TextView descView; // 学校描述
    private RecyclerView threadList; // 学校精彩纷呈的view
    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private SchoolCommunityAdapter threadAdapter;
    private ArrayList<NewSchoolBaseInfoBeans> threads = new ArrayList<>();
    /**
     * Updated by onScrolled and read when scrolling stops, to tell whether the last adapter row is
     * on screen.
     */
    private int lastVisiblePosition = -1;//最后一条条目位置
    /**
     * The value 1 shows the followed icon; toggleFollow flips only between 0 and 1.
     */
    private int followStatus; // 当前关注状态
    private int schoolId;
    private int page = 1; // 当前正在加载的页码
    private boolean firstLoad = true; // 是否首次加载主题列表
    /**
     * Set when a next-page request starts and cleared in onFinished, so an idle scroll cannot
     * start a second request while one is running.
     */
    private boolean loading = false;
    private String schoolType;//学校类型
    private String schoolName;//学校名字
    private RecyclerView navRecyclerView;
    private SchoolNavAdapter2 navAdapter;
    /**
     * Joined form of compareList as last read from or written to preferences.
     */
    private String compareStr; // 当前对比列表信息
    private ArrayList<String> compareList = new ArrayList<>();
    private boolean inCompare = false; // 当前学校是否已经对比
    private ImageView pkView;
    private TextView compareView;
    private TextView compareCountView;
    private ArrayList<SchoolNavInfo> navList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);
        gson = new Gson();
        uid = SharedPrefs.getConfigString(this, "new_uid", "" );
        // The school id defaults to 0 when the extra is missing. It must be read before
        // initCompareViews, which matches it against stored comparison entries.
        schoolId = getIntent().getIntExtra("schoolId",0);
        schoolName = getIntent().getStringExtra("schoolName");
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.status_bar_color);
        threadList = (RecyclerView)findViewById(R.id.school_thread_list);
        StickyHeaderScrollView scrollView = (StickyHeaderScrollView)findViewById(R.id.scroll_parent_view);
        scrollView.setSwipeRefreshLayout(refreshLayout);
        navRecyclerView = (RecyclerView)findViewById(R.id.nav_recycler_view);
        initCompareViews();
        initHeaderViews();
        initNavigation();
        // The thread list must be set up before loadThreads, because the response callback uses
        // threadAdapter and refreshLayout.
        initThreadList();
        loadThreads(true);
    }

    // 初始化对比相关控件
    private void initCompareViews() {
        schoolType = getIntent().getStringExtra("schoolType");
        compareView = (TextView)findViewById(R.id.tv_compare);
        compareCountView = (TextView)findViewById(R.id.compare_school_count);
        pkView = (ImageView)findViewById(R.id.school_pk);
        compareStr = SharedPrefs.getConfigString(this,"compare_school","" );
        compareList = SharedPrefs.splitToList(compareStr);
        // An empty first entry is dropped so it is not counted as a school.
        if(TextUtils.isEmpty(compareList.get(0))){
            compareList.remove(0);
        }
        // 更新对比数量
        if(compareList.size() == 0){
            compareCountView.setVisibility(View.GONE);
        }else{
            compareCountView.setVisibility(View.VISIBLE);
            compareCountView.setText(String.valueOf(compareList.size()));
        }
        // Only the id before the first ':' is compared, so the school is marked as compared even
        // if it was stored with another name or type.
        for(String info:compareList){
            String value = info.split(":")[0];
            if(String.valueOf(schoolId).equals(String.valueOf(value))){
                pkView.setImageResource(R.mipmap.school_pk_icon_gray);
                inCompare = true;
                break;
            }
        }
        pkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inCompare picks the action. When true, updateCompareList takes its removal
                // branch; otherwise it tries to add the school.
                if(inCompare){
                    updateCompareList(String.valueOf(schoolId),1, schoolName,schoolType);
                }else{
                    updateCompareList(String.valueOf(schoolId), 0,schoolName,schoolType);
                }
            }
        });
        compareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCompare();
            }
        });
    }

    // 初始化导航条
    private void initNavigation() {
        // The adapter holds navList itself, so the response callback only refills that list and
        // calls notifyDataSetChanged.
        navAdapter = new SchoolNavAdapter2(this, navList,schoolName,schoolId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navRecyclerView.setLayoutManager(layoutManager);
        navRecyclerView.setAdapter(navAdapter);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("schoolId", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.schoolapp.example/index.php/Port_v2/School/getSchoolDetailNavigation");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(s, SchoolNavInfo.class);
                // A status of 1 replaces the whole strip. Any other status leaves it unchanged and
                // shows the server's error message.
                if(responseInfo.getStatus() == 1){
                    navList.clear();
                    navList.addAll((Collection) responseInfo.getSuccess_response());
                    navAdapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(SchoolInfoActivity.this,responseInfo.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(SchoolInfoActivity.this,"网络链接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //初始化学校信息Header内容
    private void initHeaderViews() {
        logoView = (ImageView) findViewById(R.id.school_logo);
        nameView = (TextView) findViewById(R.id.school_name);
        threadView = (TextView) findViewById(R.id.school_thread);
        attentionView = (ImageView)findViewById(R.id.school_attention);
        descView = (TextView)findViewById(R.id.school_des);
        TextView detailTitleView = (TextView)findViewById(R.id.school_detail_title);
        ImageView backView = (ImageView)findViewById(R.id.back);
        RelativeLayout bottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
        // Header values all come from the intent, not the network, so they stay as passed in until
        // the screen is reopened.
        followStatus = getIntent().getIntExtra("followStatus",0);
        String threadNums = getIntent().getStringExtra("schoolThreads");
        String icon = getIntent().getStringExtra("schoolIcon");
        int followNum = getIntent().getIntExtra("followNum", 0);
        String des = getIntent().getStringExtra("description");
        // 更新数据
        detailTitleView.setText(schoolName);
        nameView.setText(schoolName);
        threadView.setText("主题:" + threadNums + "   粉丝:" + String.valueOf(followNum));
        if(TextUtils.isEmpty(des)) {
            descView.setVisibility(View.GONE);
        }else{
            descView.setText(des);
            descView.setVisibility(View.VISIBLE);
        }
        ImageLoader2.load(this, icon, logoView);
        if(followStatus == 1){
            attentionView.setBackgroundResource(R.mipmap.attention);
        }else{
            attentionView.setBackgroundResource(R.mipmap.un_attention);
        }
        // 设置各种监听
        attentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a uid the login screen opens for a result. onActivityResult then rereads
                // uid, and the user taps again to follow.
                if(!TextUtils.isEmpty(uid)){
                    toggleFollow();
                }else{
                    Navigator.startLoginForResult(SchoolInfoActivity.this,REQUEST_LOGIN);
                }
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(uid)){
                    Intent intent = new Intent(SchoolInfoActivity.this, NewCommentActivity.class);
                    intent.putExtra("fid", String.valueOf(schoolId));
                    intent.putExtra("commentType", "postnote");
                    intent.putExtra("title",schoolName);
                    // Posting needs a logged-in user. The school id is passed as the forum id,
                    // with a fixed comment type and group flag.
                    intent.putExtra("isgroup", "1");
                    startActivity(intent);
                }else{
                    Navigator.startLoginForResult(SchoolInfoActivity.this,REQUEST_LOGIN);
                }
            }
        });
    }

    // 初始化精彩纷呈列表
    private void initThreadList() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts paging at page 1, and loadThreads(true) then replaces
                // the list instead of appending.
                page = 1;
                loadThreads(true);
            }
        });
        threadList.addItemDecoration(new DividerItemDecoration(SchoolInfoActivity.this,
                0, 1, getResources().getColor(R.color.new_school_divider)));
        layoutManager = new LinearLayoutManager(this);
        threadList.setLayoutManager(layoutManager);
        threadAdapter = new SchoolCommunityAdapter(SchoolInfoActivity.this, threads, new View(this),true);
        threadList.setAdapter(threadAdapter);
        threadList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Next-page loading starts only when the list already has items, scrolling has
                // stopped on the last adapter row and no request is running. Example: with 10
                // adapter rows, lastVisiblePosition 9 gives 9 + 1 == 10.
                if (threads != null && threads.size() != 0) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition + 1 ==
                            threadAdapter.getItemCount() && !loading) {
                        loading = true;
                        // The load state is set to 1 and page is raised before the request.
                        // onError lowers page again so the same page is asked for next time.
                        threadAdapter.setLoadState(1);
                        page++;
                        loadThreads(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });

    }

    private void updateCompareList(String schoolId,int inCompare,String name,String type) {
        // Entries are stored as "id:name%type"; for example id 42, name "A" and type "high" give
        // "42:A%high".
        String schoolItem = schoolId +":" + name + "%" + type;
        if (inCompare == 0) {
            // Adding is refused once 10 schools are in the set, before the per-type count is
            // checked.
            if(compareList.size() >= 10){
                Toast.makeText(SchoolInfoActivity.this,"最多只能添加十所学校加入对比",Toast.LENGTH_SHORT).show();
                return;
            }
            int typeCount = 0;
            for(String item : compareList){
                // The type is the part after '%' in the text after the first ':', so "42:A%high"
                // yields "high".
                String currentType = item.split(":")[1].split("%")[1];
                if(currentType.equals(type)){
                    typeCount ++ ;
                }
            }
            // At most five schools of the same type may be compared. With five "high" entries
            // already present, a sixth "high" school is rejected here, and neither inCompare nor
            // preferences change.
            if(typeCount >= 5){
                Toast.makeText(SchoolInfoActivity.this,"同一类型最多只能添加五所学校加入对比",Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(SchoolInfoActivity.this,"加入对比成功",Toast.LENGTH_SHORT).show();
            pkView.setImageResource(R.mipmap.school_pk_icon_gray);
            // The exact entry is added only once. The success toast and gray icon are shown even
            // when it was already present.
            if(!compareList.contains(schoolItem)){
                compareList.add(schoolItem);
            }
        } else {
            Toast.makeText(SchoolInfoActivity.this,"取消对比成功",Toast.LENGTH_SHORT).show();
            // Removal matches on the id before the first ':', whatever name or type it was stored
            // with. Stepping i back after a remove re-checks the element that shifted into slot i,
            // so every copy is removed.
            for(int i = 0 ; i < compareList.size(); i ++){
                if(compareList.get(i).split(":")[0].equals(schoolId)){
                    compareList.remove(i);
                    i -- ;
                }
            }
            pkView.setImageResource(R.mipmap.school_pk_icon);
        }
        // Reached only after a successful add or a removal, since the limit checks return early.
        // The flag is flipped rather than recomputed from the list.
        this.inCompare = !this.inCompare;
        // The list is saved right away, so the compare screen and openCompare read the same set
        // from preferences.
        compareStr = SharedPrefs.joinToString(compareList);
        SharedPrefs.putConfigString(this,"compare_school",compareStr);
        // 更新对比数量
        if(compareList.size() == 0){
            compareCountView.setVisibility(View.GONE);
        }else{
            compareCountView.setVisibility(View.VISIBLE);
            compareCountView.setText(String.valueOf(compareList.size()));
        }
    }

    private void openCompare() {
        // The stored string is read again instead of using compareList, and at least two entries
        // are needed to open the compare screen.
        compareStr = SharedPrefs.getConfigString(this,"compare_school","" );
        ArrayList<String> currentInfo = SharedPrefs.splitToList(compareStr);
        if(currentInfo.size() < 2){
            Toast.makeText(SchoolInfoActivity.this,"请至少选择两所学校进行对比",Toast.LENGTH_SHORT).show();
            return;
        }else{
            Intent intent = new Intent(this,SchoolCompareActivity.class);
            startActivityForResult(intent,REQUEST_COMPARE);
        }
    }

    private void toggleFollow() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("schoolId", String.valueOf(schoolId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request sends uid and the school id as a string. The server decides whether this
        // follows or unfollows.
        RequestParams httpRequest = new RequestParams("https://api.schoolapp.example/index.php/Port_v2/School/followSchool");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                ResponseInfo responseInfo = JsonUtil.parseResponse(s,String.class);
                // Only a status of 1 changes the icon and followStatus, and it shows the server's
                // message. Failures and network errors leave the screen unchanged without notice.
                if(responseInfo.getStatus() == 1){
                    Toast.makeText(SchoolInfoActivity.this,responseInfo.getMsg(),Toast.LENGTH_SHORT).show();
                    if(followStatus == 1){
                        attentionView.setBackgroundResource(R.mipmap.un_attention);
                        followStatus = 0;
                    }else if(followStatus == 0){
                        attentionView.setBackgroundResource(R.mipmap.attention);
                        followStatus = 1;
                    }
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private void loadThreads(final boolean refresh) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            // The page value at call time is sent. Callers change page before calling: onRefresh
            // sets it to 1 and the scroll listener raises it.
            jsonObject.put("page", page);
            jsonObject.put("schoolId", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.schoolapp.example/index.php/Port_v2/School/getCurSchoolThreads");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(json, NewSchoolBaseInfoBeans.class);
                if (responseInfo.getStatus() == 1) {
                    if(threadAdapter != null){
                        // The load state goes back to 0 on every successful page, clearing the 1
                        // set when a next page was requested.
                        threadAdapter.setLoadState(0);
                    }
                    if (refresh) {
                        threads.clear();
                        threads.addAll((Collection) responseInfo.getSuccess_response());
                        // The item click listener is attached only after the first successful
                        // refresh, and only once. Later refreshes just notify the adapter.
                        if (firstLoad) {
                            threadAdapter.notifyDataSetChanged();
                            setThreadClickListener();
                            firstLoad = false;
                        } else {
                            threadAdapter.notifyDataSetChanged();
                        }
                        stopRefreshing();
                    } else {
                        threads.addAll((Collection) responseInfo.getSuccess_response());
                        // The adapter's items are pointed back at threads, so positions used by
                        // the click listener index the same list that was extended.
                        threadAdapter.items = threads;
                        threadAdapter.notifyDataSetChanged();
                        stopRefreshing();
                    }
                } else {
                    // Error code 2 sets load state 2. Other errors set state 3 only when items are
                    // already shown, and toast the server message.
                    if (responseInfo.getError_response().getCode() == 2) {
                        if(threads != null){
                            threadAdapter.setLoadState(2);
                            threadAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (threads.size() != 0) {
                            threadAdapter.setLoadState(3);
                            threadAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(SchoolInfoActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    stopRefreshing();
                }
            }

            @Override
            public void onError(String s) {
                if(threadAdapter != null){
                    threadAdapter.setLoadState(3);
                    threadAdapter.notifyDataSetChanged();
                }
                // Only a failed next-page request lowers page. A failed refresh keeps page at 1.
                if (!refresh) {
                    page--;
                }
                stopRefreshing();
                Toast.makeText(SchoolInfoActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Called after success or error, so the scroll listener can request the next page
                // again.
                loading = false;
            }
        });
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void setThreadClickListener() {
        threadAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SchoolInfoActivity.this, WebActivity.class);
                // The click position is lowered by one before indexing items, so adapter position
                // 1 opens items[0]. The thread id is passed as a string.
                intent.putExtra("tid", String.valueOf(threadAdapter.items.get(position - 1).getTid()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_LOGIN:
                // uid is reread whatever the result code, so a login that finished elsewhere is
                // picked up when this screen returns.
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                break;
            case REQUEST_COMPARE:
                // compareList is rebuilt from preferences rather than trusted in memory. Then the
                // badge and inCompare are recomputed from the stored set.
                compareStr = SharedPrefs.getConfigString(SchoolInfoActivity.this,"compare_school","" );
                compareList = SharedPrefs.splitToList(compareStr);
                if(compareList.get(0).equals("")){
                    compareList.remove(0);
                }
                if(compareList.size() == 0){
                    compareCountView.setVisibility(View.GONE);
                }else{
                    compareCountView.setVisibility(View.VISIBLE);
                    compareCountView.setText(String.valueOf(compareList.size()));
                }
                refreshCompareState();
                break;
        }
    }

    /**
     * 刷新当前对比状态
     */
    private void refreshCompareState() {
        // inCompare is recomputed from scratch by matching the id before the first ':', and the pk
        // icon is set to match, gray when the school is in the set.
        inCompare = false;
        for(String info:compareList){
            String value = info.split(":")[0];
            if(String.valueOf(schoolId).equals(String.valueOf(value))){
                inCompare = true;
                break;
            }
        }
        if(inCompare){
            pkView.setImageResource(R.mipmap.school_pk_icon_gray);
        }else{
            pkView.setImageResource(R.mipmap.school_pk_icon);
        }
    }
}
