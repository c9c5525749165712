/*
 * Shows one expert list page per sub-label of a classification model passed in the launching
 * intent, with a tab indicator, and hands a picked result back to the caller. onCreate injects the
 * views, registers a broadcast receiver, reads the arguments, then builds the tabs and tints the
 * status bar. A result reaches the caller only when it carries non-null "tid" and "fid" extras,
 * whether it arrives as a broadcast or as an activity result. In both cases it is passed on with
 * RESULT_OK and the screen finishes. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.braleno.garvovia.entity.NewExpertClassifyModel;
import com.braleno.garvovia.fragment.expert.ExpertListFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_new_expert_classify)
public class NewChosenClassifyExpertListActivity extends FragmentActivity {

    @ViewInject(R.id.back)
    private ImageView backButton;

    @ViewInject(R.id.expert_detail_title)
    private TextView detailTitle;

    @ViewInject(R.id.expert_classify_title)
    private RelativeLayout classifyTitleLayout;

    @ViewInject(R.id.self_transparent_view)
    private View transparentView;

    /**
     * Set only by readArguments. Its sub-label list drives the page count, the fragments and the
     * tab titles, so it must be non-null before setupTabs runs.
     */
    private NewExpertClassifyModel classifyModel;
    /**
     * Tab index selected once the indicator is wired to the pager; it is 0 when the "position" key
     * is absent.
     */
    private int initialPosition;

    /**
     * Passed unchanged to every ExpertListFragment built in setupTabs.
     */
    private boolean chooseExpert;
    private List<Fragment> fragments;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before any @ViewInject field is touched; until then those fields
        // are null.
        x.view().inject(this);
        // Registered before any page can trigger a result, and paired with unregisterReceiver in
        // onDestroy.
        registerResultReceiver();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewChosenClassifyExpertListActivity.this.finish();
            }
        });

        // Must come before the title line and setupTabs, because both dereference classifyModel.
        readArguments();
        detailTitle.setText(classifyModel.getLabel());
        bindClassifyTitleClick();

        setupTabs();

        // FLAG_TRANSLUCENT_STATUS is only available from API 19 (KITKAT), matching the @TargetApi
        // on the helper.
        if (Build.VERSION.SDK_INT >= 19) {
            setStatusBarTranslucent(this, true);

        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_bar_color);

    }

    /**
     * Both ids must be present. The received broadcast intent itself becomes the result data, so
     * the caller reads "tid" and "fid" from it.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String tid = intent.getStringExtra("tid");
            String fid = intent.getStringExtra("fid");

            if (tid != null && fid != null) {
                NewChosenClassifyExpertListActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This is the only action that reaches resultReceiver.
        intentFilter.addAction("action.wxpaysuccess");
        registerReceiver(resultReceiver, intentFilter);
    }

    private void setupTabs() {

        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);

        // transparentView is only toggled in onPageSelected when there are more than four
        // sub-labels, so with four or fewer it stays hidden.
        if (classifyModel.getSublabel().size() <= 4) {
            transparentView.setVisibility(View.GONE);
        }

        fragments = new ArrayList<>();
        // Fragments are added in sub-label order, so fragments index i matches sub-label i, which
        // getPageTitle relies on. The sub-title is passed as both of the first two arguments.
        for (NewExpertClassifyModel.SubLabel subLabel : classifyModel.getSublabel()) {
            fragments.add(ExpertListFragment.newInstance(subLabel.getSubTitle(), subLabel.getSubTitle(), chooseExpert));
        }
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // Counts from the model, not from fragments; the two match because fragments was
                // built from this same list.
                return classifyModel.getSublabel().size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return classifyModel.getSublabel().get(position).getSubTitle();
            }
        };
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // The overlay is shown while the indicator's last tab text is fully off screen,
                // because getLocalVisibleRect returns false then. It is hidden once that text
                // scrolls into view. For example, with six tabs and tab 0 selected, the sixth tab
                // is clipped, so the overlay becomes VISIBLE.
                if (classifyModel.getSublabel().size() > 4) {
                    Rect scrollBounds = new Rect();
                    if (!indicator.getLastTextView().getLocalVisibleRect(scrollBounds)) {
                        transparentView.setVisibility(View.VISIBLE);
                    } else {
                        transparentView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The indicator must be bound to the pager before setCurrentItem, because it moves the
        // pager through that binding.
        indicator.setViewPager(viewPager);
        indicator.setCurrentItem(initialPosition);
    }

    /**
     * Sets the flag with OR or clears it with AND NOT. The change only takes effect once the
     * attributes are written back with setAttributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setStatusBarTranslucent(Activity activity, boolean translucent) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (translucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    private void bindClassifyTitleClick() {
        classifyTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so this launch never reaches onActivityResult
                // here.
                Intent intent = new Intent(NewChosenClassifyExpertListActivity.this, ExpertAllClassifyActivity.class);
                startActivity(intent);
            }
        });
    }

    private void readArguments() {
        // The launching intent must carry a Bundle under "bundle", because the reads below
        // dereference it directly. chooseExpert defaults to false and position to 0.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        chooseExpert = bundle.getBoolean("chooseExpert", false);
        classifyModel = (NewExpertClassifyModel) bundle.getSerializable("classify");
        initialPosition = bundle.getInt("position", 0);
    }

    /**
     * Unlike the image back button, which only finishes, this handler first sets RESULT_CANCELED
     * explicitly.
     */
    @Event(value = R.id.textBack)
    private void onTextBackClick(View v) {
        switch (v.getId()) {
            case R.id.textBack: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session; it is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any OK result that carries both ids is forwarded to the
        // caller and ends this screen.
        if (resultCode == RESULT_OK) {

            String tid = data.getStringExtra("tid");
            String fid = data.getStringExtra("fid");

            if (tid != null && fid != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
