/*
 * Runs a search screen for live streams, replays and audio items. It loads suggested keywords and
 * the locally saved search history into two flow layouts, and shows results in a two-column
 * staggered list. Every search path (typed query, tapped keyword or history tag, keyword passed in
 * the launching intent, and load-more) ends in search(). search() writes the keyword to the
 * history file, rebuilds the history tags and posts a paged request. The page and keyword fields
 * are shared state: fresh searches set page to 1 first, while load-more increments page and reuses
 * the stored keyword.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.LiveReplayAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.LiveListInfo;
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
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索视频、直播的页面
 */
@ContentView(value = R.layout.activity_search_video)
public class SearchVideoActivity extends BaseActivity implements View.OnClickListener, SearchView.SearchViewListener {
    @ViewInject(value = R.id.main_search_layout)
    private SearchView searchView;
    @ViewInject(value = R.id.keyword_scroll_view)
    private ScrollView keywordScrollView;
    @ViewInject(value = R.id.flow_layout)
    private FlowLayout keywordFlowLayout;
    @ViewInject(value = R.id.recycler_view)
    private RecyclerView recyclerView;
    @ViewInject(value = R.id.history_flow_layout)
    private FlowLayout historyFlowLayout;
    @ViewInject(value = R.id.delete_history)
    private ImageView deleteHistoryButton;
    private LiveReplayAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private Gson gson;
    private List<LiveListInfo> liveList = new ArrayList<>();
    /**
     * Page of the current result list; fresh searches reset it to 1, load-more increments it
     * before the request, and a failed load-more decrements it again.
     */
    private int page = 1;
    private String uid;
    private Dialog deleteDialog;
    private static final String HISTORY_FILE_NAME = "searchHistory.txt";
    /**
     * Directory holding the history file; loadHistoryWithPermission creates it before the first
     * read.
     */
    private String historyFilePath = "/sdcard/appdata/HistoryFile";
    private String historyText;
    private List<String> historyList = new ArrayList<>();
    /**
     * Last keyword passed to search(); load-more repeats it, and while it is still null search()
     * only shows the empty-keyword toast.
     */
    private String keyword;
    /**
     * Category from the launching intent; loadHotKeywords maps it to the request's type field.
     */
    private int classify;
    /**
     * Sent as listType with each search; onCreate overwrites the default 1 with the intent extra,
     * or -1 when the extra is missing.
     */
    private int searchType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the saved history into historyList and renders its tags, behind the storage
        // permission request on Android 6.0 and later.
        loadHistoryWithPermission();
        uid = SharedPrefs.getConfigString(SearchVideoActivity.this, "new_uid", "");
        //初始化SearchView
        searchView.setSearchViewListener(this);
        gson = new Gson();
        // Both extras default to -1 when the caller omits them; a classify of -1 falls to the
        // default hot-keyword type 1.
        classify = getIntent().getIntExtra("classify", -1);
        searchType = getIntent().getIntExtra("searchType", -1);

        initList();
        deleteHistoryButton.setOnClickListener(this);
        loadHotKeywords();
        //处理搜索跳转结果
        String keyword = getIntent().getStringExtra("keyword");
        // A keyword handed in by the caller starts a first-page search at once, the same path as
        // submitting from the search box, and is then copied into the box.
        if (keyword != null) {
            page = 1;
            search(keyword, true);
            searchView.setEtInputText(keyword);
        }
    }

    private void initList() {
        // Liveds liveList to the adapter in a two-column vertical staggered grid; the search
        // callbacks change liveList and then call notifyDataSetChanged.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveReplayAdapter(liveList, this);
        recyclerView.setAdapter(adapter);

        //上拉加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advance before requesting; search() rolls this back on failure so the counter
                // stays on the last page actually loaded.
                page++;
                search(keyword, false);
            }
        }, recyclerView);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Chooses the target screen by the item's jump type; types other than videolive,
                // vod and voice do nothing. Example: a vod item opens the replay screen with its
                // live_id passed as replayId.
                switch (liveList.get(i).getJumpType()) {
                    case "videolive":
                        Intent intent = new Intent(SearchVideoActivity.this, LiveDetailActivity.class);
                        intent.putExtra("liveid", liveList.get(i).getLive_id());
                        startActivity(intent);
                        // 视频直播
                        break;
                    case "vod":
                        intent = new Intent(SearchVideoActivity.this, VideoReplayActivity.class);
                        intent.putExtra("replayId", liveList.get(i).getLive_id());
                        startActivity(intent);
                        // 回放
                        break;
                    case "voice":
                        intent = new Intent(SearchVideoActivity.this, TakePassWord.class);
                        intent.putExtra("url", liveList.get(i).getJump_url());
                        intent.putExtra("title", liveList.get(i).getTitle());
                        intent.putExtra("liveid", liveList.get(i).getLive_id());
                        startActivity(intent);
                        // 音频
                        break;
                }
            }
        });
    }

    //弹出删除历史记录的提示框
    private void showDeleteDialog() {
        // A new dialog is built on every tap; both buttons route to this activity's onClick, which
        // tells them apart by view id.
        deleteDialog = new Dialog(this, R.style.MyDialog);
        deleteDialog.setContentView(R.layout.dialog_delete_history);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
        Button leftButton = (Button) deleteDialog.findViewById(R.id.dialog_button_cancel);
        leftButton.setOnClickListener(this);
        final Button rightButton = (Button) deleteDialog.findViewById(R.id.dialog_button_confirm);
        rightButton.setOnClickListener(this);
    }

    //展示关键字
    private void showKeywordTags(final String[] keywords) {
        // Each tag is a TextView with 10px margins; its listener captures the array index so a tap
        // searches that exact keyword from page 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        for (int i = 0; i < keywords.length; i++) {
            TextView textView = new TextView(this);
            textView.setText(keywords[i]);
            textView.setTextColor(getResources().getColor(R.color.search_textview_text));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //把关键字放入搜索框，然后开始搜索
                    searchView.setEtInputText(keywords[index]);
                    page = 1;
                    search(keywords[index], true);
                }
            });
            //添加到FlowLayout中
            keywordFlowLayout.addView(textView, params);
        }
    }

    //展示搜索历史
    private void showSearchHistory() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        if (historyList.size() != 0) {
            // Walks historyList from its last entry backwards and shows at most ten tags. Example:
            // with 15 entries i runs 14 down to 5; with 3 entries the bound is -8, so the i == -1
            // check is what ends the loop after index 0.
            for (int i = historyList.size() - 1; i > historyList.size() - 11; i--) {
                if (i == -1) {
                    break;
                } else {
                    TextView textView = new TextView(this);
                    textView.setPadding(10, 0, 10, 0);
                    textView.setText(historyList.get(i));
                    textView.setTextColor(getResources().getColor(R.color.search_textview_text));
                    textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));
                    final int index = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //把关键字放入搜索框，然后开始搜索
                            searchView.setEtInputText(historyList.get(index));
                            page = 1;
                            search(historyList.get(index), true);
                        }
                    });
                    //添加到FlowLayout中
                    historyFlowLayout.addView(textView, params);
                }
            }
            // The delete icon is visible only when there is history to delete.
            deleteHistoryButton.setVisibility(View.VISIBLE);
        } else {
            deleteHistoryButton.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索框文本变化时回调
     */
    @Override
    public void onTextChange(String text) {
    }

    /**
     * 点击搜索时回调
     */
    @Override
    public void onSearch(String keyword) {
        // Submitting from the search box always starts over at page 1 and replaces the list.
        page = 1;
        search(keyword, true);
    }

    /**
     * 隐藏搜索结果，显示关键词
     */
    @Override
    public void onClear() {
        // Clearing the box swaps back to the keyword and history panel; liveList itself is left as
        // is.
        recyclerView.setVisibility(View.GONE);
        keywordScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索
     */
    private void search(final String keyword, final boolean isRefresh) {
        // An empty or null keyword stops here with a toast, before history is written or any
        // request is sent.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(SearchVideoActivity.this, "搜索关键词不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only fresh searches show the blocking progress dialog; load-more runs without it, though
        // both callbacks dismiss it.
        if (isRefresh) {
            DialogUtils.showMessageDialog(SearchVideoActivity.this, "查询中，请稍后...");
        }
        // 写入新的搜索记录
        List newSearchRecord = new ArrayList();
        newSearchRecord.add(keyword);
        FileUtil.writeListToFile(newSearchRecord, historyFilePath, HISTORY_FILE_NAME);
        // 重新加载之前的搜索记录
        historyFlowLayout.setVisibility(View.VISIBLE);
        historyFlowLayout.removeAllViews();
        loadHistory();
        showSearchHistory();
        // Stored so load-more can repeat this query for later pages.
        this.keyword = keyword;


        // Request fields, sent together as one JSON string in the params form field; siteId falls
        // back to 027 when no city is saved.
        JSONObject json = new JSONObject();
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int versionCode = pi.versionCode;
            json.put("client", 0);
            json.put("version", versionCode);
            json.put("page", page);
            json.put("keywords", keyword);
            json.put("type", 6);
            json.put("listType", searchType);
            String city = SharedPrefs.getConfigString(this, "city", "027");
            json.put("siteId", city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://service.example/api/app/search/content");
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissMessageDialog(SearchVideoActivity.this);
                ResponseInfo info = JsonUtil.parseResponseList(response, LiveListInfo.class);
                // A refresh that succeeds replaces the list and switches from the keyword panel to
                // the results; a load-more that succeeds appends and marks loading complete.
                if (isRefresh) {
                    if (info.getStatus() == 1) {
                        liveList.clear();
                        liveList.addAll((Collection) info.getSuccess_response());
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        keywordScrollView.setVisibility(View.GONE);
                    } else {
                        // Error code 26 puts the adapter in its no-more-data state; any other code
                        // marks loading as failed so it can be retried.
                        if (26 == info.getError_response().getCode()) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreFail();
                        }
                        Toast.makeText(SearchVideoActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (info.getStatus() == 1) {
                        liveList.addAll((Collection) info.getSuccess_response());
                        adapter.notifyDataSetChanged();
                        adapter.loadMoreComplete();
                    } else {
                        if (26 == info.getError_response().getCode()) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreFail();
                            Toast.makeText(SearchVideoActivity.this,info.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                        }
                       // Undo the increment from onLoadMoreRequested so the next load-more asks
                       // for the same page. Example: page 3 fails, page drops back to 2, and the
                       // next scroll requests 3 again.
                       page--;
                    }
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(SearchVideoActivity.this);
                // Only load-more incremented page, so only it is rolled back; a fresh search stays
                // on page 1.
                if (!isRefresh) {
                    page--;
                }
                Toast.makeText(SearchVideoActivity.this, "搜索查询失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
                adapter.loadMoreFail();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 加载热门关键词
     */
    private void loadHotKeywords() {
        // 热门关键词网络获取
        JSONObject json = new JSONObject();
        try {
            // Maps the category to the keyword type: 0 to 4 become 3 to 7, 10 and 11 pass through
            // unchanged, and anything else, including -1 when no category was given, becomes 1.
            switch (classify){
                case 0:
                    json.put("type", 3);
                    break;
                case 1:
                    json.put("type", 4);
                    break;
                case 2:
                    json.put("type", 5);
                    break;
                case 3:
                    json.put("type", 6);
                    break;
                case 4:
                    json.put("type", 7);
                    break;
                case 10:
                    json.put("type", 10);
                    break;
                case 11:
                    json.put("type", 11);
                    break;
                default:
                    json.put("type", 1);
                    break;
            }
            String city = SharedPrefs.getConfigString(this, "city", "027");
            json.put("siteId", city);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://service.example/api/app/search/keywords");
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status 1 carries an array of objects, each with a keyword field, that become
                    // the tags; otherwise the server message is toasted. Malformed JSON is only
                    // logged and no tags are added.
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("success_response");
                        String[] index = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            index[i] = jsonArray.getJSONObject(i).getString("keyword");
                        }
                        showKeywordTags(index);
                    } else {
                        String msg = jsonObject.getJSONObject("error_response").getString("msg");
                        Toast.makeText(SearchVideoActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(SearchVideoActivity.this, "热门搜索加载失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取存储权限后加载搜索记录
     */
    private void loadHistoryWithPermission() {
        // Below Android 6.0 the history is read directly; otherwise the same three steps run in
        // the permission request's onStart callback, and onResult reports that the history could
        // not be read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                @Override
                public void onStart() {
                    FileUtil.createDir(historyFilePath);
                    loadHistory();
                    showSearchHistory();
                }

                @Override
                public void onResult(String[] propertyList) {
                    Toast.makeText(SearchVideoActivity.this, "获取搜索历史失败，未能获取读取SD卡权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            FileUtil.createDir(historyFilePath);
            loadHistory();
            showSearchHistory();
        }
    }

    /**
     * 加载搜索记录
     */
    private void loadHistory() {

        // Reads the whole history text, splits it on the full-width semicolon, then de-duplicates
        // through FileUtil. Example: a file holding a；b；a gives a, b, a before de-duplication. A
        // missing or empty file leaves historyList unchanged.
        List<String> filterList = new ArrayList<>();
        // 读取搜索记录
        historyText = FileUtil.readFileText(historyFilePath, HISTORY_FILE_NAME);
        if (historyText != null && !historyText.equals("")) {
            // 把字符串转为数组
            String[] arr = historyText.split("；");
            if (arr.length > 0) {
                for (int i = 0; i < arr.length; i++) {
                    filterList.add(arr[i]);
                }
            }
            //调用删除重复元素
            historyList = FileUtil.removeDuplicates(filterList);
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the delete icon and both dialog buttons, which is why
        // showDeleteDialog registers this activity on them.
        switch (v.getId()) {
            case R.id.delete_history:
                showDeleteDialog();
                break;
            case R.id.dialog_button_cancel:
                deleteDialog.dismiss();
                break;
            // Confirming deletes the stored history file, hides the history tags and closes the
            // dialog.
            case R.id.dialog_button_confirm:
                // 删除搜索记录
                FileUtil.deleteFile(historyFilePath, HISTORY_FILE_NAME);
                historyFlowLayout.setVisibility(View.GONE);
                deleteDialog.dismiss();
                break;
        }
    }

}
