/*
 * Searches education organizations by keyword, showing hot keywords and local search history until
 * a result list appears. A search can come from the search box, a hot or history tag, or an
 * incoming "keyword" extra, and each goes through searchOrganizations. That method writes the
 * keyword to a history text file, rebuilds the history tags from that file, and posts a paged
 * query carrying the location and site id. The response either replaces the result list (a new
 * search at page 0) or appends to it (scroll-triggered load more), and the page counter these
 * paths share is stepped back when a load-more fails. Hot keywords come from a separate request
 * made once at creation, and history is first shown after the storage permission step in
 * initHistoryStorage.
 */
package com.melsalio.jiazhan100;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.OrgListAdapter2;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.EduOrganizationInfo;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.FlowLayout;
import com.braleno.garvovia.widget.SearchView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from this xUtils annotation and the ViewInject fields below are bound from it;
 * onCreate uses them straight after super.onCreate, and the activity is its own click and
 * search-box listener.
 */
@ContentView(R.layout.activity_search_org)
public class SearchOrgActivity extends BaseActivity implements View.OnClickListener, SearchView.SearchViewListener {

    /**
     * Read in onCreate from the "new_uid" config preference, empty string when absent.
     */
    private String userId;

    /**
     * 搜索组件
     */
    @ViewInject(R.id.main_search_layout)
    private SearchView searchView;

    /**
     * 搜索结果列表(搜索结果展示区)
     */
    @ViewInject(R.id.recycler_view)
    private RecyclerView resultRecyclerView;

    /**
     * 搜索关键词展示区域的ScrollView
     */
    @ViewInject(R.id.keyword_scroll_view)
    private ScrollView keywordScrollView;

    /**
     * 热门搜索展示区域
     */
    @ViewInject(R.id.flow_layout)
    private FlowLayout keywordFlowLayout;

    /**
     * 历史搜索展示区域
     */
    @ViewInject(R.id.history_flow_layout)
    private FlowLayout historyFlowLayout;

    /**
     * 删除历史搜索标记图片
     */
    @ViewInject(R.id.delete_history)
    private ImageView deleteHistoryIcon;

    /**
     * 机构列表数组数据源
     */
    private List<EduOrganizationInfo> organizations = new ArrayList<>();

    /**
     * 机构搜索适配器
     */
    private OrgListAdapter2 adapter;

    /**
     * Gson解析对象
     */
    private Gson gson;

    /**
     * 当前分页数
     */
    private int page;

    /**
     * 分类
     */
    private int classify;

    /**
     * 经纬度
     */
    private double latitude, longitude;

    /**
     * 关键词
     */
    private String keyword;

    /**
     * 历史文件夹路径
     */
    private String historyDirectory = "/sdcard/tutorapp/HistoryFile";

    /**
     * 历史文件名称
     */
    private static final String historyFileName = "searchOrg.txt";

    /**
     * 列表布局管理器
     */
    private LinearLayoutManager layoutManager;

    /**
     * Built anew on each tap of the delete icon; its confirm and cancel buttons exist only inside
     * this dialog, so it is non-null whenever onClick handles them.
     */
    private Dialog deleteHistoryDialog;

    /**
     * Raw text of the history file from the latest loadSearchHistory call.
     */
    private String historyText;

    /**
     * Keywords parsed from the history file and deduplicated; replaced only when the file has
     * text, so an empty or missing file keeps the previous list.
     */
    private List<String> historyKeywords = new ArrayList<>();

    /**
     * 城市
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs the permission and history step first; on API 23 and up the history appears once
        // the permission callback fires.
        initHistoryStorage();
        userId = SharedPrefs.getConfigString(this, "new_uid", "");
        // Location extras default to 0.0 when the caller passes none; these values go into every
        // search request and into the detail screen intent.
        latitude = getIntent().getDoubleExtra("lat", 0.0);
        longitude = getIntent().getDoubleExtra("lng", 0.0);

        searchView.setSearchViewListener(this);
        gson = new Gson();

        classify = getIntent().getIntExtra("classify", -1);
        setupResultList();

        deleteHistoryIcon.setOnClickListener(this);
        // Hot keywords are requested once here; showHotKeywords only adds views, so a second call
        // would duplicate the tags.
        loadHotKeywords();

        // This local shadows the keyword field; searchOrganizations copies it into the field so
        // load-more can reuse it. A caller-supplied keyword starts a first-page search with the
        // progress dialog, and the box is filled to match.
        String keyword = getIntent().getStringExtra("keyword");
        if (keyword != null) {
            page = 0;
            searchOrganizations(keyword, true);
            searchView.setEtInputText(keyword);
        }
    }

    /**
     * 搜索结果列表初始化
     */
    private void setupResultList() {
        layoutManager = new LinearLayoutManager(this);
        resultRecyclerView.setLayoutManager(layoutManager);

        // The adapter is built over organizations, which searchOrganizations clears or appends to
        // in place before calling notifyDataSetChanged; item clicks index into the same list.
        adapter = new OrgListAdapter2(organizations);
        resultRecyclerView.setAdapter(adapter);

        //上拉加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load more reuses the last searched keyword with showDialog false, which makes
                // the response append. Example: page 0 is shown and a scroll requests page 1; if
                // that fails, page drops back to 0 and the next scroll asks for page 1 again.
                page++;
                searchOrganizations(keyword, false);
            }
        }, resultRecyclerView);

        //项点击监听
        resultRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                Intent intent = new Intent(SearchOrgActivity.this, OrgIndexActivity.class);
                // The adapter position maps straight to organizations because the list and adapter
                // share the same order.
                intent.putExtra("id", organizations.get(position).getId());
                intent.putExtra("city", city);
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示删除历史记录对话框界面
     */
    private void showDeleteHistoryDialog() {
        // Both dialog buttons route to this activity's onClick, which tells them apart by view id.
        deleteHistoryDialog = new Dialog(this, R.style.MyDialog);
        deleteHistoryDialog.setContentView(R.layout.dialog_delete_history);
        deleteHistoryDialog.setCanceledOnTouchOutside(true);
        deleteHistoryDialog.show();
        ((Button) deleteHistoryDialog.findViewById(R.id.dialog_button_cancel)).setOnClickListener(this);
        ((Button) deleteHistoryDialog.findViewById(R.id.dialog_button_confirm)).setOnClickListener(this);
    }

    /**
     * 热门搜索关键词展示
     */
    private void showHotKeywords(final String[] keywords) {
        LinearLayout.LayoutParams flowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance with 10 px margins is shared by every tag.
        flowParams.setMargins(10, 10, 10, 10);
        for (int i = 0; i < keywords.length; i++) {

            TextView textView = new TextView(this);
            textView.setText(keywords[i]);
            textView.setTextColor(getResources().getColor(R.color.search_textview_text));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));

            // The loop index is copied to a final local so each listener keeps its own keyword.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tag acts like submitting it: the box is filled, page resets to 0
                    // and a fresh search runs with the dialog.
                    searchView.setEtInputText(keywords[index]);
                    page = 0;
                    searchOrganizations(keywords[index], true);
                }
            });

            keywordFlowLayout.addView(textView, flowParams);
        }
    }

    /**
     * 历史搜索关键词展示
     */
    private void showHistoryKeywords() {
        LinearLayout.LayoutParams flowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        flowParams.setMargins(10, 10, 10, 10);
        // Only adds views, so any re-render must clear historyFlowLayout first, as
        // searchOrganizations does.
        if (historyKeywords.size() != 0) {

            //最多显示倒数10条历史记录
            for (int i = historyKeywords.size() - 1; i > (historyKeywords.size() - 1) - 10; i--) {

                // With fewer than ten entries the loop bound is negative (size 3 gives -8), so
                // this break stops at index -1. With 15 entries the loop shows indices 14 down to
                // 5.
                if (i == -1) {
                    break;
                }

                TextView textView = new TextView(this);
                textView.setPadding(10, 0, 10, 0);
                textView.setText(historyKeywords.get(i));
                textView.setTextColor(getResources().getColor(R.color.search_textview_text));
                textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));

                final int index = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyword is looked up at tap time; each search clears and rebuilds
                        // these tags after reloading historyKeywords, so the index and the list
                        // stay in step.
                        searchView.setEtInputText(historyKeywords.get(index));
                        page = 0;
                        searchOrganizations(historyKeywords.get(index), true);
                    }
                });

                historyFlowLayout.addView(textView, flowParams);
            }
            // The delete icon is visible only while history exists.
            deleteHistoryIcon.setVisibility(View.VISIBLE);
        } else {
            deleteHistoryIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTextChange(String text) {
    }

    @Override
    public void onSearch(String input) {
        // A search-box submit always starts over at page 0 with the dialog.
        page = 0;
        searchOrganizations(input, true);
    }

    @Override
    public void onClear() {
        // Clearing the box brings back the hot and history keyword area; the result data itself is
        // kept.
        resultRecyclerView.setVisibility(View.GONE);
        keywordScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 机构获取控制层
     */
    private void searchOrganizations(final String keyword, final boolean showDialog) {
        // An empty or null keyword only shows a toast: no request, no history write, and page
        // stays as it is.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "搜索关键词不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // showDialog also marks a new first-page search versus a load-more; the callbacks use it
        // to choose between replacing and appending.
        if (showDialog) {
            DialogUtils.showMessageDialog(this, "查询中，请稍后...");
        }

        //维护历史搜索
        List<String> list = new ArrayList<>();
        // The keyword goes to the history file as a one-item list, then the history row is
        // cleared, reloaded and redrawn, so the keyword shows before the request returns.
        list.add(keyword);

        FileUtil.writeListToFile(list, historyDirectory, historyFileName);
        historyFlowLayout.setVisibility(View.VISIBLE);
        historyFlowLayout.removeAllViews();
        loadSearchHistory();
        showHistoryKeywords();

        // Stored so later load-more calls can pass it back in.
        this.keyword = keyword;
        JSONObject jo = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // put.
        try {
            jo.put("page", this.page);
            jo.put("keywords", keyword);
            jo.put("client", 0);
            // Site id comes from the "city" preference, "027" when unset.
            jo.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
            jo.put("lat", latitude);
            jo.put("lng", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.tutoring.example/api/searchOrgAndCourse");
        // The whole query travels as one JSON string in the "params" form field.
        request.addBodyParameter("params", jo.toString());
        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String result) {

                // Dismissed on every success, including load-more calls that never showed the
                // dialog.
                DialogUtils.dismissMessageDialog(SearchOrgActivity.this);
                ResponseInfo response = JsonUtil.parseResponseList(result, EduOrganizationInfo.class);
                if (showDialog)  {
                    if (response.getStatus() == 1) {
                        organizations.clear();
                        organizations.addAll((Collection) response.getSuccess_response());
                        adapter.notifyDataSetChanged();
                        resultRecyclerView.setVisibility(View.VISIBLE);
                        keywordScrollView.setVisibility(View.GONE);
                        adapter.loadMoreComplete();
                    } else {
                        // Error code 26 ends loading with no more pages, and any other code marks
                        // the load failed; the server message is shown either way.
                        if (26 == response.getError_response().getCode()) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreFail();
                        }
                        Toast.makeText(SearchOrgActivity.this, response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (response.getStatus() == 1) {
                        organizations.addAll((Collection) response.getSuccess_response());
                        adapter.notifyDataSetChanged();
                        adapter.loadMoreComplete();
                    } else {
                        // Code 26 ends loading silently, while other codes fail with a toast. Both
                        // step page back, so the counter keeps naming the last page that loaded.
                        if (26 == response.getError_response().getCode()) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreFail();
                            Toast.makeText(SearchOrgActivity.this, response.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        page--;
                    }
                }
            }

            @Override
            public void onError(String ex) {

                DialogUtils.dismissMessageDialog(SearchOrgActivity.this);
                // A network failure rolls back the page only for load-more, since a fresh search
                // is already at 0; loadMoreFail is called in both cases.
                if (!showDialog) page--;
                Toast.makeText(SearchOrgActivity.this, "搜索查询失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void loadHotKeywords() {
        JSONObject jo = new JSONObject();
        try {
            // Hot keywords are requested with type 100 and the same site id the searches use.
            jo.put("type", 100);
            jo.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.tutoring.example/api/app/search/keywords");
        request.addBodyParameter("params", jo.toString());
        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // Expects status 1 and success_response as an array of objects with a
                    // "keyword" string; a missing key throws JSONException, which is printed, and
                    // then no hot tags are shown.
                    if (jo.getInt("status") == 1) {
                        JSONArray ja = jo.getJSONArray("success_response");
                        String[] keywords = new String[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            keywords[i] = ja.getJSONObject(i).getString("keyword");
                        }
                        showHotKeywords(keywords);
                    } else {
                        Toast.makeText(SearchOrgActivity.this, jo.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {

                Toast.makeText(SearchOrgActivity.this, "热门搜索加载失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });


    }

    @Override
    public void onClick(View v) {

        // Shared handler for the delete icon and the dialog's two buttons, told apart by id.
        switch (v.getId()) {

            case R.id.delete_history:
                showDeleteHistoryDialog();
                break;

            case R.id.dialog_button_confirm:

                // Only the file and the history row's visibility change here; historyKeywords and
                // the delete icon stay as they are until the next search reloads from the file.
                FileUtil.deleteFile(historyDirectory, historyFileName);
                historyFlowLayout.setVisibility(View.GONE);
                deleteHistoryDialog.dismiss();
                break;

            case R.id.dialog_button_cancel:
                deleteHistoryDialog.dismiss();
                break;

            default:
        }
    }

    private void initHistoryStorage() {

        // From API 23 the storage permission is granted at run time, so history loads inside the
        // callback; older versions load it directly.
        if (Build.VERSION.SDK_INT >= 23) {

            // onStart creates the folder and shows history, while onResult only shows the
            // permission-failure toast.
            requestRuntimePermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new StringArrayCallback() {
                @Override
                public void onStart() {
                    //创建历史文件夹
                    FileUtil.createDir(historyDirectory);
                    loadSearchHistory();
                    showHistoryKeywords();
                }

                @Override
                public void onResult(String[] result) {

                    Toast.makeText(SearchOrgActivity.this, "获取搜索历史失败，未能获取读取SD卡权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            //创建历史文件夹
            FileUtil.createDir(historyDirectory);
            loadSearchHistory();
            showHistoryKeywords();
        }
    }

    private void loadSearchHistory() {
        List<String> list = new ArrayList<>();
        // A null or empty historyText leaves historyKeywords untouched.
        historyText = FileUtil.readFileText(historyDirectory, historyFileName);

        if (historyText != null && !historyText.equals("")) {

            // Entries are separated by the full-width semicolon "；"; for example "math；art；math"
            // gives three entries before FileUtil.removeDuplicates runs.
            String[] historyTextArray = historyText.split("；");
            if (historyTextArray.length > 0) {
                for (int i = 0; i < historyTextArray.length; i++) {
                    list.add(historyTextArray[i]);
                }
            }
            //去除重复元素
            this.historyKeywords = FileUtil.removeDuplicates(list);
        }
    }
}
