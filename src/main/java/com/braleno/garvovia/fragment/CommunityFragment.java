/*
 * Builds the community tab: a ViewPager with three thread-list pages under a tab indicator, plus a
 * collapsible board row and a post button. xUtils injects the views in onCreateView, and
 * onViewCreated builds the pages and posts an EmptyMessage carrying fid. The fragment listens on
 * EventBus from onCreate to onDestroy, and each board event rebinds the post button to post in
 * that board. Login state is re-read from the "new_token" preference before each post. onResume
 * posts a new EmptyMessage when the stored city has changed.
 */
package com.braleno.garvovia.fragment;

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

import com.melsalio.jiazhan100.NewCommentActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.Item;
import com.braleno.garvovia.entity.message.EmptyMessage;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.ViewPagerIndicator;
import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommunityFragment extends Fragment implements View.OnClickListener {

    /**
     * The annotated fields are filled by x.view().inject in onCreateView and stay null until then.
     */
    @ViewInject(R.id.community_hid_list)
    ImageView hidListButton;
    @ViewInject(R.id.community_item_layout)
    RelativeLayout itemLayout;
    @ViewInject(R.id.community_vp)
    ViewPager viewPager;
    @ViewInject(R.id.community_indicator)
    ViewPagerIndicator indicator;
    @ViewInject(R.id.community_serch)
    ImageView searchButton;
    @ViewInject(R.id.community_reply)
    ImageView replyButton;

    /**
     * Tracks whether the board row is shown; the toggle button flips it and swaps its icon.
     */
    boolean listVisible = true;

    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> pages = new ArrayList<>();
    /**
     * The titles must stay in the same order as the pages built in initPages.
     */
    private List<String> tabTitles = Arrays.asList("全部", "最热", "精华");

    private String fid = "";
    private boolean loggedIn;
    private String city;

    /**
     * Request code given to the login screen; onActivityResult checks for it to refresh loggedIn.
     */
    private static final int REQUEST_LOGIN = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        // Injection must come before anything that uses the annotated view fields.
        x.view().inject(this, view);
        city = SharedPrefs.getConfigString(getActivity(), "city", "027");
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the fragment has no arguments, fid keeps its empty default.
            fid = bundle.getString("fid");
        }
        Navigator.applyStatusBarPadding(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user counts as logged in when a non-empty "new_token" is stored.
        loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""));
        hidListButton.setOnClickListener(this);

        indicator.setTabItemTitles(tabTitles);
        // initPages creates pagerAdapter, so it must run before setAdapter. The indicator then
        // starts on page 0.
        initPages();
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager, 0);

        searchButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        EventBus.getDefault().post(new EmptyMessage(fid, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // city was set in onCreateView, which runs before onResume. A changed city is saved and
        // announced with an empty fid.
        if (!city.equals(SharedPrefs.getConfigString(getActivity(), "city", "027"))) {
            city = SharedPrefs.getConfigString(getActivity(), "city", "027");
            EventBus.getDefault().post(new EmptyMessage("", false));
        }
    }

    /**
     * 初始化三个Fragment主页面
     */
    public void initPages() {
        // The list is cleared first so that calling initPages again does not add a second set of
        // pages.
        pages.clear();
        // ThreadListFragment.newInstance receives the page's key, which matches the tab order in
        // tabTitles.
        ThreadListFragment all = ThreadListFragment.newInstance("1"); //向后台取到的值,1全部,2最热,3精华
        pages.add(all);
        ThreadListFragment hot = ThreadListFragment.newInstance("2");
        pages.add(hot);
        ThreadListFragment good = ThreadListFragment.newInstance("3");
        pages.add(good);
        // Uses the child fragment manager so the pages belong to this fragment. getItem returns
        // the fragments already built, instead of creating new ones.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBoardSelected(final Item.Success_response.Boards board) {
        // These two board names keep the general post action. Any other board posts into that
        // board through NewCommentActivity with its fid and name. Each event replaces the listener
        // set in onViewCreated.
        if (board.getBd_name().equals("全部") || board.getBd_name().equals("更多")) {
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is read at tap time, so a login made elsewhere is picked up.
                    loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""));
                    if (loggedIn) {
                        Navigator.openPostNote(getActivity(), "", "");
                    } else {
                        Navigator.startLoginForResult(getActivity(), REQUEST_LOGIN);
                    }
                }
            });
        } else {
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""));
                    if (loggedIn) {
                        Intent intent = new Intent(getActivity(), NewCommentActivity.class);
                        intent.putExtra("fid", board.getFid());
                        intent.putExtra("commentType", "postnote");
                        intent.putExtra("title", board.getBd_name());
                        startActivity(intent);
                    } else {
                        Navigator.startLoginForResult(getActivity(), REQUEST_LOGIN);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // After the login screen returns, the token is checked again, whatever resultCode
                // is.
                loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""));
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.community_hid_list: {
                // Hides or shows itemLayout and swaps the button icon to match the new state.
                if (listVisible) {
                    itemLayout.setVisibility(View.GONE);
                    listVisible = false;
                    hidListButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.switch_close));
                } else {
                    itemLayout.setVisibility(View.VISIBLE);
                    listVisible = true;
                    hidListButton.setBackgroundDrawable(getResources().getDrawable(R.mipmap.switch_open));
                }
                break;
            }

            case R.id.community_reply: {
                // Default post action: it stays until a board event replaces the reply button's
                // listener.
                loggedIn = !TextUtils.isEmpty(SharedPrefs.getConfigString(getActivity(), "new_token", ""));
                if (loggedIn) {
                    Navigator.openPostNote(getActivity(), "", "");
                } else {
                    Navigator.startLoginForResult(getActivity(), REQUEST_LOGIN);
                }
                break;
            }

            default:
                break;
        }
    }
}
