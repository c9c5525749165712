/*
 * Hosts a three-page ViewPager of ThreadListFragment instances under a tab indicator, and sends
 * the reply button and bottom bar either to login or to a post-composing screen. Login state comes
 * from whether the stored "new_token" config value is non-empty. It is read when the view is
 * created and read again when the login activity returns with REQUEST_LOGIN. A Boards object
 * arriving over EventBus rebinds both click targets so that posting goes to the chosen board. The
 * two static maps are shared with ThreadListFragment, which fills them per board, and they are
 * emptied when this fragment is destroyed.
 */
package com.braleno.garvovia.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.NewCommentActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.Item;
import com.braleno.garvovia.entity.message.EmptyMessage;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述:板块
 */
public class CommunityFragment extends Fragment implements View.OnClickListener {
    @ViewInject(R.id.community_item_layout)
    RelativeLayout itemLayout;//整个view
    @ViewInject(R.id.community_vp)
    ViewPager viewPager;//滑动ViewPager
    @ViewInject(R.id.community_indicator)              /**指示器*/
    ViewPagerIndicator indicator;
    @ViewInject(R.id.community_hid_list)               /**返回板块首页*/
    ImageView backButton;
    @ViewInject(R.id.community_serch)
    ImageView searchButton;//搜索按钮
    @ViewInject(R.id.community_reply)
    ImageView replyButton;//发言回复按钮
    @ViewInject(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    boolean ready = true;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * One title per page, matching the three pages that initPager creates.
     */
    private List<String> tabTitles = Arrays.asList("", "", "");
    /**
     * Keyed by board fid. ThreadListFragment stores the password the user submits here and sends
     * it with thread-list requests for that fid whenever it is non-empty.
     */
    public static Map<String,String> boardPasswords = new HashMap<>();
    /**
     * Keyed by fid. ThreadListFragment sets an entry to true when the server answers code 2.
     * openPostComment treats a missing entry as "no password asked" and a true entry as "password
     * required".
     */
    public static Map<String,Boolean> passwordVerified = new HashMap<>();
    private boolean loggedIn;//登录
    /**
     * Request code matched in onActivityResult to re-read the login token.
     */
    private static final int REQUEST_LOGIN=1;
    /**
     * Board fid from the "fid" argument, posted in an EmptyMessage once the view is ready. It
     * stays "" when no arguments were set.
     */
    private String sourceTag="" ;
    private  String city;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_community, container, false);
        // Fills every @ViewInject field from the inflated view. This must happen before
        // onViewCreated, which uses those fields.
        x.view().inject(this, view);
        city = SharedPrefs.getConfigString(getActivity(),"city","027");
        Bundle arguments = getArguments();
        if (arguments != null) {
            sourceTag = arguments.getString("fid");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""));
        backButton.setOnClickListener(this);
        //初始化tabs
        indicator.setTabItemTitles(tabTitles);
        // initPager builds pagerAdapter, so it has to run before setAdapter; otherwise the pager
        // would receive a null adapter.
        initPager();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager, 0);
        // These listeners route through onClick until onBoardSelected replaces the reply and
        // bottom-bar listeners with board-specific ones.
        searchButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        EventBus.getDefault().post(new EmptyMessage(sourceTag, true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cached city only when the stored value changed while the fragment was not
        // visible.
        if(!city.equals(SharedPrefs.getConfigString(getActivity(),"city","027"))){
            city =SharedPrefs.getConfigString(getActivity(),"city","027");

        }
    }

    /**
     * View Pager初始化
     */
    public void initPager() {

        // The loading dialog opened here is dismissed by ThreadListFragment's request callbacks.
        DialogUtils.showLoadingDialog(getActivity());
        // Clearing first keeps the list at exactly three pages if initPager is called again.
        fragments.clear();
        // Each page gets "" as its data_type, which the page sends to the server as "order".
        ThreadListFragment fragment1 = ThreadListFragment.newInstance("");
        fragments.add(fragment1);
        ThreadListFragment fragment2 = ThreadListFragment.newInstance("");
        fragments.add(fragment2);
        ThreadListFragment fragment3 = ThreadListFragment.newInstance("");
        fragments.add(fragment3);
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole onCreate-to-onDestroy span, the same span ThreadListFragment
        // uses.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Emptying the shared maps means passwords entered for boards are forgotten once this
        // screen is destroyed.
        boardPasswords.clear();
        passwordVerified.clear();
    }
    /**
     * 选择板块
     * @param boards
     */
    @Subscribe
    public void onBoardSelected(final Item.Success_response.Boards boards) {
        // A name match takes the first branch, where posting needs only a login. Any other board
        // goes through the password checks in openPostComment.
        if (boards.getBd_name().equals("")||boards.getBd_name().equals("")) {
            // Both the reply icon and the bottom bar capture this boards object, so later taps
            // post to the most recently selected board.
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   openPostComment(true, boards);
                }
            });
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostComment(true, boards);
                }
            });
        } else {
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostComment(false, boards);
                }
            });
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPostComment(false, boards);
                }
            });
        }
    }
    /**
     * 发帖
     * @param isUniversityBoard
     * @param boards
     */
    private void openPostComment(boolean isUniversityBoard, Item.Success_response.Boards boards ) {
        // isUniversityBoard true: only the login check applies, and the generic post screen opens
        // with empty arguments.
        if(isUniversityBoard){
            if(!loggedIn){
                //未登录
                Navigator.startLoginForResult(getActivity(),REQUEST_LOGIN);
            }else{
                //登录跳转发表新帖
                Navigator.openPostNote(getActivity(),"","");
            }
        }else{
            //首先判断是不是登录
            if(loggedIn){
               //在判断是否需要输入密码
                if (passwordVerified.get(boards.getFid()) == null) {
                    //没有输入过，需要到NewCommentActivity
                    Intent intent = new Intent(getActivity(), NewCommentActivity.class);
                    intent.putExtra("fid", boards.getFid());
                    intent.putExtra("commentType","postnote");
                    intent.putExtra("title",boards.getBd_name());
                    startActivity(intent);
                }else {
                    // Example: after a code 2 answer, ThreadListFragment stores true and "", so
                    // this shows the toast. Once the user submits a password, the stored value is
                    // non-empty and posting opens.
                    if (passwordVerified.get(boards.getFid()) && !TextUtils.isEmpty(boardPasswords.get(boards.getFid()))) {
                        //已经输入密码,验证通过，跳转
                        Intent intent = new Intent(getActivity(), NewCommentActivity.class);
                        intent.putExtra("fid", boards.getFid());
                        intent.putExtra("commentType","postnote");
                        intent.putExtra("title",boards.getBd_name());
                        startActivity(intent);
                    }else {
                        Toast.makeText(getActivity(),"输入版块密码后才能在该版块发帖",Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                // Logged out on a password-capable board: login first. The user must tap again
                // after returning.
                Navigator.startLoginForResult(getActivity(),REQUEST_LOGIN);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                //判断是否重新登录了
                loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""));
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon closes the host activity.
            case R.id.community_hid_list:
                //返回板块首页
                getActivity().finish();
                break;
            // Default routing used before any board event arrives: login if needed, otherwise the
            // generic post screen.
            case R.id.community_reply:
                if(!loggedIn){
                   //未登录跳转登录
                    Navigator.startLoginForResult(getActivity(),REQUEST_LOGIN);
                    return;
                }
                //已登录跳转发表页面
                Navigator.openPostNote(getActivity(),"","");
                break;
            case R.id.bottom_layout:
                if(!loggedIn){
                    //未登录跳转登录
                    Navigator.startLoginForResult(getActivity(),REQUEST_LOGIN);
                    return;
                }
                //已登录跳转发表页面
                Navigator.openPostNote(getActivity(),"","");
                break;
            default:
                break;
        }
    }
}
