/*
 * Runs a search screen that shows server-supplied hot keywords and locally stored history as
 * clickable tags, then shows paged results for a keyword in a list under a row of tabs. A query
 * starts in checkKeyword, whose boolean reply picks which tab row appears and selects a tab.
 * selectTab sets searchType, resets page to 1 and calls search, which posts the request and fills
 * threadList or userList depending on searchType. Scrolling to the end raises page and calls
 * search again to append, and searchSeq lets stale append replies be dropped. Each search also
 * writes the keyword to a history file and rebuilds the history tags from that file, and the
 * result list replaces the keyword scroll view once results arrive.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.SearchThreadAdapter;
import com.braleno.garvovia.adapter.SearchUserAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.SearchThreadBean;
import com.braleno.garvovia.entity.SearchUserBean;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DateUtils;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.xlistview.XListView;
import com.braleno.garvovia.view.xlistview.XListView.XListViewListener;
import com.braleno.garvovia.widget.FlowLayout;
import com.braleno.garvovia.widget.SearchView;
import com.braleno.garvovia.widget.SearchView.SearchViewListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_search_thread)
public class SearchThreadActivity extends BaseActivity implements OnClickListener, SearchViewListener {

    @ViewInject(R.id.quick_search) private LinearLayout quickSearchLayout;
    @ViewInject(R.id.line) private View lineView;
    @ViewInject(R.id.history_layout) private LinearLayout historyLayout;
    @ViewInject(R.id.flow_layout) private FlowLayout flowLayout;
    @ViewInject(R.id.search_result_listview) private XListView resultListView;
    @ViewInject(R.id.main_search_layout) private SearchView mainSearchView;
    @ViewInject(R.id.history_flow_layout) private FlowLayout historyFlowLayout;
    @ViewInject(R.id.delete_history) private ImageView deleteHistoryButton;
    @ViewInject(R.id.keyword_scroll_view) private ScrollView keywordScrollView;

    /**
     * Set from the intent extra "classify" in loadHotKeywords; it is -1 when the extra is absent.
     */
    private int classify;
    /**
     * Optional grade filter from the intent, added to the hot keyword request only when it is
     * non-empty.
     */
    private String gradeId;

    private Gson gson;
    private List<SearchThreadBean> threadList = new ArrayList<>();
    private List<SearchUserBean> userList = new ArrayList<>();
    /**
     * One-based result page sent with each search. It is reset to 1 before every fresh search,
     * raised by load-more, and lowered again when an append fails so the same page is requested
     * next time.
     */
    private int page = 1;
    /**
     * Counter raised on every search request. Each callback keeps its own copy, and an append
     * reply is ignored when a newer request has been sent since.
     */
    private int searchSeq;
    /**
     * Keyword of the last search; tab switches and load-more reuse it.
     */
    private String currentKeyword;
    /**
     * Value sent as the request type. Values 1 to 4 match the thread, page-view, time and user
     * tabs, and 7 is sent for the recommend tab. Value 4 also switches reply parsing and item
     * clicks to users.
     */
    private int searchType = 1;
    private SearchThreadAdapter threadAdapter;
    private SearchUserAdapter userAdapter;
    private String uid;

    /**
     * Directory of the history file that search writes to and readHistory reads from.
     */
    private String historyDir = "/sdcard/searchapp/HistoryFile";
    private static final String SEARCH_HISTORY_FILE = "searchHistory.txt";
    /**
     * Keywords read from the history file in file order, after FileUtil.removeDuplicates;
     * showHistoryTags walks them from the end.
     */
    private List<String> historyList = new ArrayList<>();
    private String historyText;
    private Dialog historyDialog;

    private View tabHeader;
    private LinearLayout recommendLayout, userLayout;
    private View recommendDivider, userDivider;
    private TextView recommendTab, threadTab, pageViewTab, timeTab, userTab;
    /**
     * Bottom lines indexed by tab number minus one (thread 0, page view 1, time 2, user 3), with
     * the recommend tab's line at index 4.
     */
    private View[] bottomLines;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // History is loaded first; on API 23 and later this goes through a runtime permission
        // request for external storage.
        initHistory();

        // User id passed to WebActivity when a thread is opened; it is an empty string when no
        // "new_uid" is stored.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");

        mainSearchView.setSearchViewListener(this);

        tabHeader = findViewById(R.id.tab_header);
        initTabs();

        gson = new Gson();

        // Only load-more is used; pull-to-refresh stays off, which is why onRefresh is empty.
        resultListView.setPullRefreshEnable(false);
        resultListView.setPullLoadEnable(true);

        View emptyView = findViewById(R.id.empty);
        resultListView.setEmptyView(emptyView);

        resultListView.setXListViewListener(new XListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The next page is requested with isRefresh false, so its results are appended and
                // no progress dialog is shown.
                page++;
                search(currentKeyword, false);
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks follow the current searchType, so they must match the adapter set by
                // the latest search. The code treats position 0 as the list's header row and uses
                // position - 1 as the index into the data list.
                if (searchType == 4) {
                    // This guard stops the get below from running when the list holds no rows.
                    if (null == userList || 0 == userList.size()) {
                        return;
                    }

                    Intent intent = new Intent(SearchThreadActivity.this, OtherUserActivity.class);
                    intent.putExtra("Uid", userList.get(position - 1).getUid());
                    startActivity(intent);

                } else {
                    if (null == threadList || 0 == threadList.size()) {
                        return;
                    }

                    Intent intent = new Intent(SearchThreadActivity.this, WebActivity.class);
                    intent.putExtra("tid", threadList.get(position - 1).getTid());
                    intent.putExtra("uid", uid);
                    intent.putExtra("isShowMyReply", "-1");
                    intent.putExtra("title", threadList.get(position - 1).getSubject());
                    startActivity(intent);
                }
            }

        });

        deleteHistoryButton.setOnClickListener(this);

        // This must be read before loadHotKeywords, which adds it to the hot keyword request.
        gradeId = getIntent().getStringExtra("gradeId");

        loadHotKeywords();

        // A keyword passed in by the caller starts a search at once, the same way a typed search
        // does, and is placed in the input box.
        String keyword = getIntent().getStringExtra("keyword");
        if (null != keyword) {
            page = 1;
            checkKeyword(keyword);

            mainSearchView.setEtInputText(keyword);
        }
    }

    /**
     * Builds the dialog for clearing history. Its cancel and confirm buttons share this activity's
     * onClick, which tells them apart by view id.
     */
    private void showDeleteHistoryDialog() {
        historyDialog = new Dialog(this, R.style.MyDialog);
        historyDialog.setContentView(R.layout.dialog_delete_history);
        historyDialog.setCanceledOnTouchOutside(true);

        historyDialog.show();

        Button cancelButton = (Button) historyDialog.findViewById(R.id.dialog_button_cancel);
        cancelButton.setOnClickListener(this);

        Button confirmButton = (Button) historyDialog.findViewById(R.id.dialog_button_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Adds one tag view per hot keyword to flowLayout. Each tag fills the search box and starts a
     * search from page 1 through checkKeyword. An empty array adds nothing.
     */
    private void addKeywordTags(final String[] tags) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, 10 on each side, and every tag shares the same params
        // object.
        params.setMargins(10, 10, 10, 10);

        for (int i = 0; i < tags.length; i++) {
            TextView tv = new TextView(this);
            tv.setText(tags[i]);
            tv.setTextColor(getResources().getColor(R.color.search_textview_text));
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainSearchView.setEtInputText(tags[index]);
                    page = 1;
                    checkKeyword(tags[index]);
                }
            });

            flowLayout.addView(tv, params);
        }

    }

    /**
     * Appends history tags to historyFlowLayout without clearing it first, so a caller that
     * rebuilds the tags removes the old views beforehand, as search does.
     */
    private void showHistoryTags() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);

        if (historyList.size() != 0) {
            // newest entries first, at most 10
            for (int i = historyList.size() - 1; i > historyList.size() - 11; i--) {
                // The loop bound lets i reach -1 when there are fewer than 10 entries, so this
                // break stops it there. For 3 entries, i runs 2, 1, 0 and then breaks; for 15
                // entries, it runs 14 down to 5, giving 10 tags.
                if (i == -1) {
                    break;
                }

                TextView tv = new TextView(this);
                tv.setPadding(10, 0, 10, 0);
                tv.setText(historyList.get(i));
                tv.setTextColor(getResources().getColor(R.color.search_textview_text));
                tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.flow_textview_bg));

                // The listener looks up historyList by this index when clicked, so it reads
                // whichever list readHistory assigned last.
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainSearchView.setEtInputText(historyList.get(index));
                        page = 1;
                        checkKeyword(historyList.get(index));
                    }
                });
                historyFlowLayout.addView(tv, params);
            }

            // The delete icon is shown only when there is history to clear.
            deleteHistoryButton.setVisibility(View.VISIBLE);
        } else {
            deleteHistoryButton.setVisibility(View.GONE);
        }

    }

    /**
     * Typing alone triggers nothing; searches start from onSearch.
     */
    @Override
    public void onTextChange(String text) {

    }

    @Override
    public void onSearch(String keyword) {
        // This goes through checkKeyword rather than search, so the tab row is chosen before
        // results are requested.
        page = 1;
        checkKeyword(keyword);
    }

    @Override
    public void onClear() {
        // Clearing the input returns the screen to the hot keyword and history view.
        resultListView.setVisibility(View.GONE);
        tabHeader.setVisibility(View.GONE);
        keywordScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * The tab views live inside tabHeader, so tabHeader must be found before this runs. Each tab
     * passes its number to selectTab, and the recommend tab passes 5.
     */
    private void initTabs() {
        recommendLayout = (LinearLayout) tabHeader.findViewById(R.id.layout_recommend);
        recommendDivider = tabHeader.findViewById(R.id.divider_recommend);
        userLayout = (LinearLayout) tabHeader.findViewById(R.id.layout_user);
        userDivider = tabHeader.findViewById(R.id.divider_user);

        recommendTab = (TextView) tabHeader.findViewById(R.id.tab_recommend);
        threadTab = (TextView) tabHeader.findViewById(R.id.tab_thread);
        pageViewTab = (TextView) tabHeader.findViewById(R.id.tab_page_view);
        timeTab = (TextView) tabHeader.findViewById(R.id.tab_time);
        userTab = (TextView) tabHeader.findViewById(R.id.tab_user);

        bottomLines = new View[5];
        bottomLines[4] = tabHeader.findViewById(R.id.tab_recommend_bottom_line);
        bottomLines[0] = tabHeader.findViewById(R.id.tab_thread_bottom_line);
        bottomLines[1] = tabHeader.findViewById(R.id.tab_page_view_bottom_line);
        bottomLines[2] = tabHeader.findViewById(R.id.tab_time_bottom_line);
        bottomLines[3] = tabHeader.findViewById(R.id.tab_user_bottom_line);

        recommendTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(5);
            }
        });

        threadTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        pageViewTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        timeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });

        userTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);
            }
        });
    }

    /**
     * Highlights the chosen tab, sets searchType, and reruns the current keyword as a fresh search
     * from page 1 with the progress dialog.
     */
    private void selectTab(int index) {
        // the recommend tab searches with type 7
        if (index == 5) {
            searchType = 7;
        } else {
            searchType = index;
        }

        // Padding is read from threadTab before any background changes, because setting a
        // background resource can replace a view's padding. Only the selected tab has it
        // reapplied.
        int paddingLeft = threadTab.getPaddingLeft();
        int paddingTop = threadTab.getPaddingTop();
        int paddingRight = threadTab.getPaddingRight();
        int paddingBottom = threadTab.getPaddingBottom();

        switch (index) {
            case 5:
                recommendTab.setBackgroundResource(R.drawable.bg_search_tab_select);
                threadTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                pageViewTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                timeTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                userTab.setBackgroundResource(R.drawable.bg_search_tab_normal);

                recommendTab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                threadTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                pageViewTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                timeTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                userTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                recommendTab.setTextColor(getResources().getColor(R.color.tab_select_text));

                // For the recommend tab, searchType is 7, so searchType - 1 is 6. That matches no
                // index, and all five lines stay visible.
                for (int i = 0; i < 5; i++) {
                    if (searchType - 1 == i) {
                        bottomLines[i].setVisibility(View.GONE);
                    } else {
                        bottomLines[i].setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                recommendTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                threadTab.setBackgroundResource(R.drawable.bg_search_tab_select);
                pageViewTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                timeTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                userTab.setBackgroundResource(R.drawable.bg_search_tab_normal);

                threadTab.setTextColor(getResources().getColor(R.color.tab_select_text));
                threadTab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                pageViewTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                timeTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                userTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                recommendTab.setTextColor(getResources().getColor(R.color.tab_normal_text));

                // This hides the selected tab's bottom line. For tab 1, searchType - 1 is 0, so
                // bottomLines[0], the thread tab's line, is hidden and the rest are shown.
                for (int i = 0; i < 5; i++) {
                    if (searchType - 1 == i) {
                        bottomLines[i].setVisibility(View.GONE);
                    } else {
                        bottomLines[i].setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                recommendTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                threadTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                pageViewTab.setBackgroundResource(R.drawable.bg_search_tab_select);
                timeTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                userTab.setBackgroundResource(R.drawable.bg_search_tab_normal);

                pageViewTab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                threadTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                pageViewTab.setTextColor(getResources().getColor(R.color.tab_select_text));
                timeTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                userTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                recommendTab.setTextColor(getResources().getColor(R.color.tab_normal_text));

                for (int i = 0; i < 5; i++) {
                    if (searchType - 1 == i) {
                        bottomLines[i].setVisibility(View.GONE);
                    } else {
                        bottomLines[i].setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3:
                recommendTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                threadTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                pageViewTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                timeTab.setBackgroundResource(R.drawable.bg_search_tab_select);
                userTab.setBackgroundResource(R.drawable.bg_search_tab_normal);

                timeTab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                threadTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                pageViewTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                timeTab.setTextColor(getResources().getColor(R.color.tab_select_text));
                userTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                recommendTab.setTextColor(getResources().getColor(R.color.tab_normal_text));

                for (int i = 0; i < 5; i++) {
                    if (searchType - 1 == i) {
                        bottomLines[i].setVisibility(View.GONE);
                    } else {
                        bottomLines[i].setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 4:
                recommendTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                threadTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                pageViewTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                timeTab.setBackgroundResource(R.drawable.bg_search_tab_normal);
                userTab.setBackgroundResource(R.drawable.bg_search_tab_select);

                userTab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                threadTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                pageViewTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                timeTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
                userTab.setTextColor(getResources().getColor(R.color.tab_select_text));
                recommendTab.setTextColor(getResources().getColor(R.color.tab_normal_text));

                for (int i = 0; i < 5; i++) {
                    if (searchType - 1 == i) {
                        bottomLines[i].setVisibility(View.GONE);
                    } else {
                        bottomLines[i].setVisibility(View.VISIBLE);
                    }
                }
                break;

        }

        // Every tab change restarts paging and replaces the list contents.
        page = 1;
        search(currentKeyword, true);
    }

    /**
     * Asks the server about the keyword before searching. The boolean in a status 1 reply decides
     * the tab row in showRecommendTabs. Any other status shows the server message and no search
     * runs; a network error shows a toast.
     */
    private void checkKeyword(final String keyword) {
        JSONObject object = new JSONObject();
        try {
            object.put("keywords", keyword);
            // siteId comes from the "city" setting, with "027" when it is unset.
            object.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/api/app/search/checkKeyword");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String resultStr) {
                // The reply is parsed with Boolean as the success type, which is why
                // getSuccess_response is cast to Boolean below.
                ResponseInfo responseInfo = JsonUtil.parseResponse(resultStr, Boolean.class);
                if (responseInfo.getStatus() == 1) {
                    showRecommendTabs((Boolean) responseInfo.getSuccess_response(), keyword);
                } else {
                    Toast.makeText(SearchThreadActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(String err) {
                Toast.makeText(SearchThreadActivity.this, "搜索查询失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the keyword before calling selectTab, because selectTab searches with currentKeyword.
     * True shows the recommend tab in place of the user tab and selects it; false shows the user
     * tab and selects the thread tab.
     */
    private void showRecommendTabs(boolean isShow, String keyword) {
        currentKeyword = keyword;

        if (isShow) {
            recommendLayout.setVisibility(View.VISIBLE);
            recommendDivider.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            userDivider.setVisibility(View.GONE);
            selectTab(5);
        } else {
            recommendLayout.setVisibility(View.GONE);
            recommendDivider.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            userDivider.setVisibility(View.VISIBLE);
            selectTab(1);
        }
    }

    /**
     * Posts one search request for the given keyword at the current page and searchType. When
     * isRefresh is true, the reply replaces the list and rebuilds its adapter; when false, it
     * appends to the existing list. An empty or null keyword only shows a toast.
     */
    private void search(final String keyword, final boolean isRefresh) {
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "搜索关键词不能为空", Toast.LENGTH_SHORT).show();
        } else {
            ScreenUtil.hideKeyboard(this);

            if (isRefresh) {
                // Only fresh searches show the progress dialog; both reply callbacks dismiss it.
                DialogUtils.showMessageDialog(this, "查询中，请稍后...");
            }

            // The keyword is written to the history file on every request, including load-more,
            // and the history tags are then rebuilt from the file.
            List<String> list = new ArrayList<String>();
            list.add(keyword);
            FileUtil.writeListToFile(list, historyDir, SEARCH_HISTORY_FILE);
            historyFlowLayout.setVisibility(View.VISIBLE);
            // Old tags are removed first because showHistoryTags only appends.
            historyFlowLayout.removeAllViews();
            readHistory();
            showHistoryTags();


            currentKeyword = keyword;

            JSONObject object = new JSONObject();
            // Catching Exception covers both JSON errors and the package lookup for versionCode.
            // If either fails, the object may lack later fields and is still sent.
            try {
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                object.put("client", 0);
                object.put("version", versionCode);
                object.put("page", page);
                object.put("keywords", keyword);
                object.put("type", searchType);
                object.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // seq is this request's number. A later request raises searchSeq, so an older reply
            // sees a mismatch.
            final int seq = ++searchSeq;
            RequestParams request = new RequestParams("https://api.example/api/app/search/content");
            request.addBodyParameter("params", object.toString());
            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onSuccess(String resultStr) {
                    // Stale replies are dropped only for appends. Fresh-search replies are always
                    // handled, even when a newer request is pending.
                    if (!isRefresh && seq != searchSeq) {
                        return;
                    }

                    DialogUtils.dismissMessageDialog(SearchThreadActivity.this);
                    // Load-more is re-enabled on each reply; the error code 26 branch turns it off
                    // again for an empty first page.
                    resultListView.setPullLoadEnable(true);

                    // Replies are parsed as users when searchType is 4 and as threads for every
                    // other type.
                    if (searchType == 4) {
                        ResponseInfo responseInfo = JsonUtil.parseResponseList(resultStr, SearchUserBean.class);
                        if (isRefresh) {
                            if (responseInfo.getStatus() == 1) {
                                userList.clear();
                                // The list field is replaced by the parsed list, so the new
                                // adapter and later appends work on the reply's list object.
                                userList = (List<SearchUserBean>) responseInfo.getSuccess_response();
                                userAdapter = new SearchUserAdapter(SearchThreadActivity.this, userList);
                                resultListView.setAdapter(userAdapter);
                                resultListView.setVisibility(View.VISIBLE);
                                tabHeader.setVisibility(View.VISIBLE);
                                keywordScrollView.setVisibility(View.GONE);
                            } else {
                                // error code 26 on the first page: show an empty result list
                                if (page == 1 && 26 == responseInfo.getError_response().getCode()) {
                                    userList.clear();
                                    userAdapter = new SearchUserAdapter(SearchThreadActivity.this, userList);
                                    resultListView.setAdapter(userAdapter);
                                    resultListView.setVisibility(View.VISIBLE);
                                    tabHeader.setVisibility(View.VISIBLE);
                                    keywordScrollView.setVisibility(View.GONE);
                                    // Pull-load is turned off so an empty result offers no further
                                    // pages.
                                    resultListView.setPullLoadEnable(false);
                                } else {
                                    Toast.makeText(SearchThreadActivity.this, responseInfo.getError_response().getMsg(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (responseInfo.getStatus() == 1) {
                                // Appends reuse userAdapter, which was built by an earlier fresh
                                // search of the user type.
                                userList.addAll((List<SearchUserBean>) responseInfo.getSuccess_response());
                                userAdapter.setUsers(userList);
                                userAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(SearchThreadActivity.this, responseInfo.getError_response().getMsg(),
                                        Toast.LENGTH_SHORT).show();
                                // Stepping page back makes the next load-more ask for the same
                                // page again. For example, if page 3 fails, page returns to 2, and
                                // the next load-more raises it to 3 again.
                                page--;
                            }
                        }
                    } else {
                        ResponseInfo responseInfo = JsonUtil.parseResponseList(resultStr, SearchThreadBean.class);
                        if (isRefresh) {
                            if (responseInfo.getStatus() == 1) {
                                threadList.clear();
                                threadList = (List<SearchThreadBean>) responseInfo.getSuccess_response();
                                threadAdapter = new SearchThreadAdapter(SearchThreadActivity.this, threadList);
                                resultListView.setAdapter(threadAdapter);
                                resultListView.setVisibility(View.VISIBLE);
                                tabHeader.setVisibility(View.VISIBLE);
                                keywordScrollView.setVisibility(View.GONE);
                            } else {
                                if (page == 1 && 26 == responseInfo.getError_response().getCode()) {
                                    threadList.clear();
                                    threadAdapter = new SearchThreadAdapter(SearchThreadActivity.this, threadList);
                                    resultListView.setAdapter(threadAdapter);
                                    resultListView.setVisibility(View.VISIBLE);
                                    tabHeader.setVisibility(View.VISIBLE);
                                    keywordScrollView.setVisibility(View.GONE);
                                    resultListView.setPullLoadEnable(false);
                                } else {
                                    Toast.makeText(SearchThreadActivity.this, responseInfo.getError_response().getMsg(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (responseInfo.getStatus() == 1) {
                                threadList.addAll((List<SearchThreadBean>) responseInfo.getSuccess_response());
                                threadAdapter.setThreads(threadList);
                                threadAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(SearchThreadActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT)
                                        .show();
                                page--;
                            }
                        }
                    }

                    // Ends the list's load-more state after every reply that passes the stale
                    // check.
                    finishLoading();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onError(String err) {
                    // Same stale check as in onSuccess: only appends superseded by a newer request
                    // are dropped.
                    if (!isRefresh && seq != searchSeq) {
                        return;
                    }
                    DialogUtils.dismissMessageDialog(SearchThreadActivity.this);

                    // Only appends roll back page; fresh searches leave it at 1.
                    if (!isRefresh) {
                        page--;
                    }

                    Toast.makeText(SearchThreadActivity.this, "搜索查询失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();

                    finishLoading();
                }
            });
        }
    }

    /**
     * Fetches hot keywords for the tag area. classify 0 to 4 maps to type 3 to 7, and any other
     * value, including -1 when the extra is missing, sends type 1. For example, classify 2 sends
     * type 5.
     */
    private void loadHotKeywords() {
        classify = getIntent().getIntExtra("classify", -1);

        JSONObject object = new JSONObject();
        try {
            switch (classify) {
                case 0:
                    object.put("type", 3);
                    break;
                case 1:
                    object.put("type", 4);
                    break;
                case 2:
                    object.put("type", 5);
                    break;
                case 3:
                    object.put("type", 6);
                    break;
                case 4:
                    object.put("type", 7);
                    break;
                default:
                    object.put("type", 1);
                    break;
            }

            // gradeId is sent only when non-empty, so onCreate reads it from the intent before
            // calling this method.
            if (!TextUtils.isEmpty(gradeId)) {
                object.put("gradeId", gradeId);
            }

            object.put("siteId", SharedPrefs.getConfigString(this, "city", "027"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/api/app/search/keywords");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {

            @Override
            public void onSuccess(String resultStr) {
                // The reply is read by hand: status 1 carries an array of objects whose "keyword"
                // strings become the tags. A missing field throws JSONException, which is only
                // printed, so neither tags nor a toast appear.
                try {
                    JSONObject object = new JSONObject(resultStr);
                    if (object.getInt("status") == 1) {
                        JSONArray jsonArray = object.getJSONArray("success_response");
                        String[] tags = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            tags[i] = jsonArray.getJSONObject(i).getString("keyword");
                        }

                        addKeywordTags(tags);
                    } else {
                        Toast.makeText(SearchThreadActivity.this, object.getJSONObject("error_response").getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(String err) {
                Toast.makeText(SearchThreadActivity.this, "热门搜索加载失败，请检查您的网络链接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stamps the list with the current time and stops the load-more footer.
     */
    private void finishLoading() {
        resultListView.setRefreshTime(DateUtils.getCurrentDateTimeShort());
        resultListView.stopLoadMore();
    }

    /**
     * On API 23 and later, history is read only in the permission callback's onStart, and onResult
     * just shows a toast about the missing storage permission. Below API 23 the same steps run
     * directly.
     */
    private void initHistory() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestRuntimePermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new StringArrayCallback() {
                @Override
                public void onStart() {
                    FileUtil.createDir(historyDir);
                    readHistory();
                    showHistoryTags();
                }

                @Override
                public void onResult(String[] perms) {
                    Toast.makeText(SearchThreadActivity.this, "获取搜索历史失败，未能获取读取SD卡权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            FileUtil.createDir(historyDir);
            readHistory();
            showHistoryTags();
        }
    }

    /**
     * Reloads historyList from the history file. When the file text is null or empty, historyList
     * keeps its previous contents.
     */
    private void readHistory() {
        List<String> tmpList = new ArrayList<>();
        historyText = FileUtil.readFileText(historyDir, SEARCH_HISTORY_FILE);
        if (historyText == null || historyText.equals("")) {
            return;
        }

        // entries are separated by a full-width semicolon
        String[] text = historyText.split("；");
        // split drops trailing empty strings, so text made only of separators gives an empty array
        // and adds nothing, while text such as "a；b；" gives two entries.
        if (text.length > 0) {
            for (int i = 0; i < text.length; i++) {
                tmpList.add(text[i]);
            }
        }

        // Duplicates are removed by FileUtil.removeDuplicates before the list is shown.
        historyList = FileUtil.removeDuplicates(tmpList);
    }

    /**
     * One listener serves the delete icon and both dialog buttons, told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                // historyDialog is set by showDeleteHistoryDialog, the only place that wires these
                // two buttons.
                historyDialog.dismiss();
                break;
            case R.id.dialog_button_confirm:
                // Confirm deletes the history file and hides the tag area; historyList in memory
                // stays as it is until the next readHistory.
                FileUtil.deleteFile(historyDir, SEARCH_HISTORY_FILE);
                historyFlowLayout.setVisibility(View.GONE);
                historyDialog.dismiss();
                break;
            case R.id.delete_history:
                showDeleteHistoryDialog();
                break;
        }
    }

}
