/*
 * Shows two tabs of question lists, one MyQuestionFragment for each entry in tabTitles, with a
 * TabViewPagerIndicator kept in step with the ViewPager by a page-change listener. onCreate
 * injects the views, builds the pager, then asks the server whether the stored user is an expert;
 * on status 1 the reply fills a header text and an unanswered-count badge. Where a header tap
 * leads depends on that reply: a web page for non-experts, or the expert detail screen for
 * experts. On API 19 and later the status bar is also made translucent and tinted.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.entity.QuestionListExpertInfo;
import com.braleno.garvovia.fragment.expert.MyQuestionFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.TabViewPagerIndicator;

import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_my_question)
public class MyQuestionActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The length of this array sets both the fragment array size and the adapter count, so adding
	 * a title adds a tab.
	 */
	public static final String[] tabTitles = { "偷看的提问", "我的提问" };
	@ViewInject(R.id.back)
	private ImageView backButton;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.my_question_indicator)
	private TabViewPagerIndicator myQuestionIndicator;

	@ViewInject(R.id.tv_my_expert_info)
	private TextView expertInfoText;
	@ViewInject(R.id.tv_info_count)
	private TextView infoCountText;

	/**
	 * Filled once in setupViewPager, where index i holds the fragment for tabTitles[i] and for
	 * pager position i.
	 */
	private MyQuestionFragment fragments[] = new MyQuestionFragment[tabTitles.length];
	private FragmentPagerAdapter pagerAdapter;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any field is used: the @ViewInject fields stay null until this call, and
		// it also applies the @ContentView layout.
		x.view().inject(this);

		backButton.setOnClickListener(this);
		setupViewPager();
		setupPageListener();
		loadExpertInfo();
		// FLAG_TRANSLUCENT_STATUS only exists from API 19, which matches the @TargetApi(19) on the
		// helper.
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
			// Only the status-bar bit is set or cleared, and the other window flags are kept as
			// they were.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// Changes to the LayoutParams copy take effect only once they are set back on the window.
		win.setAttributes(winParams);
	}

	private void setupPageListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The fractional offset is passed so the indicator slides along with the swipe
				// instead of jumping when a page settles.
				myQuestionIndicator.updateIndicatorOffset(position,
						positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				myQuestionIndicator.setCurrentViewPager(position);
			}
		});
	}

	private void setupViewPager() {
		myQuestionIndicator.setTitles(tabTitles);
		// The same flag goes to every fragment, and it defaults to false when the extra is absent.
		boolean fromUserCenter = getIntent().getBooleanExtra("fromUserCenter",
				false);
		for (int i = 0; i < tabTitles.length; i++) {
			fragments[i] = MyQuestionFragment
					.newInstance(tabTitles[i], fromUserCenter);
		}

		// getItem returns the prebuilt instances, and the fragment manager calls it only for
		// positions that have no fragment yet.
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return tabTitles.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

		};

		boolean showMyQuestion = getIntent().getBooleanExtra("showMyQuestion",
				false);
		viewPager.setAdapter(pagerAdapter);
		// A true showMyQuestion extra opens position 1, the second title; without it the pager
		// starts at position 0.
		if (showMyQuestion) {
			viewPager.setCurrentItem(1);
		} else {
			viewPager.setCurrentItem(0);
		}

		// Linked only after the adapter and the current item are set, so the indicator starts on
		// the right tab.
		myQuestionIndicator.setViewPager(viewPager);
	}

	private void loadExpertInfo() {
		final JSONObject outParamsData = new JSONObject();
		// The uid comes from shared preferences and is empty when unset; it is sent as a JSON
		// string in the "params" body field.
		uid = SharedPrefs.getConfigString(this, "new_uid", "");
		try {
			outParamsData.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams request = new RequestParams(
				"https://api.example/index.php/Port_v2/Discovery/isExpertOrNot");
		request.addBodyParameter("params", outParamsData.toString());
		HttpRequestManager.sendRequest(request, new RequestCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject successJson = new JSONObject(result);
					// Status 1 means success. Any other value shows error_response.msg as a toast.
					// A missing key throws JSONException, which is only printed, so the header
					// keeps its layout defaults.
					int status = successJson.getInt("status");
					if (status == 1) {
						JSONObject sucRes = successJson
								.getJSONObject("success_response");
						JSONObject expertJson = sucRes
								.getJSONObject("expertinfo");
						QuestionListExpertInfo expertInfo = JsonUtil
								.fromJson2(expertJson.toString(),
										QuestionListExpertInfo.class);
						bindExpertInfo(expertInfo);
					} else {
						JSONObject errorRes = successJson
								.getJSONObject("error_response");
						Toast.makeText(MyQuestionActivity.this,
								errorRes.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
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

	private void bindExpertInfo(final QuestionListExpertInfo info) {
		// isExpert is compared as the string "0". This branch hides the badge and turns the header
		// into a link that opens TakePassWord with the server-given url and sharing turned off.
		if ("0".equals(info.getIsExpert())) {
			expertInfoText.setVisibility(View.VISIBLE);
			infoCountText.setVisibility(View.GONE);
			expertInfoText.setText("成为行家");
			expertInfoText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyQuestionActivity.this,
							TakePassWord.class);
					intent.putExtra("url", info.getUrl());
					intent.putExtra("title", "成为行家");
					intent.putExtra("showShare", false);
					startActivity(intent);
				}
			});
		} else {
			// An unanswered count of "0" hides the badge. Any other string is shown as it stands,
			// so "3" shows a badge reading 3.
			if ("0".equals(info.getUnansweredNum())) {
				infoCountText.setVisibility(View.GONE);
				expertInfoText.setVisibility(View.VISIBLE);
			} else {
				infoCountText.setVisibility(View.VISIBLE);
				expertInfoText.setVisibility(View.VISIBLE);
				infoCountText.setText(info.getUnansweredNum());
			}
			expertInfoText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyQuestionActivity.this,
							ExpertDetailActivity.class);
					intent.putExtra("fromQuestionDetail", true);
					// fid and eid go to ExpertDetailActivity unchanged, together with the
					// fromQuestionDetail flag.
					intent.putExtra("fid", info.getFid());
					intent.putExtra("eid", info.getEid());
					startActivity(intent);
				}
			});
		}
	}

	private String uid;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent.onResume and onPause calls are paired with the lifecycle so each visit
		// to this screen is timed.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
