/*
 * Three-page pager with fixed tab titles: a question page, an organization search page and an
 * organization list. onCreate sets a white status bar, reads the starting page, builds the pager
 * and, on API 23 and above, asks for dark status bar icons. The click handler picks which search
 * screen to open from currentPage, which setupPages and the page listener keep in sync with the
 * pager.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.fragment.org.OrgListFragment;
import com.braleno.garvovia.fragment.org.OrgSearchFragment;
import com.braleno.garvovia.fragment.org.TrainingQuestionFragment;

import java.util.ArrayList;
import java.util.List;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_excellent_training)
public class NewExcellentTrainingActivity extends BaseActivity {

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @ViewInject(R.id.org_search)
    private ImageView orgSearchButton;

    private List<Fragment> fragments;
    /**
     * Read from the "initPage" extra and passed straight to setCurrentItem, so it should be 0, 1
     * or 2.
     */
    private int initialPage;
    private int currentPage = 0;
    private int classifyId;
    /**
     * Keeps a reference to the OrgSearchFragment that sits at page index 1.
     */
    private OrgSearchFragment trainingFragment;

    /**
     * Indexed by page position in getPageTitle, so its length must equal the number of fragments
     * (three).
     */
    public static final String[] tabTitles = new String[]{"我要培优", "咨询广场", "认证机构"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Navigator.setStatusBarColor2(this, getResources().getColor(R.color.white));
        readIntentExtras();
        setupPages();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


    }

    private void readIntentExtras() {
        initialPage = getIntent().getIntExtra("initPage", 0);
        classifyId = getIntent().getIntExtra("classifyId", 0);
    }

    private void setupPages() {

        fragments = new ArrayList<>();
        // Insertion order fixes the page indexes: 0 is questions, 1 is search, 2 is the
        // organization list. The click handler compares currentPage against 2.
        fragments.add(TrainingQuestionFragment.newInstance("", ""));
        trainingFragment = OrgSearchFragment.newInstance("param1", "para2");
        fragments.add(trainingFragment);

        fragments.add(OrgListFragment.newInstance());

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Records the page for the search click, and hides the search button on every page
                // change.
                currentPage = position;
                //默认不显示
                orgSearchButton.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is set before setupWithViewPager, which builds the tabs from the adapter's
        // page titles.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 3 covers both other pages, so all three fragments are kept alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(initialPage);
        // Set by hand because setCurrentItem(0) on a pager already at 0 does not fire
        // onPageSelected.
        currentPage = initialPage;
        orgSearchButton.setVisibility(View.GONE);

    }

    @Event(value = {R.id.back, R.id.org_search})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }

            case R.id.org_search: {

                // On page 2 it opens organization search with an empty city and zero coordinates.
                // On any other page it opens video search with classify 10 and searchType 2.
                if (currentPage == 2) {

                    Intent intent = new Intent();
                    intent.setClass(this, SearchOrgActivity.class);

                    intent.putExtra("city", "");
                    intent.putExtra("lat", 0);
                    intent.putExtra("lng", 0);
                    startActivity(intent);

                } else {

                    Intent intent = new Intent(this, SearchVideoActivity.class);
                    intent.putExtra("classify", 10);
                    intent.putExtra("searchType", 2);
                    startActivity(intent);

                }

                break;
            }
        }
    }

}
