/*
 * Paged hall-of-fame list with pull-to-refresh, load-more and a follow button on each row. The
 * grade comes from the intent or the saved focus grade; the city and uid come from saved settings.
 * loadData posts these with the page number, and the shared page field carries the paging state.
 * Refresh sets the page to 0 and replaces the list. Load-more raises the page before the request
 * and lowers it again if that load fails. A row tap opens PersonInfoActivity. A follow tap needs a
 * login, otherwise it opens the login screen and reads the uid again on return.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.braleno.garvovia.adapter.FameHallAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.FameHallInfo;
import com.braleno.garvovia.entity.MyFollowInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名人堂
 */

@ContentView(value = R.layout.activity_hall_of_fame)
public class HallOfFameActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Request code for the login screen; on return onActivityResult reads the stored uid again.
     */
    private static  final int REQUEST_LOGIN = 1;
    @ViewInject(value = R.id.recycler_view)
    private  RecyclerView  recyclerView;
    @ViewInject(value = R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefresh;

    private FameHallAdapter adapter;
    /**
     * Backing list handed to the adapter; loadData clears it or appends to it in place and then
     * notifies the adapter, and the click listeners index into it by row position.
     */
    private List<FameHallInfo> fameHallList = new ArrayList<>();

    /**
     * Zero-based page sent to the server; starts at 0, which is also what onRefresh resets it to.
     */
    private int page;

    private String  gradeId;
    private String cityCode;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Navigator.setStatusBarColor2(this, getResources().getColor(R.color.white));
        gradeId = getIntent().getStringExtra("gradeId");
        // With no grade in the intent, falls back to the user's saved focus grade.
        if (TextUtils.isEmpty(gradeId)) {
            gradeId = SharedPrefs.getConfigString(this, "focus_grade","");
        }
        // City code sent as siteId, with a fixed fallback when none is saved.
        cityCode = SharedPrefs.getConfigString(this,"city","027");
        userId = SharedPrefs.getConfigString(this,"new_uid","");
        setupList();

        // First load is a refresh of page 0, so the list starts clean.
        loadData(true);


        // The light status bar flag needs API 23; it gives dark icons on the white status bar set
        // above.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    private void setupList(){
        swipeRefresh.setColorSchemeResources(R.color.blue_index);
        swipeRefresh.setOnRefreshListener(this);

        adapter = new FameHallAdapter(this,fameHallList);
        final  LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Triggers onLoadMoreRequested when the RecyclerView scrolls to the end.
        adapter.setOnLoadMoreListener(this,recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPersonInfo(fameHallList.get(position).getEid());
            }
        });

        // 关注点击事件
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // An empty uid means no login, so the follow tap opens the login screen instead of
                // sending a request.
                if(TextUtils.isEmpty(userId)){
                   Navigator.startLoginForResult(HallOfFameActivity.this,REQUEST_LOGIN);
                }else{
                    // Only a TextView child is treated as the follow button, because toggleFollow
                    // updates that view's state.
                    if (view instanceof TextView) {
                        toggleFollow((TextView) view, fameHallList.get(position).getEid());
                    }
                }
            }
        });

    }

    /**
     * 跳转到个人中心
     * @param uid
     */
    private void openPersonInfo(String uid){
        Intent intent = new Intent(this, PersonInfoActivity.class);
        intent.putExtra("eid", uid);
        startActivity(intent);
    }

    private void loadData(final boolean isRefresh){
        final JSONObject json = new JSONObject();
        try {
            // If reading the version code or building the JSON fails, the error is only printed
            // and the request is still sent with whatever fields were already added.
            int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            json.put("client", 0);
            json.put("version", currentVersionCode);
            json.put("uid", userId);
            json.put("gradeId", gradeId);
            json.put("siteId", cityCode);
            json.put("page", page);
        }catch (Exception e){
            e.printStackTrace();
        }

        RequestParams httpRequest = new RequestParams("https://portal.example/api/app/fameHall");
        httpRequest.addBodyParameter("params",json.toString());
        HttpRequestManager.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // 解析
                ResponseInfo responseInfo = JsonUtil.parseResponseList(response,FameHallInfo.class);
                if(responseInfo.getStatus()==1){
                    if(isRefresh){
                        // Only a refresh drops the old rows; load-more appends the new page after
                        // them.
                        fameHallList.clear();
                    }
                    fameHallList.addAll((Collection) responseInfo.getSuccess_response());
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreComplete();
                }else{
                    // Error code 26 is treated as "no more pages": load-more ends with its end
                    // view hidden, and the page is not rolled back.
                    if(responseInfo.getError_response().getCode()==26){
                        adapter.loadMoreEnd(true);
                    }else{
                        Toast.makeText(HallOfFameActivity.this,responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        // Rolling the page back makes the next load-more ask for the same page
                        // again; for example, page 2 rises to 3, the load fails, the page returns
                        // to 2, and the retry asks for 3 again.
                        if(!isRefresh){
                            page--;
                        }
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                if(!isRefresh){
                    page--;
                }
                adapter.loadMoreFail();

            }

            @Override
            public void onFinished() {
                // Stops the refresh spinner after every request, whether it succeeded or failed.
                swipeRefresh.setRefreshing(false);


            }
        });
    }


    /**
     * Posts the user's uid and the followed person's id; on success the returned favid and the
     * tapped view go to the adapter, which updates the button. Network errors are ignored.
     */
    public void toggleFollow(final TextView texView, String id) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
            jsonObject.put("fuid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://legacy.example/index.php/Port_v2/User/followUser");
        httpRequest.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                        MyFollowInfo myFollowInfo = JsonUtil.fromJson2(response,MyFollowInfo.class);
                        if(myFollowInfo.getStatus()==1){
                            adapter.setFollowState(texView, myFollowInfo.getSuccess_response().getFavid());
                        }else{
                            Toast.makeText(HallOfFameActivity.this,myFollowInfo.getError_response().msg, Toast.LENGTH_SHORT).show();
                        }
            }

            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
    @Override
    public void onRefresh() {
        page=0;
        loadData(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Raises the page before loading; for example, after the first load of page 0 the next
        // scroll to the end asks for page 1.
        page++;
        loadData(false);
    }

    @Event(value = R.id.back)
    private void click(View v){
        switch (v.getId()){
            case  R.id.back:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case  REQUEST_LOGIN:
                // Reads the uid again whatever the result code, so after a successful login the
                // next follow tap and the next load use the new uid.
                userId = SharedPrefs.getConfigString(this,"new_uid","");
                break;
        }
    }
}
