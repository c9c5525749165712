/*
 * Runs a school search screen that reads a keyword from the search view, posts it to a remote
 * search endpoint and shows paged results in a list. Hot keywords come from a second endpoint, and
 * past queries are kept in a text file on external storage. Each query from the search box, a hot
 * keyword or a history entry goes through search. That method records the query, rebuilds the
 * history chips and then fetches either page one or the next page. The shared fields pageNumber,
 * keyword and schoolList carry paging state between the first search and later load-more calls.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.SearchSchoolAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.SearchSchoolInfoBean;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DateUtils;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.xlistview.XListView;
import com.braleno.garvovia.widget.FlowLayout;
import com.braleno.garvovia.widget.SearchView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Layout and the annotated view fields are bound by xUtils injection, so the fields are only
 * usable after super.onCreate has run in BaseActivity.
 */
@ContentView(R.layout.activity_search_school)
public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener,
        SearchView.SearchViewListener {
    @ViewInject(R.id.quick_search)
    private LinearLayout quickSearchLayout;
    @ViewInject(R.id.line)
    private View divider;
    @ViewInject(R.id.history_layout)
    private LinearLayout historyLayout;
    @ViewInject(R.id.flow_layout)
    private FlowLayout hotKeywordLayout;
    @ViewInject(R.id.search_result_listview)
    private XListView resultListView;
    @ViewInject(R.id.main_search_layout)
    private SearchView searchView;
    @ViewInject(R.id.history_flow_layout)
    private FlowLayout historyFlowLayout;
    @ViewInject(R.id.delete_history)
    private ImageView deleteHistoryView;
    /**
     * Created anew each time the delete icon is tapped; onClick dismisses it from the cancel and
     * confirm buttons.
     */
    private Dialog deleteDialog;

    private SearchSchoolAdapter schoolAdapter;
    private Gson gson;
    /**
     * Last query sent to search, reused by load-more so that later pages ask for the same
     * keywords.
     */
    private String keyword;

    /**
     * Replaced by the server list on a fresh search and appended to on load-more; list positions
     * map to it with an offset of one.
     */
    private List<SearchSchoolInfoBean> schoolList = new ArrayList<SearchSchoolInfoBean>();

    /**
     * One-based page index sent as "page"; reset to 1 on a fresh search and rolled back by one
     * when a load-more page fails.
     */
    private int pageNumber = 1;

    private static final String HISTORY_FILE_NAME = "searchSchool.txt";
    private String historyText;
    private String historyDirPath = "/sdcard/schoolapp/HistoryFile";
    /**
     * Query history as read back from the file, oldest first; duplicates removed by
     * FileUtil.removeDuplicates.
     */
    private List<String> historyList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the listeners are set, so history chips may appear before hot keywords are
        // requested.
        initHistory();

        searchView.setSearchViewListener(this);
        gson = new Gson();
        // Only load-more paging is used, so the onRefresh callback below has nothing to do.
        resultListView.setPullRefreshEnable(false);
        resultListView.setPullLoadEnable(true);
        resultListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; search and its callbacks undo this if
                // the page fails.
                pageNumber++;
                search(keyword, false);
            }
        });
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if (schoolList != null) {
                    // List positions are one ahead of schoolList indices, so position 1 opens
                    // schoolList.get(0). Edition 0 opens NewSchoolInfoActivity, 1 opens
                    // SchoolActivity and any other value opens SecondEditionSchoolActivity.
                    if (schoolList.get(position - 1).getEdition() == 0) {
                        intent = new Intent(SearchSchoolActivity.this, NewSchoolInfoActivity.class);
                        intent.putExtra("schoolId", schoolList.get(position - 1).getSchoolId());

                    } else if (schoolList.get(position - 1).getEdition() == 1) {
                        intent = new Intent(SearchSchoolActivity.this, SchoolActivity.class);
                        intent.putExtra("schoolId", schoolList.get(position - 1).getSchoolId());

                    } else {
                        intent = new Intent(SearchSchoolActivity.this,
                                SecondEditionSchoolActivity.class);
                        intent.putExtra("schoolId", schoolList.get(position - 1).getSchoolId());
                    }
                    startActivity(intent);
                }
            }
        });
        deleteHistoryView.setOnClickListener(this);
        // 加载热门搜索关键词
        loadHotKeywords();
	}

    /**
     * 显示清除搜索历史弹窗
     */
    private void showDeleteDialog() {
        deleteDialog = new Dialog(this, R.style.MyDialog);
        deleteDialog.setContentView(R.layout.dialog_delete_history);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
        Button cancelBtn = (Button) deleteDialog
                .findViewById(R.id.dialog_button_cancel);
        // Both dialog buttons share the activity's onClick, which tells them apart by view id.
        cancelBtn.setOnClickListener(this);
        Button confirmBtn = (Button) deleteDialog
                .findViewById(R.id.dialog_button_confirm);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * 显示热门搜索关键词
     */
    private void showHotKeywords(final String[] keywords) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        // Each keyword becomes a tappable chip with 10-pixel margins, added after whatever
        // children the flow layout already holds.
        for (int i = 0; i < keywords.length; i++) {
            TextView textView = new TextView(SearchSchoolActivity.this);
            textView.setText(keywords[i]);
            textView.setTextColor(getResources()
                    .getColor(R.color.search_textview_text));
            textView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.flow_textview_bg));
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fills the search box and starts a fresh page-one search, the same path as
                    // typing and submitting.
                    searchView.setEtInputText(keywords[position]);
                    search(keywords[position], true);
                }
            });
            hotKeywordLayout.addView(textView, params);
        }
    }

    /**
     * 显示搜索历史
     */
    private void showSearchHistory() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        if (historyList.size() != 0) {
            // Walks from the newest entry backwards and stops after ten entries or at index -1.
            // With 3 entries i goes 2, 1, 0 and then breaks at -1. With 15 entries it shows
            // indices 14 down to 5.
            for (int i = historyList.size() - 1; i > historyList.size() - 11; i--) {
                if (i == -1) {
                    break;
                } else {
                    TextView textView = new TextView(SearchSchoolActivity.this);
                    textView.setPadding(10, 0, 10, 0);
                    textView.setText(historyList.get(i));
                    textView.setTextColor(getResources()
                            .getColor(R.color.search_textview_text));
                    textView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.flow_textview_bg));
                    // Captured per chip so each click listener looks up its own history entry.
                    final int position = i;
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            searchView.setEtInputText(historyList.get(position));
                            search(historyList.get(position), true);
                        }
                    });
                    historyFlowLayout.addView(textView, params);
                }
            }
            // The delete icon is shown only when there is history to clear.
            deleteHistoryView.setVisibility(View.VISIBLE);
        } else {
            deleteHistoryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshAutoComplete(String text) {

    }

    @Override
    public void onSearch(String text) {
        // 更新listview的数据
        search(text, true);
    }

    @Override
    public void onClear() {
        // 重置原始数据
        resultListView.setVisibility(View.GONE);
        quickSearchLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When refresh is true this fetches page one and replaces the result list. Otherwise it
     * fetches pageNumber and appends. Empty or null queries stop here with a toast and send no
     * request.
     */
    private void search(final String query, final boolean refresh) {
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(this, "搜索关键词不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (refresh) {
            pageNumber = 1;
            // The progress dialog opens only for fresh searches and is dismissed in both onSuccess
            // and onError.
            DialogUtils.showMessageDialog(this, "查询中，请稍后...");
        }
        // 保存本次搜索关键字
        List<String> list = new ArrayList<String>();
        list.add(query);
        // Every search, load-more included, writes the query as a one-item list to the history
        // file before the chips are rebuilt from that file.
        FileUtil.writeListToFile(list, historyDirPath, HISTORY_FILE_NAME);
        historyFlowLayout.setVisibility(View.VISIBLE);
        // Chips are cleared before showSearchHistory adds them again, so the view does not pile up
        // duplicates across searches.
        historyFlowLayout.removeAllViews();
        loadSearchHistory();
        showSearchHistory();

        keyword = query;

        JSONObject jsonObject = new JSONObject();
        try {
            // If reading the version code or any put throws, the exception is only printed. The
            // request still goes out with the fields added so far.
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            jsonObject.put("client", 0);
            jsonObject.put("version", version);
            jsonObject.put("uid", SharedPrefs.getConfigString(this, "new_uid", ""));
            jsonObject.put("page", pageNumber);
            jsonObject.put("keywords", query);
            jsonObject.put("type", 5);
            // "027" is the fallback site id used when no "city" preference is stored.
            jsonObject.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.service.example/api/app/search/content");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                DialogUtils.dismissMessageDialog(SearchSchoolActivity.this);
                ResponseInfo info = JsonUtil.parseResponseList(jsonStr, SearchSchoolInfoBean.class);
                if (refresh) {
                    if (info.getStatus() == 1) {
                        schoolList.clear();
                        // The server list replaces schoolList, so the adapter and its backing list
                        // are built fresh for each new search.
                        schoolList = (List<SearchSchoolInfoBean>) info.getSuccess_response();
                        schoolAdapter = new SearchSchoolAdapter(SearchSchoolActivity.this, schoolList);
                        resultListView.setAdapter(schoolAdapter);
                        resultListView.setVisibility(View.VISIBLE);
                        quickSearchLayout.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                    } else
                        Toast.makeText(SearchSchoolActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    if (info.getStatus() == 1) {
                        // Later pages are appended to the same list the adapter already holds, and
                        // the adapter is then told to redraw.
                        schoolList.addAll((Collection<? extends SearchSchoolInfoBean>) info.getSuccess_response());
                        schoolAdapter.setSchools(schoolList);
                        schoolAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(SearchSchoolActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        // Rolls back the increment from onLoadMore so the next scroll asks for the
                        // same page again.
                        pageNumber--;
                    }
                }
                // Called on both success and error so the list footer always leaves its loading
                // state.
                onLoadFinished();
            }

            @Override
            public void onError(String status) {
                DialogUtils.dismissMessageDialog(SearchSchoolActivity.this);
                // A fresh search did not change pageNumber beyond resetting it to 1, so only
                // load-more needs the rollback.
                if (!refresh) {
                    pageNumber--;
                }
                Toast.makeText(SearchSchoolActivity.this, "搜索查询失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
                onLoadFinished();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 加载热门搜索关键词
     */
    private void loadHotKeywords() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
            // This endpoint is called with type 2, while the result search uses type 5.
            jsonObject.put("type", 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.service.example/api/app/search/keywords");
        request.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    String[] keywords;
                    JSONObject infoObject = new JSONObject(jsonStr);
                    // A status of 1 means success_response holds objects whose "keyword" strings
                    // become chips. Any other status shows error_response.msg. Malformed JSON is
                    // only printed, so no chips appear.
                    if (infoObject.getInt("status") == 1) {
                        JSONArray jsonArray = infoObject.getJSONArray("success_response");
                        keywords = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            keywords[i] = jsonArray.getJSONObject(i).getString("keyword");
                        }
                        showHotKeywords(keywords);
                    } else {
                        Toast.makeText(SearchSchoolActivity.this,
                                infoObject.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String status) {
                Toast.makeText(SearchSchoolActivity.this, "热门搜索加载失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void onLoadFinished() {
        // Stamps the current time on the list header and stops the load-more footer.
        resultListView.setRefreshTime(DateUtils.getCurrentDateTimeShort());
        resultListView.stopLoadMore();
    }

    private void initHistory() {
        // From Android M onward, reading history waits on the storage permission request. On older
        // versions it runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                @Override
                public void onStart() {
                    // The onStart callback creates the history directory, then loads and shows the
                    // history, the same steps as the pre-M branch.
                    FileUtil.createDir(historyDirPath);
                    loadSearchHistory();
                    showSearchHistory();
                }

                @Override
                public void onResult(String[] data) {
                    // The onResult callback only reports that history could not be loaded without
                    // SD card permission. History stays empty.
                    Toast.makeText(SearchSchoolActivity.this, "获取搜索历史失败，未能获取读取SD卡权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            FileUtil.createDir(historyDirPath);
            loadSearchHistory();
            showSearchHistory();
        }
    }

    /**
     * 加载搜索历史记录
     */
    private void loadSearchHistory() {
        List<String> dataList = new ArrayList<String>();
        // Entries in the file are separated by the full-width semicolon. A file that is missing or
        // empty leaves historyList unchanged from its last value.
        historyText = FileUtil.readFileText(historyDirPath, HISTORY_FILE_NAME);
        if (historyText != null && !historyText.equals("")) {
            String[] history = historyText.split("；");
            // split never returns an empty array for a non-empty string, so every token, even a
            // blank one between two separators, is added.
            if (history.length > 0) {
                for (int i = 0; i < history.length; i++) {
                    dataList.add(history[i]);
                }
            }
            // 去重复的历史记录
            historyList = FileUtil.removeDuplicates(dataList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_history:
                showDeleteDialog();
                break;
            case R.id.dialog_button_confirm:
                // Deletes the history file and hides the chip area, but leaves historyList in
                // memory as it was. The next search reloads it from the file.
                FileUtil.deleteFile(historyDirPath, HISTORY_FILE_NAME);
                historyFlowLayout.setVisibility(View.GONE);
                deleteDialog.dismiss();
                break;
            case R.id.dialog_button_cancel:
                deleteDialog.dismiss();
                break;
            default:
                break;
        }
    }
}
