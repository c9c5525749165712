/*
 * Shows one school's detail screen: a collapsing header with cover image, name, area, thread and
 * fan counts and a follow star; a four-column grid of navigation links; a map marker at the
 * school's coordinates; up to three expert questions; and up to five community threads. onCreate
 * injects the views, reads the site, user and school ids, and then sends three POST requests, each
 * with its own callback that fills a shared list and notifies that list's adapter. Only the detail
 * callback sets schoolDetail, which the click handlers and the follow toggle depend on. The two
 * header toolbars swap and fade as the app bar collapses, the map view's lifecycle is forwarded
 * from the activity callbacks, and uid is re-read on every resume.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.ExpertQuestionAdapter;
import com.braleno.garvovia.adapter.SchoolCommunityAdapter;
import com.braleno.garvovia.adapter.SchoolNavLinkAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.ExpertQuestionListInfo;
import com.braleno.garvovia.entity.NewSchoolBaseInfoBeans;
import com.braleno.garvovia.entity.NewSchoolDetailInfo;
import com.braleno.garvovia.entity.SchoolNavInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_school_info)
public class NewSchoolInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Passed to the login screen; onActivityResult has no case for it, so after login the new uid
     * is picked up only by the re-read in onResume.
     */
    private static final int REQUEST_CODE_LOGIN=101;
    /**
     * Request code for the question detail screen, whose result carries an isPay value that is
     * written back into the tapped question.
     */
    private static final int REQUEST_CODE_QUESTION_DETAIL=10;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.my_floating_button)
    private FloatingActionButton floatingButton;
    @ViewInject(R.id.app_bar_layout)
    private AppBarLayout appBarLayout;
    @ViewInject(R.id.rl_top)
    private RelativeLayout topLayout;
    /**
     * The toolbar shown over the expanded header; it and toolbarClose each contain their own back,
     * search and star views with the same ids, so onClick treats the pair alike.
     */
    @ViewInject(R.id.toolbar_open)
    private View toolbarOpen;
    /**
     * The toolbar shown once the app bar has collapsed.
     */
    @ViewInject(R.id.toolbar_close)
    private View toolbarClose;
    @ViewInject(R.id.iv_school_bg)
    private ImageView schoolBgImage;
    @ViewInject(R.id.school_name)
    private TextView schoolName;
    @ViewInject(R.id.tv_school_area)
    private TextView schoolArea;
    @ViewInject(R.id.school_thread)
    private TextView schoolThread;
    @ViewInject(R.id.tv_fans)
    private TextView fansText;
    /**
     * Looked up inside the two toolbars rather than injected; bindSchoolDetail and toggleFollow
     * always set both stars to the same icon, so the follow state looks the same in either
     * toolbar.
     */
    private ImageView starOpen;
    private ImageView starClose;
    @ViewInject(R.id.nav_grid)
    private RecyclerView navGrid;
    @ViewInject(R.id.map_view)
    private TextureMapView mapView;
    @ViewInject(R.id.question_more)
    private TextView questionMore;
    @ViewInject(R.id.school_question_recycler_view)
    private RecyclerView questionRecyclerView;
    @ViewInject(R.id.info_more)
    private TextView infoMore;
    @ViewInject(R.id.info_recycler_view)
    private RecyclerView infoRecyclerView;
    @ViewInject(R.id.ll_new_question)
    private LinearLayout newQuestionLayout;
    @ViewInject(R.id.ll_new_info)
    private LinearLayout newInfoLayout;

    /**
     * Stays null until the detail request succeeds; the click handlers check it before use, and
     * toggleFollow flips its follow_status after the server confirms.
     */
    private NewSchoolDetailInfo schoolDetail;
    private SchoolNavLinkAdapter navAdapter;
    /**
     * Backing list shared with navAdapter; the detail callback replaces its contents in place so
     * the adapter keeps the same reference.
     */
    private ArrayList<SchoolNavInfo>  navList =new ArrayList<>();

    private ExpertQuestionAdapter questionAdapter;
    /**
     * Holds at most three questions and is indexed by adapter position in the click listeners and
     * in onActivityResult.
     */
    private ArrayList<ExpertQuestionInfo>  questionList =new ArrayList<>();
    private LinearLayoutManager questionLayoutManager;

    private SchoolCommunityAdapter infoAdapter;
    /**
     * Holds at most five threads for the community section.
     */
    private ArrayList<NewSchoolBaseInfoBeans>  infoList =new ArrayList<>();

    /**
     * Falls back to "027" when no city has been stored.
     */
    private String siteId;
    /**
     * An empty string means no user is logged in; the follow and post actions send the user to
     * login in that case.
     */
    private String uid;
    /**
     * Becomes 0 when the launching intent has no schoolId extra, and is still sent in every
     * request.
     */
    private int schoolId;
    private Gson gson;
    /**
     * Remembered when a question is opened so the row can be updated when the detail screen
     * returns.
     */
    private int selectedQuestionPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, since it sets the content view and fills the injected fields used by
        // every later step.
        x.view().inject(this);
        gson=new Gson();
        // Reads ids before the requests below, because they put uid, siteId and schoolId into
        // their bodies.
        initParams();
        // The map view gets its create call here, while the marker and camera are set later from
        // the detail callback once coordinates are known.
        mapView.onCreate(this,savedInstanceState);
        initViews();
        // Each loader reports through its own callback that touches only its own list and views;
        // only the detail callback sets schoolDetail.
        loadSchoolDetail();
        loadExpertQuestions();
        loadSchoolThreads();
        // The translucent-status flag exists only from API 19, so older devices keep an opaque
        // bar; the tint manager then paints the status bar area with the app color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_color);
    }
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    private void initParams(){
        // Both values come from stored config, with "027" and an empty string as the defaults.
        siteId= SharedPrefs.getConfigString(this, "city", "027");
        uid=SharedPrefs.getConfigString(this,"new_uid","");
        schoolId = getIntent().getIntExtra("schoolId", 0);
    }
    private void initViews(){
        // The injected toolbar becomes the action bar; its title is hidden because the school name
        // is shown in the header instead.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            //设置不显示actionBar的文字
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Each toolbar has its own back, search and star views under the same ids, so they are
        // found within each toolbar rather than through the activity, and each one gets this
        // activity as its click listener.
        ImageView backOpen=(ImageView)toolbarOpen.findViewById(R.id.iv_back);
        ImageView backClose=(ImageView)toolbarClose.findViewById(R.id.iv_back);
        backOpen.setOnClickListener(this);
        backClose.setOnClickListener(this);
        LinearLayout searchOpen=(LinearLayout)toolbarOpen.findViewById(R.id.search_school_thread);
        LinearLayout searchClose=(LinearLayout)toolbarClose.findViewById(R.id.search_school_thread);
        searchOpen.setOnClickListener(this);
        searchClose.setOnClickListener(this);
        starOpen=(ImageView)toolbarOpen.findViewById(R.id.iv_star);
        starClose=(ImageView)toolbarClose.findViewById(R.id.iv_star);
        starOpen.setOnClickListener(this);
        starClose.setOnClickListener(this);
        floatingButton.setOnClickListener(this);

        // Sizes the header as a 2:1 box from the screen width; a 1080 px wide screen gives 1080 by
        // 540.
        ViewGroup.LayoutParams params = appBarLayout.getLayoutParams();
        params.width = ScreenUtil.getScreenWidth(this);
        params.height = ScreenUtil.getScreenWidth(this) /2;
        // verticalOffset is 0 when the app bar is fully expanded and falls to minus the total
        // scroll range when it is fully collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    // 完全展开
                    toolbarOpen.setVisibility(View.VISIBLE);
                    toolbarClose.setVisibility(View.GONE);
                    topLayout.setAlpha(1);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // 完全折叠
                    toolbarOpen.setVisibility(View.GONE);
                    toolbarClose.setVisibility(View.VISIBLE);
                    topLayout.setAlpha(0);
                } else {
                    // 在完全展开和折叠之间变化
                    float precent = 1f * ((float) appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset)) / appBarLayout.getTotalScrollRange();
                    // The two thresholds differ, so between 0.2 and 0.5 neither toolbar is
                    // visible; with a range of 400, an offset of -300 gives 0.25 and both are
                    // hidden.
                    if (precent > 0.5) {
                        toolbarOpen.setVisibility(View.VISIBLE);
                    } else {
                        toolbarOpen.setVisibility(View.GONE);
                    }
                    if (precent > 0.2) {
                        toolbarClose.setVisibility(View.GONE);
                    } else {
                        toolbarClose.setVisibility(View.VISIBLE);
                    }
                    // The header and open toolbar fade out as the closed toolbar fades in, so
                    // their alphas always add up to 1.
                    topLayout.setAlpha(precent);
                    toolbarOpen.setAlpha(precent);
                    toolbarClose.setAlpha(1-precent);
                }
            }
        });

        navAdapter=new SchoolNavLinkAdapter(NewSchoolInfoActivity.this,navList);
        // Four links per row; nested scrolling is off so the grid lays out all its rows inside the
        // outer scrolling layout instead of scrolling on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(NewSchoolInfoActivity.this, 4);
        navGrid.setLayoutManager(gridLayoutManager);
        navGrid.setNestedScrollingEnabled(false);
        navGrid.setAdapter(navAdapter);
    }
    private void loadSchoolDetail(){
        // The request body is a JSON object sent as the single form field "params", the same shape
        // as the other requests in this class.
        JSONObject json=new JSONObject();
        try {
            json.put("uid",uid);
            json.put("siteId", siteId);
            json.put("schoolId", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.example/index.php/Port_v2/School/getSchoolDetailNavigationNew");
        params.addBodyParameter("params", json.toString());
        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String responseStr) {
                // Status 1 means success; any other status shows the server's error message and
                // leaves the screen unfilled.
                ResponseInfo<NewSchoolDetailInfo> response = JsonUtil.parseResponse(responseStr, NewSchoolDetailInfo.class);
                if(response.getStatus()==1){
                    // The list is cleared and refilled in place so navAdapter, which holds this
                    // same list, sees the new links.
                    navList.clear();
                    navList.addAll(response.getSuccess_response().getNavigation());
                    navAdapter.notifyDataSetChanged();

                    // The adapter is given the school id, name and education level, which it uses
                    // when a link is opened.
                    navAdapter.setSchoolId(response.getSuccess_response().getSchool_id());
                    navAdapter.setSchoolName(response.getSuccess_response().getName());
                    navAdapter.setClassify(response.getSuccess_response().getEdu_level());

                    // Stored before bindSchoolDetail and initMap, since both read this field.
                    schoolDetail=response.getSuccess_response();
                    bindSchoolDetail();
                    initMap();
                }else{
                    Toast.makeText(NewSchoolInfoActivity.this,response.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // No retry is made; schoolDetail stays null, so the handlers that check it do
                // nothing.
                Toast.makeText(NewSchoolInfoActivity.this,"网络链接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void bindSchoolDetail(){
        // The cover image goes into the header background; the counts are shown with their Chinese
        // labels.
        ImageLoader2.load(this, schoolDetail.getCover(), schoolBgImage);
        schoolName.setText(schoolDetail.getName());
        schoolArea.setText(schoolDetail.getArea());
        schoolThread.setText("主题:"+schoolDetail.getThreads());
        fansText.setText("粉丝:"+schoolDetail.getFollow_num());
        // A follow_status of 1 shows the focused star; any other value shows the plain star.
        if(schoolDetail.getFollow_status()==1){
            starOpen.setImageResource(R.mipmap.star_transparent_focused);
            starClose.setImageResource(R.mipmap.star_transparent_focused);
        }else{
            starOpen.setImageResource(R.mipmap.star_transparent);
            starClose.setImageResource(R.mipmap.star_transparent);
        }
    }
    /**
     * Called only after schoolDetail is set; it adds one marker titled with the school name at the
     * school's latitude and longitude and centers the camera there at zoom 18.
     */
    private void initMap(){
        BaiduMap map = mapView.getMap();
        LatLng companyLatLng = new LatLng(schoolDetail.getLatitude(), schoolDetail.getLongitude());
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_place_blue);
        OverlayOptions option = new MarkerOptions().position(companyLatLng).title(schoolDetail.getName()).icon(bitmap);
        map.addOverlay(option);
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().zoom(18).target(companyLatLng).build()));
        // 拖动地图时不让外层滚动布局拦截触摸事件
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On a move the parent chain is asked not to intercept, so a drag pans the map
                // instead of scrolling the page; on up or cancel interception is allowed again.
                // Returning false leaves the event for the map itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
    }
    /**
     * Sets up the question list and its listeners before sending the request, so taps work as soon
     * as rows appear.
     */
    private void loadExpertQuestions(){
        questionMore.setOnClickListener(this);
        questionAdapter=new ExpertQuestionAdapter(this,questionList);
        questionLayoutManager = new LinearLayoutManager(this);
        questionRecyclerView.setLayoutManager(questionLayoutManager);
        questionRecyclerView.setAdapter(questionAdapter);
        questionRecyclerView.setNestedScrollingEnabled(false);
        questionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(NewSchoolInfoActivity.this, QuestionDetailActivity.class);
                // The position is saved before launching, so onActivityResult knows which row the
                // returned isPay belongs to.
                selectedQuestionPosition=position;
                intent.putExtra("tid", questionList.get(position).getTid());
                intent.putExtra("pid", questionList.get(position).getPid());
                // Started for a result so the question's pay state can be refreshed on return.
                startActivityForResult(intent,REQUEST_CODE_QUESTION_DETAIL);
            }
        });
        questionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(NewSchoolInfoActivity.this, ExpertDetailActivity.class);
                intent.putExtra("fromQuestionDetail",true);
                intent.putExtra("fid", questionList.get(position).getFid());
                intent.putExtra("eid", questionList.get(position).getEid());
                startActivity(intent);
            }
        });
        // Load-more is off because this section shows only a short preview; the full list opens
        // from question_more.
        questionAdapter.setEnableLoadMore(false);

        RequestParams request=new RequestParams("https://api.example/index.php/Port_v2/School/getSchoolExpertAsk");
        JSONObject json=new JSONObject();
        try {
            json.put("schoolId", schoolId);
            // This request asks for page 0, while the thread request asks for page 1.
            json.put("page", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseStr) {
                // Parsed directly with Gson into the list wrapper type rather than through
                // JsonUtil.
                ExpertQuestionListInfo response = gson.fromJson(responseStr, ExpertQuestionListInfo.class);
                if(response.getStatus()==1){
                    // The section is shown only when the request succeeds, and hidden otherwise.
                    newQuestionLayout.setVisibility(View.VISIBLE);
                    questionList.clear();
                    // Copies at most three questions; with seven asks len is min(3, 7) = 3, and
                    // with two asks both are copied.
                    for(int i=0,len=Math.min(3,response.getSuccess_response().getAsklist().size());i<len;i++){
                        questionList.add(response.getSuccess_response().getAsklist().get(i));
                    }
                    questionAdapter.notifyDataSetChanged();
                }else{
                    newQuestionLayout.setVisibility(View.GONE);
                    // Error code 2 only hides the section; any other code also shows the server's
                    // message.
                    if(2!=response.getError_response().getCode()){
                        Toast.makeText(NewSchoolInfoActivity.this,response.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NewSchoolInfoActivity.this,"网络链接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Sets up the thread list, its divider and its click listener before sending the request for
     * page 1.
     */
    private void loadSchoolThreads(){
        infoMore.setOnClickListener(this);
        infoAdapter = new SchoolCommunityAdapter(NewSchoolInfoActivity.this, infoList, null, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(NewSchoolInfoActivity.this);
        infoRecyclerView.setLayoutManager(layoutManager);
        infoRecyclerView.setAdapter(infoAdapter);
        infoRecyclerView.setNestedScrollingEnabled(false);
        // Draws a divider between rows in the school divider color.
        infoRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0, 1, getResources().getColor(R.color.school_divider_line)));

        setInfoItemClickListener();
        JSONObject json=new JSONObject();
        try {
            json.put("uid",uid);
            json.put("page", 1);
            json.put("schoolId", schoolId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request=new RequestParams("https://api.example/index.php/Port_v2/School/getCurSchoolThreads");
        request.addBodyParameter("params",json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String responseStr) {
                ResponseInfo<List<NewSchoolBaseInfoBeans>> response= JsonUtil.parseResponseList(responseStr,NewSchoolBaseInfoBeans.class);
                if(response.getStatus()==1){
                    newInfoLayout.setVisibility(View.VISIBLE);
                    infoList.clear();
                    // Keeps at most five threads; with twelve returned, only the first five are
                    // shown.
                    for(int i=0,len=Math.min(5,response.getSuccess_response().size());i<len;i++){
                        infoList.add(response.getSuccess_response().get(i));
                    }
                    infoAdapter.notifyDataSetChanged();
                }else{
                    newInfoLayout.setVisibility(View.GONE);
                    // As with the questions, error code 2 hides the section silently and other
                    // codes show the message.
                    if(2!=response.getError_response().getCode()){
                        Toast.makeText(NewSchoolInfoActivity.this,response.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NewSchoolInfoActivity.this,"网络链接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void setInfoItemClickListener(){
        infoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(NewSchoolInfoActivity.this, WebActivity.class);
                // Reads the row from the adapter's items and passes its tid to the web screen as a
                // string.
                intent .putExtra("tid",String.valueOf(infoAdapter.items.get(position).getTid()));
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads uid so a login finished on another screen applies to following and posting
        // without recreating this screen.
        uid=SharedPrefs.getConfigString(this,"new_uid","");
        // The map view and the analytics agent are given each lifecycle change of the activity.
        mapView.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view when the activity is destroyed.
        mapView.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_CODE_QUESTION_DETAIL:
                // Nothing is updated when the detail screen returns without data.
                if(null!=data){
                    // Defaults to "0" when the result intent carries no extras.
                    String isPay="0";
                    Bundle dataBundle=data.getExtras();
                    if(null!=dataBundle){
                        isPay=dataBundle.getString("isPay");
                    }
                    // Writes the value into the row saved when it was opened, then redraws the
                    // list.
                    questionList.get(selectedQuestionPosition).setIspay(isPay);
                    questionAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id; the back, search and star ids cover the views in both toolbars.
        switch (v.getId()){
            case R.id.question_more:
                Intent questionIntent = new Intent(this, SchoolExpertQuestionActivity.class);
                questionIntent.putExtra("schoolId",schoolId);
                startActivity(questionIntent);
                break;
            case R.id.info_more:
                // Opens the full thread list only once the detail has loaded with a non-empty
                // name, passing id, name and education level.
                if(null!=schoolDetail && !TextUtils.isEmpty(schoolDetail.getName())){
                    Intent infoIntent = new Intent(this, SchoolInfoListActivity.class);
                    infoIntent.putExtra("schoolId", schoolId);
                    infoIntent.putExtra("schoolName", schoolDetail.getName());
                    infoIntent.putExtra("classify", schoolDetail.getEdu_level());
                    startActivity(infoIntent);
                }
                break;
            case R.id.my_floating_button:
                // A logged-out user is sent to login and nothing else happens on this tap.
                if(TextUtils.isEmpty(uid)){
                    Navigator.startLoginForResult(NewSchoolInfoActivity.this,REQUEST_CODE_LOGIN);
                    return;
                }
                // The post screen needs the school name as its title, so the tap is ignored until
                // the detail has loaded.
                if(null!=schoolDetail && null!=schoolDetail.getName()){
                    Intent intent = new Intent(this, NewCommentActivity.class);
                    // The school id goes in as fid, as a string, together with the fixed values
                    // "postnote" and "1".
                    intent.putExtra("fid", String.valueOf(schoolId));
                    intent.putExtra("commentType", "postnote");
                    intent.putExtra("title", schoolDetail.getName());
                    intent.putExtra("isgroup", "1");
                    startActivity(intent);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.search_school_thread:
                if(null!=schoolDetail){
                    Intent intent = new Intent(this, SearchThreadActivity.class);
                    // Education level 5 is sent as 4, and every other level is passed on
                    // unchanged.
                    if (schoolDetail.getEdu_level() == 5) {
                        intent.putExtra("classify", 4);
                    } else {
                        intent.putExtra("classify", schoolDetail.getEdu_level());
                    }
                    startActivity(intent);
                }
                break;
            case R.id.iv_star:
                // The star is ignored until the detail has loaded; a logged-out user is sent to
                // login instead.
                if(null!=schoolDetail){
                    if(!TextUtils.isEmpty(uid)){
                        toggleFollow();
                    }else {
                        Navigator.startLoginForResult(NewSchoolInfoActivity.this,REQUEST_CODE_LOGIN);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Posts uid and schoolId, as a string, to the follow endpoint; the local state and the star
     * icons change only after a status-1 reply.
     */
    private void toggleFollow(){
        JSONObject json=new JSONObject();
        try {
            json.put("uid", uid);// 用户id
            json.put("schoolId", String.valueOf(schoolId));// 学校id
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.example/index.php/Port_v2/School/followSchool");// 关注
        params.addBodyParameter("params", json.toString());
        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String responseStr) {
                ResponseInfo<String> response = JsonUtil.parseResponse(responseStr,String.class);
                if (response.getStatus() == 1) {
                    Toast.makeText(NewSchoolInfoActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                    // Flips 1 to 0 and 0 to 1, updating both stars; any other follow_status leaves
                    // the icons and state as they were.
                    if (schoolDetail.getFollow_status() == 1) {
                        starOpen.setImageResource(R.mipmap.star_transparent);
                        starClose.setImageResource(R.mipmap.star_transparent);
                        schoolDetail.setFollow_status(0);
                    }else if (schoolDetail.getFollow_status() == 0) {
                        starOpen.setImageResource(R.mipmap.star_transparent_focused);
                        starClose.setImageResource(R.mipmap.star_transparent_focused);
                        schoolDetail.setFollow_status(1);
                    }
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
