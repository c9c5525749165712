/*
 * Shows the campaign categories in a four-column grid, loaded by a single POST request when the
 * screen opens. A tap opens the chosen-category screen, passing the full category list, the tapped
 * category's type and its position. navList is the list given to the adapter; the load callback
 * refills it in place and notifies the adapter.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.braleno.garvovia.adapter.SchoolNavAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.NewsNavInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 活动分类页面
 */
@ContentView(R.layout.activity_campaign_classify)
public class CampaignClassifyActivity extends BaseActivity {

    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    //用户
    private String userId,city;
    //adapter
    private SchoolNavAdapter adapter;
    //布局器
    private GridLayoutManager layoutManager;
    //分类列表
    private ArrayList<NewsNavInfo> navList = new ArrayList<>();
    //页码计数器
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = SharedPrefs.getConfigString(this, "new_uid", "");
        // The stored city code, or "027" when none is stored, is sent as siteId.
        city = SharedPrefs.getConfigString(this, "city", "027");

        initList();
        loadCategories();
    }

    private void initList() {
        adapter = new SchoolNavAdapter(navList);
        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The tap is ignored while no categories have loaded, so navList.get(i) is only
                // reached when the list has items.
                if (navList == null || navList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(CampaignClassifyActivity.this, ChosenCampaignClassifyActivity.class);
                Bundle bundle = new Bundle();
                // navList is an ArrayList, which lets it be stored with putSerializable; the
                // receiving screen gets the list, the tapped type and its index inside one Bundle
                // under the "bundle" extra.
                bundle.putSerializable("classifies", navList);
                bundle.putString("chosenClassify", navList.get(i).getType());
                bundle.putInt("position", i);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化活动分类列表
     */
    private void loadCategories() {
        JSONObject params = new JSONObject();
        try {
            // page is sent as a string and stays 1, since nothing on this screen changes it.
            params.put("page",String.valueOf(page));
            params.put("siteId", city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://app-server.example/index.php/Port_v2/Recommend/getActivityCategory");
        httpRequest.addBodyParameter("params", params.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String data) {
                ResponseInfo responseInfo = JsonUtil.parseResponseList(data, NewsNavInfo.class);
                if (responseInfo.getStatus() == 1) {
                    // The list is replaced only when the server returns a non-empty list; an empty
                    // or null success keeps the grid as it was.
                    if (responseInfo.getSuccess_response() != null && ((List) responseInfo.getSuccess_response()).size() != 0) {
                        navList.clear();
                        navList.addAll((Collection<NewsNavInfo>) responseInfo.getSuccess_response());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-1 status shows the server's error message; transport failures below
                    // show the error text instead.
                    Toast.makeText(CampaignClassifyActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CampaignClassifyActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * xUtils binds this method to clicks on the back view; it finishes the screen.
     */
    @Event(value = R.id.back)
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
