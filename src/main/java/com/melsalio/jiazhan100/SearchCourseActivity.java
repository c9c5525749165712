/*
 * Course search screen combining hot keywords from a server, a local search history kept in a text
 * file on external storage, and paged results in an XListView. onCreate first asks for storage
 * permission, whose grant path creates the history directory and draws the history, then wires the
 * list and fetches hot keywords. Every search, whether typed, from a hot keyword or from a history
 * tag, goes through searchCourses, which records the keyword, redraws history and posts the query.
 * A new search resets currentPage to 1 and builds a new adapter; load-more raises currentPage,
 * reuses currentKeyword and appends. The delete button and both dialog buttons share the
 * activity's onClick, dispatched by view id.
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
import com.braleno.garvovia.adapter.SearchCourseAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.entity.SearchCourseInfoBean;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.DateUtils;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.view.xlistview.XListView;
import com.braleno.garvovia.widget.FlowLayout;
import com.braleno.garvovia.widget.SearchView;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_course)
public class SearchCourseActivity extends BaseActivity implements View.OnClickListener, SearchView.SearchViewListener {

    /**
     * Name of the history file inside historyDirectory; written by searchCourses, read by
     * loadHistory, removed by the delete dialog.
     */
    private static final String HISTORY_FILE_NAME = "searchCourse.txt";

    @ViewInject(R.id.quick_search)
    private LinearLayout quickSearchLayout;
    @ViewInject(R.id.line)
    private View divider;
    @ViewInject(R.id.history_layout)
    private LinearLayout historyLayout;
    @ViewInject(R.id.flow_layout)
    private FlowLayout hotKeywordsLayout;
    @ViewInject(R.id.search_result_listview)
    private XListView resultListView;
    @ViewInject(R.id.main_search_layout)
    private SearchView searchView;
    @ViewInject(R.id.history_flow_layout)
    private FlowLayout historyFlowLayout;
    @ViewInject(R.id.delete_history)
    private ImageView deleteHistoryButton;

    /**
     * Keyword of the latest search, reused by load-more to fetch the next page of the same query.
     */
    private String currentKeyword;
    private String uid;
    private Gson gson;

    private SearchCourseAdapter resultAdapter;
    private List<SearchCourseInfoBean> courses = new ArrayList<>();
    /**
     * One-based page of the current query; reset by a new search, raised by load-more, lowered
     * when a load-more fails.
     */
    private int currentPage = 1;

    /**
     * Raw text of the history file as last read; entries in it are separated by a full-width
     * semicolon.
     */
    private String historyText;
    private String historyDirectory = "/sdcard/schoolapp/HistoryFile";
    /**
     * History entries in file order after removeDuplicates; showHistory treats the last ones as
     * the newest.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * Kept in a field so the cancel and confirm buttons, handled in onClick, can dismiss it.
     */
    private Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the listeners are set; on API 23 and up the history appears only through the
        // permission callback.
        checkStoragePermission();

        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        searchView.setSearchViewListener(this);
        gson = new Gson();

        // Only the load-more footer is active; pull-to-refresh is off, which is why onRefresh is
        // empty.
        resultListView.setPullRefreshEnable(false);
        resultListView.setPullLoadEnable(true);
        resultListView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses the last keyword without the loading dialog, so the page is not
                // reset to 1.
                currentPage++;
                searchCourses(currentKeyword, false);
            }
        });
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(SearchCourseActivity.this, TakePassWord.class);
                intent.putExtra("showShare", false);
                // Subtracts one from the list position before indexing courses, so position 1
                // opens the first result.
                intent.putExtra("url", courses.get(position - 1).getUrl());
                intent.putExtra("title", "好课");
                startActivity(intent);
            }
        });
        deleteHistoryButton.setOnClickListener(this);

        loadHotKeywords();
    }

    private void showDeleteDialog() {
        // Both dialog buttons route to the activity's onClick, which tells them apart by id.
        deleteDialog = new Dialog(this, R.style.MyDialog);
        deleteDialog.setContentView(R.layout.dialog_delete_history);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();

        Button cancel = (Button) deleteDialog.findViewById(R.id.dialog_button_cancel);
        cancel.setOnClickListener(this);
        Button confirm = (Button) deleteDialog.findViewById(R.id.dialog_button_confirm);
        confirm.setOnClickListener(this);
    }

    // 显示热门搜索标签
    private void showHotKeywords(String[] keywords) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        for (int i = 0; i < keywords.length; i++) {
            TextView tx = new TextView(this);
            tx.setText(keywords[i]);
            tx.setTextColor(getResources().getColor(R.color.search_textview_text));
            tx.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));

            final int keywordIndex = i;
            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tag fills the search box and runs a new search with showLoading
                    // true, so it starts again at page 1.
                    searchView.setEtInputText(keywords[keywordIndex]);
                    searchCourses(keywords[keywordIndex], true);
                }
            });
            hotKeywordsLayout.addView(tx, params);
        }
    }

    private void showHistory() {
        // Only adds views; searchCourses clears historyFlowLayout before calling it, so calling it
        // without clearing would draw each tag twice.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        if (historyList.size() != 0) {
            // 从最新的记录开始，最多显示10条
            for (int i = historyList.size() - 1; i > historyList.size() - 11; i--) {
                // With fewer than ten entries, i reaches -1 and the loop stops here.
                if (i == -1) {
                    break;
                }
                // With 14 entries, i runs from 13 down to 4, drawing the newest ten in reverse
                // order.
                TextView tx = new TextView(this);
                tx.setPadding(10, 0, 10, 0);
                tx.setText(historyList.get(i));
                tx.setTextColor(getResources().getColor(R.color.search_textview_text));
                tx.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));
                final int position = i;
                tx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchView.setEtInputText(historyList.get(position));
                        searchCourses(historyList.get(position), true);
                    }
                });
                historyFlowLayout.addView(tx, params);
            }
            // The delete button is visible only while some history exists.
            deleteHistoryButton.setVisibility(View.VISIBLE);
        } else {
            deleteHistoryButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onTextChange(String s) {
    }

    @Override
    public void onSearch(String s) {
        // Called by the SearchView when the user submits; a typed search always counts as a new
        // query.
        searchCourses(s, true);
    }

    @Override
    public void onClear() {
        // Clearing the search text hides the results and brings back the quick-search, divider and
        // history panels.
        resultListView.setVisibility(View.GONE);
        quickSearchLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.VISIBLE);
    }


    // 搜索课程
    private void searchCourses(final String keywords, final boolean showLoading) {
        // Empty or null keywords only show a toast; nothing is written or sent.
        if (TextUtils.isEmpty(keywords)) {
            Toast.makeText(this, "搜索关键词不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (showLoading) {
                currentPage = 1;
                DialogUtils.showMessageDialog(this, "查询中，请稍后...");
            }

            // The keyword is written to the history file before the request, so it is recorded
            // even when the search fails.
            List<String> temList = new ArrayList<>();
            temList.add(keywords);
            FileUtil.writeListToFile(temList, historyDirectory, HISTORY_FILE_NAME);

            // Clears, reloads from the file and redraws the history so the new keyword shows at
            // once.
            historyFlowLayout.removeAllViews();
            historyFlowLayout.setVisibility(View.VISIBLE);
            loadHistory();
            showHistory();

            // Saved for load-more, which passes it back into this method.
            currentKeyword = keywords;

            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("page", currentPage);
                jsonParams.put("keywords", keywords);
                // siteId comes from the stored city setting, with a fixed default when none is
                // stored.
                jsonParams.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestParams request = new RequestParams("https://api.school-app.example/index.php/Port_v2/Course/searchCourse");
            request.addBodyParameter("params", jsonParams.toString());

            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onSuccess(String responseInfo) {
                    DialogUtils.dismissMessageDialog(SearchCourseActivity.this);
                    ResponseInfo info = JsonUtil.parseResponseList(responseInfo, SearchCourseInfoBean.class);

                    if (showLoading) {
                        if (info.getStatus() == 1) {
                            courses.clear();
                            // A new search replaces courses with the response list and builds a
                            // fresh adapter, then swaps the quick-search panels for the results.
                            courses = (List<SearchCourseInfoBean>) info.getSuccess_response();
                            resultAdapter = new SearchCourseAdapter(SearchCourseActivity.this, courses);
                            resultListView.setAdapter(resultAdapter);
                            resultListView.setVisibility(View.VISIBLE);
                            quickSearchLayout.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            historyLayout.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(SearchCourseActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (info.getStatus() == 1) {
                            // Load-more appends to courses and hands the list to the existing
                            // adapter; on failure currentPage steps back, e.g. from 3 to 2, so the
                            // next load-more asks for 3 again.
                            courses.addAll((Collection<SearchCourseInfoBean>) info.getSuccess_response());
                            resultAdapter.setCourses(courses);
                            resultAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(SearchCourseActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                            currentPage--;
                        }
                    }
                    // Called on every outcome so the footer always leaves its loading state.
                    refreshResults();
                }

                @Override
                public void onError(String error) {
                    DialogUtils.dismissMessageDialog(SearchCourseActivity.this);
                    // Only load-more undoes its increment; a new search already set the page to 1.
                    if (!showLoading) {
                        currentPage--;
                    }
                    Toast.makeText(SearchCourseActivity.this, "搜索查询失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
                    refreshResults();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    // 获取热门课程搜索关键词
    private void loadHotKeywords() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
            jsonParams.put("type", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://courses.school-app.example/api/app/search/keywords");
        request.addBodyParameter("params", jsonParams.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    // Parsed with org.json directly; each element's "keyword" string becomes one
                    // tag, in response order.
                    JSONObject response = new JSONObject(responseInfo);
                    if (response.getInt("status") == 1) {
                        JSONArray array = response.getJSONArray("success_response");
                        String[] keywords = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject tempKeyword = array.getJSONObject(i);
                            keywords[i] = tempKeyword.getString("keyword");
                        }
                        showHotKeywords(keywords);
                    } else {
                        Toast.makeText(SearchCourseActivity.this, response.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged: no tags are drawn and no toast appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(SearchCourseActivity.this, "热门搜索加载失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void refreshResults() {
        // Stamps the list's refresh time and ends the footer's loading state.
        resultListView.setRefreshTime(DateUtils.getCurrentDateTimeShort());
        resultListView.stopLoading();
    }

    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and later the callback decides: onStart prepares the directory and draws
            // history, while onResult with denied permissions only shows a toast and leaves
            // history empty.
            requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                @Override
                public void onStart() {
                    FileUtil.createDir(historyDirectory);
                    loadHistory();
                    showHistory();
                }

                @Override
                public void onResult(String[] deniedString) {
                    Toast.makeText(SearchCourseActivity.this, "获取搜索历史失败，未能获取读取SD卡权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Below API 23 permissions are granted at install, so history loads at once.
            FileUtil.createDir(historyDirectory);
            loadHistory();
            showHistory();
        }
    }

    private void loadHistory() {
        List<String> temList = new ArrayList<>();
        // A missing or empty file leaves historyList as it was.
        historyText = FileUtil.readFileText(historyDirectory, HISTORY_FILE_NAME);
        if (historyText != null && !historyText.equals("")) {
            // Splits on the full-width semicolon, e.g. "a；b；a" gives a, b, a, which is then passed
            // to removeDuplicates.
            String[] strings = historyText.split("；");
            if (strings.length > 0) {
                for (int i = 0; i < strings.length; i++) {
                    temList.add(strings[i]);
                }
            }
            historyList = FileUtil.removeDuplicates(temList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_history:
                showDeleteDialog();
                break;
            case R.id.dialog_button_confirm:
                // Deletes the history file and hides the tag area before closing the dialog.
                FileUtil.deleteFile(historyDirectory, HISTORY_FILE_NAME);
                historyFlowLayout.setVisibility(View.GONE);
                deleteDialog.dismiss();
                break;
            case R.id.dialog_button_cancel:
                deleteDialog.dismiss();
                break;
        }
    }
}
