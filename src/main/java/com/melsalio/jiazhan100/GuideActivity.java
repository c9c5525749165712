/*
 * First-run guide with four swipeable pages in a ViewPager and a row of dot indicators. onCreate
 * reads saved settings, inflates the pages and then binds the dots; findDots sizes its array from
 * pageList, so it has to run after setupPages. Selecting a page lights its dot and greys the rest.
 * The start button on the last page opens ChooseFocusGradeActivity when no focus grade is saved,
 * or MainActivity otherwise, and finishes the guide either way. Resume and pause are reported to
 * the analytics agent.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.adapter.ViewPagerAdapter;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 *
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private List<View> pageList;
    /**
     * Kept parallel to pageList and dotIds: index i is the dot for page i.
     */
    private ImageView[] dotImages;
    //小点id
    private int[] dotIds = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};
    private Button startBtn;
    private String bindingStatus,focusGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        loadPreferences();
        setupPages();
        findDots();
    }

    /**
     * 读取已保存的配置
     **/
    private void loadPreferences() {
        // Empty defaults mean "not saved"; goNext treats an empty focusGrade as a first choice
        // still to be made.
        bindingStatus = SharedPrefs.getConfigString(this, "Binding", "");
        focusGrade = SharedPrefs.getConfigString(this, "focus_grade", "");

    }

    private void setupPages(){
        LayoutInflater inflater = LayoutInflater.from(this);
        pageList = new ArrayList<>();
        pageList.add(inflater.inflate(R.layout.guide_one, null));
        pageList.add(inflater.inflate(R.layout.guide_two, null));
        pageList.add(inflater.inflate(R.layout.guide_three, null));
        pageList.add(inflater.inflate(R.layout.guide_four, null));
        pagerAdapter = new ViewPagerAdapter(pageList, this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        // The start button belongs to the fourth page's layout (index 3), so it is found in that
        // view rather than in the activity; changing the page count or order means changing this
        // index.
        startBtn = (Button) pageList.get(3).findViewById(R.id.start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });


        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 绑定小点
     */
    private void findDots() {
        // Sized by pageList and filled from dotIds, so dotIds needs at least as many entries as
        // there are pages; both have four.
        dotImages = new ImageView[pageList.size()];
        for (int i = 0; i < pageList.size(); i++) {
            dotImages[i] = (ImageView) findViewById(dotIds[i]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Loops over dotIds.length while indexing dotImages, which is safe only while both hold
        // the same count (four here).
        for (int i = 0; i < dotIds.length; i++) {
            if (position == i) {
                //当前页用亮点，其余用灰点
                dotImages[i].setImageResource(R.mipmap.point);
            } else {
                dotImages[i].setImageResource(R.mipmap.point_g);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void goNext(){
        // Both branches finish the guide, so back navigation does not return to it.
        if(TextUtils.isEmpty(focusGrade)){
            startActivity(new Intent(this, ChooseFocusGradeActivity.class));
            finish();
        }else{
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key-down event without calling super, so the Activity's default key
        // handling is skipped on this screen.
        return  true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟 页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟 页面统计
        MobclickAgent.onPause(this);
    }
}
