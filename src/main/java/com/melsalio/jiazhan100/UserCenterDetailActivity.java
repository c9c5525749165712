/*
 * Shows one of five personal-centre screens (favourites, follows, own posts, own replies,
 * messages), chosen by the int extra "type". onCreate reads that type and the stored user id, then
 * setupByContentType sets the title, shows one panel and calls loadData. loadData posts a JSON
 * "params" body to one endpoint per type, and its callback either fills the shared XListView or
 * refreshes the count labels. The type, the page counter and the three adapters are activity
 * fields, and the callback reads them when the response arrives. Pull-to-refresh, load-more and
 * the follow screen's return path all start a new load through loadData.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.adapter.CollectionAdapter;
import com.braleno.garvovia.adapter.ReplyListAdapter;
import com.braleno.garvovia.adapter.UserThreadAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.CollectionInfo;
import com.braleno.garvovia.entity.MyCenterFollowInfo;
import com.braleno.garvovia.entity.MyCenterMessageInfo;
import com.braleno.garvovia.entity.ReplyInfo;
import com.braleno.garvovia.entity.UserThreadInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.xlistview.XListView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_user_center_detail)
public class UserCenterDetailActivity extends BaseActivity implements View.OnClickListener,XListView.XListViewListener {

    @ViewInject(R.id.title) private TextView titleText;
    @ViewInject(R.id.back) private ImageView backButton;
    /**
     * The empty-state panel. The failure branch of loadData shows it in place of every other panel
     * when the first page comes back with a non-1 status.
     */
    @ViewInject(R.id.user_center_detail_no_content_layout) private LinearLayout noContentLayout;
    @ViewInject(R.id.tv_no_content) private TextView noContentText;

    /**
     * The message panel: three clickable rows, each with a label showing its count in parentheses,
     * or nothing when the count is empty.
     */
    @ViewInject(R.id.my_center_detail_message_layout) private LinearLayout messageLayout;
    @ViewInject(R.id.my_center_detail_message_news_reminder_layout) private RelativeLayout newsReminderLayout;
    @ViewInject(R.id.my_center_detail_message_in_station_reminder_layout) private RelativeLayout inStationReminderLayout;
    @ViewInject(R.id.my_center_detail_message_system_reminder_layout) private RelativeLayout systemReminderLayout;
    @ViewInject(R.id.my_center_detail_news_num) private TextView newsCountText;
    @ViewInject(R.id.my_center_detail_in_station_num) private TextView inStationCountText;
    @ViewInject(R.id.my_center_detail_system_num) private TextView systemCountText;

    /**
     * The follow panel: three clickable rows whose count labels come first from intent extras and
     * later from the myFollowCount response.
     */
    @ViewInject(R.id.my_center_detail_follow_layout) private LinearLayout followLayout;
    @ViewInject(R.id.my_center_detail_follow_focusing_layout) private RelativeLayout focusingLayout;
    @ViewInject(R.id.my_center_detail_follow_subscription_layout) private RelativeLayout subscriptionLayout;
    @ViewInject(R.id.my_center_detail_follow_fans_layout) private RelativeLayout fansLayout;
    @ViewInject(R.id.my_center_focusing_num) private TextView focusingCountText;
    @ViewInject(R.id.my_center_subscription_num) private TextView subscriptionCountText;
    @ViewInject(R.id.my_center_fans_num)  private TextView fansCountText;

    /**
     * The one list used by the favourite, post and reply types. Each successful response replaces
     * its adapter and its item click listener.
     */
    @ViewInject(R.id.my_center_detail_listview) private XListView listView;

    /**
     * Stays -1 when the intent has no "type" extra. No case in setupByContentType matches -1, so
     * nothing is shown or loaded then.
     */
    private int contentType = -1;
    private static final int CONTENT_COLLECTION = 1;
    private static final int CONTENT_FOLLOW = 2;
    private static final int CONTENT_POST = 3;
    private static final int CONTENT_REPLY = 4;
    private static final int CONTENT_MESSAGE = 5;

    /**
     * The follow counts as strings, first taken from intent extras and then replaced by server
     * values in the CONTENT_FOLLOW callback.
     */
    private String followUserCount,followThreadCount,readerCount;
    /**
     * Only the focusing row starts its screen for a result, and onActivityResult reloads when this
     * code comes back.
     */
    private static final int REQUEST_CODE_FOLLOW = 10;

    /**
     * One adapter per list type. Each is created on a first-page load and reused by setData on
     * later pages.
     */
    private UserThreadAdapter threadAdapter;
    private ReplyListAdapter replyAdapter;
    private CollectionAdapter collectionAdapter;

    /**
     * The stored user id ("" when none is saved). It is sent as "uid" in every request and passed
     * on to detail and list screens.
     */
    private String userId;
    /**
     * The zero-based page sent as "page" for the three list types. It moves up before a load-more
     * request and back down when that request fails or returns nothing.
     */
    private int pageIndex = 0;
    /**
     * The message counts, null until read from the extras or from the message summary response.
     */
    private String replyCount = null, shortMessageCount = null,systemMessageCount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type must be read before setupByContentType, because that method and every loadData
        // callback switch on it.
        contentType = getIntent().getIntExtra("type",-1);
        userId = SharedPrefs.getConfigString(this, "new_uid", "");
        setupByContentType();

        // Both pull gestures are enabled for every type, including follow and message, whose list
        // stays hidden.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        backButton.setOnClickListener(this);
    }

    /**
     * Shows exactly one panel per type and starts a first-page load. Extras give the follow and
     * message screens their counts before the network answers.
     */
    private void setupByContentType(){
        switch (contentType){
            case CONTENT_COLLECTION:
                titleText.setText("我的收藏");
                listView.setVisibility(View.VISIBLE);
                followLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);
                loadData(true);

                break;
            case CONTENT_FOLLOW:
                titleText.setText("我的关注");
                listView.setVisibility(View.GONE);
                followLayout.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);

                // These three counts are concatenated without an empty check, so a missing extra
                // shows as "(null)".
                followUserCount = getIntent().getStringExtra("countFollowUser");
                followThreadCount = getIntent().getStringExtra("countFollowThread");
                readerCount = getIntent().getStringExtra("countMyReader");
                focusingCountText.setText("("+followUserCount+")");
                subscriptionCountText.setText("("+followThreadCount+")");
                fansCountText.setText("("+readerCount+")");

                focusingLayout.setOnClickListener(this);
                subscriptionLayout.setOnClickListener(this);
                fansLayout.setOnClickListener(this);

                loadData(true);
                break;
            case CONTENT_POST:
                titleText.setText("我的发帖");
                listView.setVisibility(View.VISIBLE);
                followLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);
                loadData(true);
                break;
            case CONTENT_REPLY:
                titleText.setText("我的回帖");
                listView.setVisibility(View.VISIBLE);
                followLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.GONE);
                noContentLayout.setVisibility(View.GONE);

                loadData(true);
                break;
            case CONTENT_MESSAGE:
                titleText.setText("我的消息");
                listView.setVisibility(View.GONE);
                followLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                noContentLayout.setVisibility(View.GONE);

                // Each count is wrapped in parentheses only when non-empty: "3" becomes "(3)",
                // while null or "" clears the label.
                replyCount = getIntent().getStringExtra("countReply");
                shortMessageCount = getIntent().getStringExtra("countShortMessage");
                systemMessageCount = getIntent().getStringExtra("countSystemMessage");
                if(TextUtils.isEmpty(replyCount)){
                    newsCountText.setText("");
                } else {
                    newsCountText.setText("("+replyCount+")");
                }

                if(TextUtils.isEmpty(shortMessageCount)){
                    inStationCountText.setText("");
                } else {
                    inStationCountText.setText("("+shortMessageCount+")");
                }

                if(TextUtils.isEmpty(systemMessageCount)){
                    systemCountText.setText("");
                } else {
                    systemCountText.setText("("+systemMessageCount+")");
                }

                newsReminderLayout.setOnClickListener(this);
                inStationReminderLayout.setOnClickListener(this);
                systemReminderLayout.setOnClickListener(this);

                loadData(true);
                break;
        }
    }

    /**
     * @param refresh  为true则第一页，为false则 不是第一页
     */
    public void loadData(final boolean refresh){
        // The uid goes into every request. A JSONException here is only printed, so the request
        // still goes out.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the paged list types send "page". Refresh resets it to 0, and load-more from 0
        // sends 1.
        if(contentType == CONTENT_COLLECTION || contentType == CONTENT_POST || contentType == CONTENT_REPLY){
            if(refresh){
                pageIndex = 0;
            } else {
                pageIndex++;
            }
            try {
                params.put("page",pageIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The endpoint is picked by contentType. The callback parses the reply with the same
        // switch, so both must stay in step.
        String url = null;
        switch (contentType){
            case CONTENT_COLLECTION:
                url = "https://api.example/index.php/Port_v2/User/userFavoriteThread";
                break;
            case CONTENT_FOLLOW:
                url = "https://api.example/index.php/Port_v2/User/myFollowCountApi";
                break;
            case CONTENT_POST:
                url = "https://api.example/index.php/Port_v2/User/userThread";
                break;
            case CONTENT_REPLY:
                url = "https://api.example/index.php/Port_v2/User/userReplayThread";
                break;
            case CONTENT_MESSAGE:
                url = "https://api.example/index.php/Port_v2/User/getMessageSummary";
                break;
        }

        RequestParams request = new RequestParams(url);
        // The server gets the whole JSON object as one form field named "params", not as separate
        // fields.
        request.addBodyParameter("params", params.toString());

        // The callback reads contentType, pageIndex and the refresh flag it captured, so it acts
        // on the page this call requested.
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    // Only status 1 counts as data. Any other status, or a JSONException, skips
                    // all list and label updates.
                    if (status == 1) {
                        switch (contentType){
                            case CONTENT_COLLECTION:
                                CollectionInfo collectionInfo = JsonUtil.fromJson2(s, CollectionInfo.class);
                                List<CollectionInfo.Success_response> userFavoriteThreadList = collectionInfo.getSuccess_response();
                                if(userFavoriteThreadList != null){

                                    // A first page builds a new adapter and resets the list. A
                                    // later page hands its items to the existing adapter through
                                    // setData.
                                    if (refresh){
                                        collectionAdapter = new CollectionAdapter(UserCenterDetailActivity.this,userFavoriteThreadList);
                                        listView.setAdapter(collectionAdapter);
                                    } else if (listView != null) {
                                        collectionAdapter.setData(userFavoriteThreadList);
                                    }

                                    // The listener is set again after every page, and each time it
                                    // reads from the current collectionAdapter.
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // position - 1 treats position 0 as the list header
                                            // row, so tapping position 1 opens element 0 of the
                                            // adapter data.
                                            CollectionInfo.Success_response tmp = (CollectionInfo.Success_response) collectionAdapter.getData().get(position - 1);

                                            Intent intent = new Intent(UserCenterDetailActivity.this, WebActivity.class);
                                            intent.putExtra("tid", tmp.getId());
                                            intent.putExtra("isShowMyReply", tmp.getAuthorid());
                                            intent.putExtra("uid", String.valueOf(userId));
                                            intent.putExtra("fid", tmp.getFid());
                                            intent.putExtra("title", tmp.getTitle());
                                            startActivity(intent);
                                        }
                                    });

                                }
                                break;
                            case CONTENT_FOLLOW:
                                // Server counts replace the extras, so labels update after a
                                // return from the focusing list.
                                MyCenterFollowInfo info = JsonUtil.fromJson2(s, MyCenterFollowInfo.class);
                                if(info != null){
                                    // These chained getters assume success_response is present
                                    // whenever the parsed info is non-null.
                                    followUserCount = info.getSuccess_response().getFoluscount();
                                    followThreadCount = info.getSuccess_response().getFolusthcount();
                                    readerCount = info.getSuccess_response().getFolmyuscount();
                                    focusingCountText.setText("("+followUserCount+")");
                                    subscriptionCountText.setText("("+followThreadCount+")");
                                    fansCountText.setText("("+readerCount+")");
                                }
                                break;
                            case CONTENT_POST:
                                UserThreadInfo userThreadInfo = JsonUtil.fromJson2(s, UserThreadInfo.class);
                                List<UserThreadInfo.Success_response> threadInfoList = userThreadInfo.getSuccess_response();
                                if(threadInfoList != null){
                                    if (refresh){
                                        threadAdapter = new UserThreadAdapter(UserCenterDetailActivity.this,threadInfoList);
                                        listView.setAdapter(threadAdapter);
                                    } else if (listView != null) {
                                        threadAdapter.setData(threadInfoList);
                                    }


                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // This opens WebActivity like the favourite case, but
                                            // takes tid and subject here where favourites use id
                                            // and title.
                                            UserThreadInfo.Success_response tmp = (UserThreadInfo.Success_response) threadAdapter.getData().get(position - 1);

                                            Intent intent = new Intent(UserCenterDetailActivity.this, WebActivity.class);
                                            intent.putExtra("tid", tmp.getTid());
                                            intent.putExtra("isShowMyReply", tmp.getAuthorid());
                                            intent.putExtra("uid", String.valueOf(userId));
                                            intent.putExtra("fid", tmp.getFid());
                                            intent.putExtra("title", tmp.getSubject());
                                            startActivity(intent);
                                        }
                                    });

                                }
                                break;
                            case CONTENT_REPLY:
                                // Reply entries carry tid, subject, authorid and fid, and they are
                                // passed to WebActivity under the same extra keys as posts.
                                ReplyInfo replyInfo = JsonUtil.fromJson2(s, ReplyInfo.class);

                                List<ReplyInfo.Success_response> replyThreadList = replyInfo.getSuccess_response();
                                if(replyThreadList != null){
                                    if (refresh){
                                        replyAdapter = new ReplyListAdapter(UserCenterDetailActivity.this,replyThreadList);
                                        listView.setAdapter(replyAdapter);
                                    } else if (listView != null) {
                                        replyAdapter.setData(replyThreadList);
                                    }


                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            ReplyInfo.Success_response tmp = (ReplyInfo.Success_response) replyAdapter.getData().get(position - 1);

                                            Intent intent = new Intent(UserCenterDetailActivity.this, WebActivity.class);
                                            intent.putExtra("tid", tmp.getTid());
                                            intent.putExtra("isShowMyReply", tmp.getAuthorid());
                                            intent.putExtra("uid", String.valueOf(userId));
                                            intent.putExtra("fid", tmp.getFid());
                                            intent.putExtra("title", tmp.getSubject());
                                            startActivity(intent);
                                        }
                                    });

                                }
                                break;
                            case CONTENT_MESSAGE:
                                // Unlike setupByContentType, this path wraps counts in parentheses
                                // with no empty check, so an empty count shows as "()".
                                MyCenterMessageInfo messageInfo = JsonUtil.fromJson2(s,MyCenterMessageInfo.class);
                                if(messageInfo != null){
                                    replyCount = messageInfo.getSuccess_response().getRep_thread_prompt();
                                    shortMessageCount = messageInfo.getSuccess_response().getSite_pm();
                                    systemMessageCount = messageInfo.getSuccess_response().getSys_msg();
                                    newsCountText.setText("("+replyCount+")");
                                    inStationCountText.setText("("+shortMessageCount+")");
                                    systemCountText.setText("("+systemMessageCount+")");
                                }
                                break;
                        }

                    } else if (pageIndex == 0) {

                        // A first page without data hides every panel and shows the empty state.
                        // The follow and message types never change pageIndex, so a non-1 status
                        // for them also lands here.
                        noContentLayout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.GONE);
                        followLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);


                        // Text is set only for the three list types. The other types keep whatever
                        // noContentText already held.
                        switch (contentType){
                            case CONTENT_COLLECTION:
                                noContentText.setText(getResources().getString(R.string.collection_no_content));
                                break;
                            case CONTENT_POST:
                                noContentText.setText(getResources().getString(R.string.post_no_content));
                                break;
                            case CONTENT_REPLY:
                                noContentText.setText(getResources().getString(R.string.reply_no_content));
                                break;

                        }
                    } else {
                        // A failed load-more undoes its increment: page 1 returns to 0, so the
                        // next load-more asks for page 1 again.
                        if((contentType == CONTENT_COLLECTION || contentType == CONTENT_POST || contentType == CONTENT_REPLY) && !refresh){
                            pageIndex--;
                        }
                        // This toast shows for every non-1 status after page 0, including a
                        // first-page refresh while pageIndex is non-zero.
                        Toast.makeText(UserCenterDetailActivity.this, "没有更多帖子了", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(String e) {
                // The same rollback as for an empty page, so a network failure on load-more leaves
                // pageIndex at the last page that loaded.
                if((contentType == CONTENT_COLLECTION || contentType == CONTENT_POST || contentType == CONTENT_REPLY) && !refresh){
                    pageIndex--;
                }
                Toast.makeText(UserCenterDetailActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });


    }

    @Override
    public void onClick(View v) {


        // The intent is built before the switch even for the back button, where it goes unused.
        Intent intent = new Intent(this,MyCenterListActivity.class);
        intent.putExtra("uid",userId);
        // Each row opens MyCenterListActivity with the user id and a mode string carried in the
        // intent's type field.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.my_center_detail_message_news_reminder_layout:
                intent.setType("news");
                startActivity(intent);
                break;
            case R.id.my_center_detail_message_in_station_reminder_layout:
                intent.setType("instation");
                startActivity(intent);
                break;
            case R.id.my_center_detail_message_system_reminder_layout:
                intent.setType("system");
                startActivity(intent);
                break;
            case R.id.my_center_detail_follow_focusing_layout:
                intent.setType("focusing");
                // Only this row waits for a result, so the follow counts are reloaded when that
                // screen closes.
                startActivityForResult(intent,REQUEST_CODE_FOLLOW);
                break;
            case R.id.my_center_detail_follow_subscription_layout:
                intent.setType("subscription");
                startActivity(intent);
                break;
            case R.id.my_center_detail_follow_fans_layout:
                intent.setType("fans");
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload ignores resultCode and data, so any return from the focusing list fetches
        // fresh follow counts.
        switch (requestCode){
            case REQUEST_CODE_FOLLOW:
                loadData(true);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // stopRefresh is called as soon as loadData returns, not from the request callback.
        loadData(true);
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // This loads the next page by incrementing pageIndex, and stopLoadMore likewise runs right
        // after the request is made.
        loadData(false);
        listView.stopLoadMore();
    }
}
