/*
 * Activity for choosing favourite forum boards: a draggable grid of chosen boards at the top, a
 * list of sections, and a grid showing the boards of the selected section. onCreate reads grade,
 * city and login token from shared prefs, then loadChannels fills userChannels, sectionChannels
 * and boardChannels from the server response or the local channel database, and selectSection
 * filters boardChannels into secondGridChannels for the lower grid. Taps move boards between the
 * two grids, with a 300 ms translate animation drawn on an overlay added to the window's decor
 * view; the animating flag makes onItemClick ignore taps while one runs. Leaving through back
 * posts the chosen board ids to the server, also saves the lists locally when logged out, and
 * finishes the activity.
 */
package com.melsalio.jiazhan100;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.adapter.ChannelAdapter;
import com.braleno.garvovia.adapter.ChannelAdapter2;
import com.braleno.garvovia.adapter.UserChannelAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.jiazhang100Application;
import com.braleno.garvovia.entity.ChannelInfo;
import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.entity.Item;
import com.braleno.garvovia.entity.message.EmptyMessage;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ChannelManager;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.DragGrid;
import com.braleno.garvovia.view.LargeAreaGrid;
import com.braleno.garvovia.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.network.http.HttpRequest;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewChooseItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Adapter over the chosen boards; it is only created once loading finishes, which can be
     * inside a network callback, so it is null until then and onClick checks for that.
     */
    UserChannelAdapter userAdapter;

    private DragGrid userGridView;
    private ListViewForScrollView largeBoardList;
    private LargeAreaGrid secondGrid;
    private ChannelAdapter2 sectionAdapter;
    private ChannelAdapter boardGridAdapter;


    /**
     * Toggles edit mode; its text switches between the two labels set in onClick.
     */
    private TextView completeEditBtn;
    /**
     * Sent as eduId in the board request; empty when the pref is not stored.
     */
    private String focusGrade;
    /**
     * Sent as siteId; defaults to "027" when the pref is not stored.
     */
    private String city;
    /**
     * Set only when a login token is stored, so it stays null on the logged-out path.
     */
    private String uid;

    ArrayList<ChannelItem> userChannels = new ArrayList<>();// 用户已选频道
    ArrayList<ChannelItem> sectionChannels = new ArrayList<>();// 分区列表
    ArrayList<ChannelItem> boardChannels = new ArrayList<>();// 各分区下的版块
    /**
     * Boards of the section currently selected in the list; selectSection clears and rebuilds it
     * on every call and hands it to a fresh ChannelAdapter.
     */
    ArrayList<ChannelItem> secondGridChannels = new ArrayList<>();
    /**
     * Each board moved up from the lower grid is appended here as well as to the user adapter.
     */
    ArrayList<ChannelItem> selectedChannels = new ArrayList<>();


    /**
     * Set true when a move animation starts and false when it ends; onItemClick returns at once
     * while it is true. The flag is still false during the 50 ms delay before the animation
     * starts.
     */
    boolean animating = false;
    /**
     * Toggled by the complete/edit button; taps on the chosen-board grid only remove items while
     * it is true.
     */
    boolean editMode = false;
    private TextView titleView;
    private int channelIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_choose_item);
        // The grade and city read here must be set before loadChannels builds its request
        // parameters.
        focusGrade = SharedPrefs.getConfigString(this,"focus_grade","");
        city = SharedPrefs.getConfigString(this,"city","027");
        initViews();
        // A non-empty stored token is the only logged-in test here; saveChannels repeats the same
        // check.
        if (!TextUtils.isEmpty(SharedPrefs.getConfigString(this,"new_token",""))){
            uid = SharedPrefs.getConfigString(this,"new_uid","");
            loadChannels(true);
        }else {
            loadChannels(false);
        }
    }

    private void initViews() {
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        largeBoardList = (ListViewForScrollView) findViewById(R.id.list_large_board);
        secondGrid = (LargeAreaGrid) findViewById(R.id.second_grid);
        completeEditBtn = (TextView) findViewById(R.id.complete_edit_btn);
        completeEditBtn.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Fills the three lists and their adapters and then shows section 0. Logged in, it always asks
     * the server; logged out, it uses the local database when it already holds chosen boards and
     * otherwise asks the server and stores the result locally.
     */
    private void loadChannels(boolean isLogin) {
        if (isLogin) {
            //登录状态
            JSONObject params = new JSONObject();
            try {
                params.put("uid", uid);
                params.put("eduId", focusGrade);
                params.put("siteId", city);
                params.put("client",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequest getBoardsAndSections = new HttpRequest("https://th7.jz100.com/index.php/Port_v2/Community/getBoardsAndSectionsV1");
            // The whole parameter object is sent as one JSON string in a single form field named
            // "params".
            getBoardsAndSections.addParam("params",params.toString());
            HttpRequestManager.post(getBoardsAndSections, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    ChannelInfo channelInfo = JsonUtil.fromJson2(response, ChannelInfo.class);
                    // On an unparsable response or a missing success_response nothing is added, so
                    // all three views stay empty.
                    if (channelInfo == null || channelInfo.getSuccess_response() == null) return;
                    ChannelInfo.Success_response success_response = channelInfo.getSuccess_response();
                    List<ChannelInfo.Success_response.Fav_bds> fav_bdses = success_response.getFav_bds();
                    for (int i = 0; i < fav_bdses.size(); i++){
                        ChannelInfo.Success_response.Fav_bds fav_bds = fav_bdses.get(i);
                        // Arguments are id, name, order, selected flag and group id. Favourites
                        // get flag 1, sections 2 and boards 0. While logged in a favourite's group
                        // id is its section id, as in the logged-out branch.
                        ChannelItem channelItem = new ChannelItem(fav_bds.getBd_id(),fav_bds.getBd_name(),i,1,fav_bds.getSection_id());
                        userChannels.add(channelItem);
                    }
                    userAdapter = new UserChannelAdapter(NewChooseItemActivity.this, userChannels);
                    userGridView.setAdapter(userAdapter);

                    List<ChannelInfo.Success_response.Sections> sections = success_response.getSections();
                    for (int i = 0;i < sections.size(); i++){
                        ChannelInfo.Success_response.Sections section = sections.get(i);
                        // A section's group id is its own section id, which is the value
                        // selectSection matches against each board's group id.
                        ChannelItem channelItem = new ChannelItem(section.getSection_id(), section.getSection_name(), i, 2, section.getSection_id());
                        sectionChannels.add(channelItem);
                    }
                    sectionAdapter = new ChannelAdapter2(NewChooseItemActivity.this,sectionChannels);
                    largeBoardList.setAdapter(sectionAdapter);

                    List<ChannelInfo.Success_response.Bds_section> bds_sections = success_response.getBds_section();
                    // Flattens the boards of every section into one list, each tagged with the id
                    // of the section it came from; its order value j restarts at 0 in each
                    // section.
                    for (int i = 0;i < bds_sections.size(); i++){
                        ChannelInfo.Success_response.Bds_section bds_section = bds_sections.get(i);
                        int sectionId = bds_section.getSection_id();
                        List<ChannelInfo.Success_response.Bds_section.Bds_on_section> bds_on_sections = bds_section.getBds_on_section();
                        for (int j = 0; j < bds_on_sections.size(); j++){
                            ChannelInfo.Success_response.Bds_section.Bds_on_section bds_on_section = bds_on_sections.get(j);
                            ChannelItem channelItem = new ChannelItem(bds_on_section.getBd_id(),bds_on_section.getBd_name(),j,0,sectionId);
                            boardChannels.add(channelItem);
                        }
                    }
                    // Runs only after sectionAdapter is set, since selectSection marks the
                    // selected row through it.
                    selectSection(0);
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onFinished() {

                }
            });

        }else {
            // Any exception from the database read is swallowed, leaving userChannels as it was;
            // the null check below guards against a null result.
            try {
                userChannels = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getSelectedChannels();
            } catch (Exception e) {
            }
            if (userChannels != null && userChannels.size() > 0){// 未登录状态下，本地已有已选频道
                System.out.println("从本地获取");
                // In this branch the section list comes from getRecommendChannels and the board
                // list from getUnselectedChannels; the server branch below stores them through
                // saveChannelList and saveRecommendChannels.
                sectionChannels = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getRecommendChannels();
                boardChannels = (ArrayList<ChannelItem>) ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).getUnselectedChannels();
                System.out.println("userChannelList==>"+userChannels.toString());
                System.out.println("firstChannelList==>"+sectionChannels.toString());
                System.out.println("secondChannelList==>"+boardChannels.toString());
                userAdapter = new UserChannelAdapter(this, userChannels);
                userGridView.setAdapter(userAdapter);
                sectionAdapter = new ChannelAdapter2(this,sectionChannels);
                largeBoardList.setAdapter(sectionAdapter);
                // Runs synchronously here because no network call is involved.
                selectSection(0);
            }else {// 未登录状态下，本地无已选频道
                System.out.println("从服务器获取");
                // Same request as the logged-in branch, but without a uid.
                JSONObject params = new JSONObject();
                try {
                    params.put("eduId",focusGrade);
                    params.put("siteId",city);
                    params.put("client",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpRequest getBoardsAndSections = new HttpRequest("https://th7.jz100.com/index.php/Port_v2/Community/getBoardsAndSectionsV1");
                getBoardsAndSections.addParam("params",params.toString());
                HttpRequestManager.post(getBoardsAndSections, new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        ChannelInfo channelInfo = JsonUtil.fromJson2(response, ChannelInfo.class);
                        if (channelInfo != null && channelInfo.getSuccess_response() != null){
                            ChannelInfo.Success_response success_response = channelInfo.getSuccess_response();
                            List<ChannelInfo.Success_response.Fav_bds> fav_bdses = success_response.getFav_bds();
                            for (int i = 0; i < fav_bdses.size(); i++){
                                ChannelInfo.Success_response.Fav_bds fav_bds = fav_bdses.get(i);
                                ChannelItem channelItem = new ChannelItem(fav_bds.getBd_id(),fav_bds.getBd_name(),i,1,fav_bds.getSection_id());
                                userChannels.add(channelItem);
                            }
                            userAdapter = new UserChannelAdapter(NewChooseItemActivity.this, userChannels);
                            userGridView.setAdapter(userAdapter);
                            // Each list is written to the local database right after it is built,
                            // so the next logged-out start finds chosen boards and takes the local
                            // branch above.
                            ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).saveSelectedChannels(userChannels);

                            List<ChannelInfo.Success_response.Sections> sections = success_response.getSections();
                            for (int i = 0;i < sections.size(); i++){
                                ChannelInfo.Success_response.Sections section = sections.get(i);
                                ChannelItem channelItem = new ChannelItem(section.getSection_id(), section.getSection_name(), i, 2, section.getSection_id());
                                sectionChannels.add(channelItem);
                            }
                            sectionAdapter = new ChannelAdapter2(NewChooseItemActivity.this,sectionChannels);
                            largeBoardList.setAdapter(sectionAdapter);
                            ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).saveChannelList(sectionChannels);

                            List<ChannelInfo.Success_response.Bds_section> bds_sections = success_response.getBds_section();
                            for (int i = 0;i < bds_sections.size(); i++){
                                ChannelInfo.Success_response.Bds_section bds_section = bds_sections.get(i);
                                int sectionId = bds_section.getSection_id();
                                List<ChannelInfo.Success_response.Bds_section.Bds_on_section> bds_on_sections = bds_section.getBds_on_section();
                                for (int j = 0; j < bds_on_sections.size(); j++){
                                    ChannelInfo.Success_response.Bds_section.Bds_on_section bds_on_section = bds_on_sections.get(j);
                                    ChannelItem channelItem = new ChannelItem(bds_on_section.getBd_id(),bds_on_section.getBd_name(),j,0,sectionId);
                                    boardChannels.add(channelItem);
                                }
                            }
                            ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).saveRecommendChannels(boardChannels);

                            selectSection(0);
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
        // These listeners are set straight away even when the adapters arrive later in a callback;
        // the lower grid's listener is attached in selectSection instead.
        userGridView.setOnItemClickListener(this);
        largeBoardList.setOnItemClickListener(this);
    }

    /**
     * Handles taps on all three views, told apart by the parent view id: the chosen grid removes a
     * board in edit mode, the section list switches sections, and the board grid adds a board to
     * the chosen grid.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        if (animating) {
            return;
        }

        switch (parent.getId()) {
            case R.id.userGridView:
                // 已选项
                if (editMode) {
                    // At least one chosen board must remain, so the last one cannot be removed.
                    if (userAdapter.getItems().size() == 1) {
                        Toast.makeText(getApplicationContext(), "请最少保留一个频道", Toast.LENGTH_SHORT).show();
                    } else {
                        // A bitmap copy of the tapped cell is what gets animated; the cell itself
                        // is removed from the adapter.
                        final ImageView animImg = createDragImage(view);
                        if (animImg == null) {
                            return;
                        }
                        TextView moveText = (TextView) view.findViewById(R.id.text_item);
                        final int[] location = new int[2];
                        // The animation starts from the window position of the cell's text view.
                        moveText.getLocationInWindow(location);
                        final ChannelItem channel = ((UserChannelAdapter) parent.getAdapter()).getChannelItem(position);
                        // Flag 0 is the same flag given to unselected boards when they are loaded.
                        channel.setSelected(0);
                        userAdapter.removeItem(position);
                        int clickedGroupPositon = sectionAdapter.getSelectedPosition();
                        int groupId = sectionAdapter.getChannelItem(clickedGroupPositon).getGroupId();
                        // If the removed board belongs to the section shown below, it is added to
                        // that grid and animated toward its last visible cell; otherwise it only
                        // goes back into boardChannels and appears when its section is selected.
                        if (channel.getGroupId().equals(groupId)) {
                            // The 50 ms delay lets the grid lay out the item added just below
                            // before the target cell's position is read. Any exception inside,
                            // such as no child at the last visible position, is swallowed and the
                            // move is skipped.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        final int[] target = new int[2];
                                        secondGrid.getChildAt(secondGrid.getLastVisiblePosition()).getLocationInWindow(target);
                                        animateItemMove(animImg, location, target, channel, userGridView);
                                        userAdapter.removeItem(position);
                                    } catch (Exception e) {

                                    }
                                }
                            }, 50);
                            boardChannels.add(channel);
                            boardGridAdapter.addItem(channel);
                        } else {
                            userAdapter.removeItem(position);
                            userAdapter.refreshLastItem();
                            userAdapter.notifyDataSetChanged();
                            System.out.println(channel.toString());
                            boardChannels.add(channel);
                        }

                    }
                }
                break;
            case R.id.list_large_board:
                // 分区列表
                selectSection(position);
                break;
            case R.id.second_grid:
                // 分区下的版块
                final ImageView animImg = createDragImage(view);
                if (animImg == null) {
                    return;
                }
                TextView moveText = (TextView) view.findViewById(R.id.text_item);
                final int[] location = new int[2];
                moveText.getLocationInWindow(location);
                final ChannelItem channel = ((ChannelAdapter) parent.getAdapter()).getChannelItem(position);
                // The chosen grid's last item is hidden here and shown again in onAnimationEnd,
                // once the flying copy arrives.
                userAdapter.setShowLastItem(false);
                userAdapter.addItem(channel);
                selectedChannels.add(channel);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final int[] target = new int[2];
                            userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(target);
                            animateItemMove(animImg, location, target, channel, secondGrid);
                            // Stores the tapped position for the argument-less
                            // boardGridAdapter.removeItem() that runs in onAnimationEnd.
                            boardGridAdapter.setRemovePosition(position);
                            for (int i = 0; i < boardChannels.size(); i++) {
                                // Boards are matched by name, not by id, when removed from the
                                // full board list.
                                if (boardChannels.get(i).getName().equals(channel.getName())) {
                                    boardChannels.remove(i);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 50);
                break;
        }
    }

    /**
     * Marks the row at position as selected and rebuilds the lower grid from boards whose group id
     * equals that section's group id. Example: sections with group ids 5 and 7 and position 1 give
     * groupId 7, so only boards tagged 7 are shown. A position outside the section list leaves the
     * grid empty.
     */
    private void selectSection(int position) {
        secondGridChannels.clear();
        sectionAdapter.setSelectedPosition(position);
        sectionAdapter.notifyDataSetChanged();
        System.out.println(boardChannels.toString());
        for (int i = 0; i < sectionChannels.size(); i++) {
            if (position == i) {
                int groupId = sectionChannels.get(i).getGroupId();
                for (int j = 0; j < boardChannels.size(); j++) {
                    ChannelItem boardItem = boardChannels.get(j);
                    // intValue() unboxes the board's group id, so a board with a null group id
                    // would throw here.
                    if (boardItem.getGroupId().intValue() == groupId)
                        secondGridChannels.add(boardItem);
                }
            }
        }
        // A new adapter is made on every call, so later add and remove calls reach the grid of the
        // section now showing.
        boardGridAdapter = new ChannelAdapter(this, secondGridChannels);
        secondGrid.setAdapter(boardGridAdapter);
        boardGridAdapter.notifyDataSetChanged();
        // Re-attached here because the lower grid only gets its listener after it has an adapter.
        secondGrid.setOnItemClickListener(NewChooseItemActivity.this);
    }

    /**
     * Copies the view's drawing cache into a new bitmap so the image stays valid after the cache
     * is turned off; the returned ImageView is not yet attached to any parent.
     */
    private ImageView createDragImage(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView animImg = new ImageView(this);
        animImg.setImageBitmap(cache);
        return animImg;
    }

    /**
     * Attaches the copy to a full-window overlay and slides it between two window positions in 300
     * ms. lastAdapter is the grid the board left: a DragGrid means it moved from the chosen grid
     * down, otherwise it moved up, and onAnimationEnd updates the adapters accordingly.
     */
    private void animateItemMove(View animImg, int[] fromLocation, int[] toLocation, final ChannelItem channel, final GridView lastAdapter) {
        int[] moveLocation = new int[2];
        // Read before the image is added to the overlay; it sets the image's margins there.
        animImg.getLocationInWindow(moveLocation);

        final ViewGroup animLayout = createAnimationLayer();
        final View view2 = addViewAt(animLayout, animImg, moveLocation);
        // The four values are the source and target window coordinates, used as the animation's
        // start and end offsets on x and y.
        TranslateAnimation animation = new TranslateAnimation(fromLocation[0], toLocation[0], fromLocation[1], toLocation[1]);
        animation.setDuration(300L);
        AnimationSet animationSet = new AnimationSet(true);
        // The end position is not kept, and the copy is removed from the overlay when the
        // animation ends anyway.
        animationSet.setFillAfter(false);
        animationSet.addAnimation(animation);
        view2.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animLayout.removeView(view2);
                // A move down shows the new last cell of the board grid; a move up shows the
                // chosen grid's hidden last cell and removes the stored position from the board
                // grid.
                if (lastAdapter instanceof DragGrid) {
                    boardGridAdapter.setShowLastItem(true);
                    boardGridAdapter.notifyDataSetChanged();
                    userAdapter.refreshLastItem();
                } else {
                    userAdapter.setShowLastItem(true);
                    userAdapter.notifyDataSetChanged();
                    boardGridAdapter.removeItem();
                }

                animating = false;
            }
        });
    }

    /**
     * Positions the view inside the overlay's LinearLayout through left and top margins set to the
     * given x and y.
     */
    private View addViewAt(ViewGroup viewGroup, View view, int[] location) {
        int x = location[0];
        int y = location[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Adds a full-size LinearLayout on top of the decor view so animated copies draw over the
     * whole activity; a new layer is added on every call.
     */
    private ViewGroup createAnimationLayer() {
        ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        viewGroup.addView(layout);
        return layout;
    }

    /**
     * Clears the local channel store, then writes the chosen boards from the user adapter, the
     * sections from the section adapter and the remaining boards from boardChannels; each write is
     * skipped when its source is null.
     */
    private void saveLocalChannels() {
        ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).reset();
        if (userAdapter != null && userAdapter.getItems() != null) {
            ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).saveSelectedChannels(userAdapter.getItems());
        }
        if (sectionAdapter != null && sectionAdapter.getItems() != null) {
            ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).saveChannelList(sectionAdapter.getItems());
        }
        if (boardChannels != null) {
            ChannelManager.getInstance(jiazhang100Application.getJz100ApplicationInstance().getSQLHelper()).saveRecommendChannels(boardChannels);
        }
    }

    @Override
    public void onBackPressed() {
        // saveChannels already calls finish before the default back handling runs.
        saveChannels();
        super.onBackPressed();
    }

    /**
     * Sends the chosen board ids in list order as bds_fids, with uid added when logged in; logged
     * out, it first saves everything locally, and the request is sent either way. finish() runs
     * right away without waiting for the response.
     */
    private void saveChannels() {
        JSONObject params = new JSONObject();
        final JSONArray visititems = new JSONArray();
        for (int i =0; i < userChannels.size(); i++) {
            ChannelItem item = userChannels.get(i);
            try {
                // put(i, id) fills the array in order, so index 0 holds the first chosen board.
                visititems.put(i,item.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(SharedPrefs.getConfigString(this, "new_token", ""))) {
            // 已登录，打包上传数据
            try {
                params.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 未登录，保存数据到本地数据库
            saveLocalChannels();
        }
        try {
            params.put("bds_fids",visititems);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest saveFavBoards = new HttpRequest("https://th7.jz100.com/index.php/Port_v2/Community/saveFavBoards");
        saveFavBoards.addParam("params",params.toString());
        HttpRequestManager.post(saveFavBoards, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Item item = JsonUtil.fromJson2(response, Item.class);
                if (item != null && item.getSuccess_response() != null){
                    List<Item.Success_response.Boards> boardsList = item.getSuccess_response().getBoards();
                    List<Object> boards = new ArrayList<>();
                    for (int i = 0; i < boardsList.size(); i++){
                        Item.Success_response.Boards boards1 = boardsList.get(i);
                        boards.add(boards1.getFid());
                    }
                }
                // Posted on every successful response, even when it did not parse.
                EventBus.getDefault().post(new EmptyMessage("", true));
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back in the title bar takes the same save-and-finish path as the system back
                // key.
                saveChannels();
                break;
            case R.id.complete_edit_btn:
                // 编辑栏
                if (userAdapter != null) {
                    if (!editMode) {
                        userAdapter.setEditMode(true);
                        editMode = true;
                        completeEditBtn.setText("完成");
                    } else {
                        userAdapter.setEditMode(false);
                        editMode = false;
                        completeEditBtn.setText("编辑");
                    }
                    userAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
