/*
 * Builds a school home screen that combines a carousel banner, a four-column navigation grid,
 * hot-search keyword chips, a question list and two tab pages inside a sticky, pull-to-refresh
 * layout. loadData posts one request that uses the stored city, the user id and gradeIndex, and
 * its success callback refills the shared lists that the banner, grid, question and keyword views
 * display. A background BannerThread computes the next banner index and sends it to a Handler,
 * which moves the pager. The grade menu, a city change in onResume, a pull-to-refresh or an
 * activity result reloads the header data and posts SchoolUpdateMessage over EventBus.
 */
package com.braleno.garvovia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.MainFragmentActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SearchThreadActivity;
import com.google.gson.Gson;
import com.braleno.garvovia.adapter.BannerPagerAdapter;
import com.braleno.garvovia.adapter.CityListAdapter;
import com.braleno.garvovia.adapter.ExpertQuestionAdapter;
import com.braleno.garvovia.adapter.MainNavAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.ExpertQuestionInfo;
import com.braleno.garvovia.entity.LunBoInfo;
import com.braleno.garvovia.entity.SchoolHeaderInfo;
import com.braleno.garvovia.entity.SchoolNavInfo;
import com.braleno.garvovia.entity.SchoolSearchKeywords;
import com.braleno.garvovia.entity.message.SchoolListFinishLoadMessage;
import com.braleno.garvovia.entity.message.SchoolUpdateMessage;
import com.braleno.garvovia.fragment.school.SchoolDynamicsFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.guide.NewbieGuide;
import com.braleno.garvovia.widget.FlowLayout;
import com.braleno.garvovia.widget.HorizontalRecyclerView;
import com.braleno.garvovia.widget.StickyNavLayout;
import com.braleno.garvovia.widget.TabViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 学校列表
 */
public class SchoolFragment extends Fragment implements OnClickListener {

	/**
	 * Compared in onActivityResult; a result that carries this code only posts SchoolUpdateMessage
	 * and does not reload the header data.
	 */
	public static final int REQUEST_CODE_REFRESH = 101;
	/**
	 * Handler message sent 500 ms after a successful header load, so the guide runs once the
	 * navigation grid has had time to lay out its first item.
	 */
	public static final int MSG_SHOW_GUIDE = 1001;
	/** 当前分类：0幼升小 1小升初 2中考 3高考 4留学 */
	public static int gradeIndex = -1;
	/**
	 * Replaced by a new window each time the grade menu opens; the item click listener dismisses
	 * this reference.
	 */
	private PopupWindow popupWindow;
	/**
	 * Null until the first onResume, so that first comparison always differs and always triggers
	 * loadData; onClick reads it to choose the menu entries.
	 */
	private String city;
	
	private HorizontalRecyclerView navRecyclerView;
	private View transparentView;
	private MainNavAdapter navAdapter;
	/**
	 * Kept as a field because the handler calls findViewByPosition(0) on it to anchor the newbie
	 * guide.
	 */
	private RecyclerView.LayoutManager navLayoutManager;

	private Activity activity;
	private RelativeLayout classifyTitleLayout;
	private FrameLayout comingSoonFrame;
	private TextView classifyTitle;
	private Gson gson;
	private String uid;
	/**
	 * Comma-separated value; updateGradeLabel parses only its first entry.
	 */
	private String gradeCode; //年级
	private ListView popupListView;// 弹出框

	private LinearLayout questionLayout;
	private RecyclerView questionRecyclerView;
	private TextView moreQuestionText;
	/**
	 * Shared by reference with questionAdapter, so the click listeners index it by the adapter
	 * position and loadData refills it in place.
	 */
	private ArrayList<ExpertQuestionInfo> questionList = new ArrayList<ExpertQuestionInfo>();
	private ExpertQuestionAdapter questionAdapter;

	/**
	 * Written by the banner touch listener on the UI thread and polled by BannerThread; false
	 * pauses automatic switching while a finger is down.
	 */
	private boolean bannerAutoScroll = true;
	private ImageView newSchoolArrow;//学校的箭头
	private FlowLayout searchFlowLayout;

	private StickyNavLayout stickyNavLayout;

	private TabViewPagerIndicator tabIndicator;
	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Its length sets the tab count, the size of the fragment array and the pager count.
	 */
	public static String[] TAB_TITLES = new String[] { "今日热点", "学校动态" };

	private SchoolDynamicsFragment[] tabFragments = new SchoolDynamicsFragment[TAB_TITLES.length];

	private RelativeLayout bannerLayout;
	private ViewPager bannerPager;
	private ViewGroup bannerIndicatorGroup;
	private ImageView pointView;
	/**
	 * One dot per banner image; advanceBanner uses its length as the wrap-around modulus, so it
	 * must be rebuilt with the images.
	 */
	private ImageView[] pointViews;
	/**
	 * At most one thread is kept here; showBanner and onDestroyView clear its running flag before
	 * dropping it.
	 */
	private BannerThread bannerThread;
	/**
	 * Last page reported by BannerPageListener, so automatic advance continues from wherever the
	 * user swiped to.
	 */
	private int bannerPosition;
	/**
	 * Atomic because BannerThread writes it and the main-thread handler reads it.
	 */
	private AtomicInteger bannerIndex = new AtomicInteger(0);
	/**
	 * Cleared by the first header response, whatever its status; until then, onResume skips the
	 * update broadcast.
	 */
	private boolean firstLoad = true;
	private SwipeRefreshLayout refreshLayout;
	private static final int MSG_SWITCH_BANNER = 10002;
	private ArrayList<LunBoInfo> carouselList = new ArrayList<LunBoInfo>();
	private boolean loaded = false;
	private ArrayList<SchoolNavInfo> navList = new ArrayList<SchoolNavInfo>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; onSchoolListFinishLoad receives events only between
		// those two calls.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Kept for intents, toasts and adapters; onDetach nulls it, and the network callbacks
		// return early when it is null.
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_new_school, container, false);
		gson = new Gson();
		// uid is read once per view creation and is sent with every header request.
		uid = SharedPrefs.getConfigString(getActivity(), "new_uid", "");
		gradeCode = SharedPrefs.getConfigString(getActivity(), "focus_grade", "");
		// Looked up before updateGradeLabel because that method writes the label text.
		classifyTitle = (TextView) root.findViewById(R.id.classify_title);
		//根据关注的年级设置分类标签
		updateGradeLabel();
		// initViews must run before initTabs and bindListeners, which use the indicator, pager and
		// refresh layout it finds.
		initViews(root);
		initTabs();
		bindListeners();
		Navigator.applyStatusBarPadding(activity, root);
		return root;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		//确认当前城市
		String currentCity = SharedPrefs.getConfigString(getActivity(), "city", "027");
		// Runs only when the stored city differs from the last one used, which includes the first
		// resume. For city 0731, grades 3 and 4 are reset from gradeCode and then capped at 2, and
		// grade 0 becomes 1. For example, with gradeIndex 3 and gradeCode "1", the first reset
		// gives 0, the 199 check calls updateGradeLabel again and then sets 小升初 with index 1.
		if (!currentCity.equals(city)) {
			city = SharedPrefs.getConfigString(getActivity(), "city", "027");
			//切换城市到长沙，更换分类标签的名称和标志
			if (city.equals("0731")) {
				if (gradeIndex==3||gradeIndex==4) {
					updateGradeLabel();
					if (gradeIndex>=3) {
						//分类标签-中考
						classifyTitle.setText("中考");
						gradeIndex=2;
					}
				}
				if (gradeIndex==0) {
					updateGradeLabel();
					classifyTitle.setText("小升初");
					gradeIndex=1;
				}
				
			}
			// The update broadcast is posted only after a header response has arrived; the first
			// resume only calls loadData.
			if (!firstLoad) {
				//刷新今日热点
				EventBus.getDefault().post(new SchoolUpdateMessage(true));
			}
			//刷新轮播图和导航
			loadData();
		}
		super.onResume();
	}

	/**
	 * 初始化视图及数据
	 * @param root
	 */
	private void initViews(View root) {
		bannerLayout = (RelativeLayout) root.findViewById(R.id.rl_pager);
		bannerPager = (ViewPager) root.findViewById(R.id.vp);
		bannerIndicatorGroup = (ViewGroup) root.findViewById(R.id.viewGroup);
		//设置轮播图的高度
		ViewGroup.LayoutParams bannerLayoutParams = bannerLayout.getLayoutParams();
		// The banner is one third of the screen width tall; a 1080-pixel-wide screen gives a
		// 360-pixel banner.
		bannerLayoutParams.height = AppConstants.getScreenWidth(getContext()) / 3;
		bannerLayout.setLayoutParams(bannerLayoutParams);

		refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.mSwipeRefreshLayout);
		stickyNavLayout = (StickyNavLayout) root.findViewById(R.id.stickyNavLayout);

		classifyTitleLayout = (RelativeLayout) root.findViewById(R.id.school_classify_title);
		newSchoolArrow = (ImageView) root.findViewById(R.id.btn_new_school);
	    classifyTitleLayout.setOnClickListener(this);
		comingSoonFrame = (FrameLayout) root.findViewById(R.id.coming_soon_frame);
		root.findViewById(R.id.school_search).setOnClickListener(this);
		
		TextView toCommunity = (TextView) root.findViewById(R.id.to_community);
		toCommunity.setOnClickListener(this);
		//隐藏进入论坛入口
		toCommunity.setVisibility(View.GONE);
		searchFlowLayout = (FlowLayout) root.findViewById(R.id.searchFlowLayout);
		navRecyclerView = (HorizontalRecyclerView) root.findViewById(R.id.nav_recycler_view);
		transparentView = (View) root.findViewById(R.id.self_transparent_view);
		tabIndicator = (TabViewPagerIndicator) root.findViewById(R.id.id_stickynavlayout_indicator);
		viewPager = (ViewPager) root.findViewById(R.id.id_stickynavlayout_viewpager);
		
		questionLayout = (LinearLayout) root.findViewById(R.id.ll_school_question);
		questionRecyclerView = (RecyclerView) root.findViewById(R.id.question_recycler_view);
		moreQuestionText = (TextView) root.findViewById(R.id.tv_more_question);
		// Uses activity, which onAttach sets before onCreateView runs in the fragment lifecycle.
		questionAdapter = new ExpertQuestionAdapter(activity, questionList, true);
		questionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Intent intent = new Intent(activity, QuestionDetailActivity.class);
				// position indexes questionList directly, which is valid because the adapter shows
				// that same list.
				intent.putExtra("tid", questionList.get(position).getTid());
				intent.putExtra("pid", questionList.get(position).getPid());
				startActivity(intent);
			}
		});
		questionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				Intent intent = new Intent(activity, ExpertDetailActivity.class);
				intent.putExtra("fromQuestionDetail", true);
				intent.putExtra("fid", questionList.get(position).getFid());
				intent.putExtra("eid", questionList.get(position).getEid());
				startActivity(intent);
			}
		});
		// The question list is loaded in full by the header request, so paging is switched off.
		questionAdapter.setEnableLoadMore(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		questionRecyclerView.setLayoutManager(layoutManager);
		questionRecyclerView.setAdapter(questionAdapter);
		// Nested scrolling is disabled so the list scrolls with the surrounding sticky layout
		// instead of on its own.
		questionRecyclerView.setNestedScrollingEnabled(false);
		moreQuestionText.setOnClickListener(this);
		// grid分类
		initNavGrid();
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabIndicator.setCurrentViewPager(position);
				// Re-enables pull-to-refresh once a page settles, after onPageScrolled disabled
				// it.
				refreshLayout.setEnabled(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				tabIndicator.updateIndicatorOffset(position, positionOffset);
				// Refresh is allowed only when the pager is at rest (offset 0), so a horizontal
				// swipe between tabs cannot start a pull-to-refresh.
				refreshLayout.setEnabled(positionOffset == 0);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		refreshLayout.setColorSchemeResources(R.color.status_bar_color);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads the header data and tells the tab lists to update; the spinner stops in
				// onFinished or when a tab reports through onSchoolListFinishLoad.
				loadData();
				EventBus.getDefault().post(new SchoolUpdateMessage(true));
			}
		});
		stickyNavLayout.setSwipeRefreshLayout(refreshLayout);
	}

	/**
	 * 初始化标签页
	 */
	private void initTabs() {
		tabIndicator.setTitles(TAB_TITLES);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			// All tab fragments are created up front, and getItem returns these same instances by
			// position.
			tabFragments[i] = SchoolDynamicsFragment.newInstance(TAB_TITLES[i]);
		}
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return TAB_TITLES.length;
			}

			@Override
			public Fragment getItem(int position) {
				return tabFragments[position];
			}
		};
		viewPager.setAdapter(pagerAdapter);
		//设置ViewPager切换哪个页面
		viewPager.setCurrentItem(0);
		tabIndicator.setViewPager(viewPager);
	}

	/**
	 * 显示广告页面
	 */
	private void showBanner(ArrayList<LunBoInfo> carouseList) {
		// An empty carousel hides the whole banner area and leaves any running banner thread
		// untouched.
		if (carouseList.size() == 0) {
			bannerLayout.setVisibility(View.GONE);
		} else {
			bannerLayout.setVisibility(View.VISIBLE);
			// Old pages and dots are cleared so that a reload does not append to the previous set.
			bannerPager.removeAllViews();
			bannerIndicatorGroup.removeAllViews();

			List<View> views = new ArrayList<View>();
			ImageView img;
			for (LunBoInfo item : carouseList) {
				img = new ImageView(activity);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader2.load(activity, item.getImage(), img);
				views.add(img);
			}
			//指示点的个数与图片个数一样
			pointViews = null;
			// Rebuilt with the same length as the image list, so the wrap-around in advanceBanner
			// matches the new pages.
			pointViews = new ImageView[views.size()];

			for (int i = 0; i < views.size(); i++) {
				LinearLayout.LayoutParams pointClayoutParams = null;
				pointView = new ImageView(activity);
				// Each dot is fixed at 20 by 20 pixels; the point and point_n resources mark
				// selected and unselected.
				pointView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				pointViews[i] = pointView;
				if (i == 0) {
					pointViews[i].setBackgroundResource(R.mipmap.point);
				} else {
					pointViews[i].setBackgroundResource(R.mipmap.point_n);
				}
				pointClayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				pointClayoutParams.leftMargin = 5;
				pointClayoutParams.rightMargin = 5;
				pointClayoutParams.bottomMargin = 10;
				this.bannerIndicatorGroup.addView(pointViews[i], pointClayoutParams);
			}

			BannerPagerAdapter fpa = new BannerPagerAdapter(views, activity, carouseList);

			bannerPager.setAdapter(fpa);
			bannerPager.setOnPageChangeListener(new BannerPageListener());
			// DOWN and MOVE pause auto-scroll, and UP or any other action resumes it. Returning
			// false leaves the event to the pager, so manual swiping still works.
			bannerPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						bannerAutoScroll = false;
						break;
					case MotionEvent.ACTION_UP:
						bannerAutoScroll = true;
						break;
					default:
						bannerAutoScroll = true;
						break;
					}
					return false;
				}
			});

			// Stops the previous thread through its flag; that thread leaves its loop at the next
			// check, after any sleep still in progress.
			if (bannerThread != null) {
				bannerThread.running = false;
				bannerThread = null;
			}
			// A single image gets no thread; two or more start one from index 0.
			if (views.size() != 1) {
				bannerThread = new BannerThread();
				bannerThread.running = true;
				bannerIndex.getAndSet(0);
				bannerPosition = 0;
				bannerThread.start();
			}
		}
	}

	private final class BannerPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Records the selected page for advanceBanner and highlights only that dot.
		 */
		@Override
		public void onPageSelected(int arg0) {
			bannerPosition = arg0;
			for (int i = 0; i < pointViews.length; i++) {
				pointViews[arg0].setBackgroundResource(R.mipmap.point);
				if (arg0 != i) {
					pointViews[i].setBackgroundResource(R.mipmap.point_n);
				}
			}
		}
	}

	/**
	 * 轮播图片
	 */
	private class BannerThread extends Thread {
		/**
		 * Checked at the top of every loop pass, so clearing it ends run() on the next pass.
		 */
		public boolean running = true;

		/**
		 * When auto-scroll is on, advanceBanner computes the next index and sleeps four seconds,
		 * then the message is sent and the handler applies the index on its own thread.
		 */
		public void run() {
			while (true) {
				if (!running) {
					return;
				}
				if (bannerAutoScroll) {
					Message msg = handler.obtainMessage();
					advanceBanner();
					msg.what = MSG_SWITCH_BANNER;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 计算下一张轮播图的位置，并等待4秒
	 */
	private void advanceBanner() {
		// Steps to the page after the last selected one and wraps past the end. For example, with
		// 3 images and position 2, the value 3 is greater than 2, so 3 − 3 gives 0.
		bannerIndex.getAndSet(bannerPosition + 1);
		if (bannerIndex.get() > pointViews.length - 1) {
			bannerIndex.getAndAdd(-pointViews.length);
		}
		try {
			// This sleep paces the switching; the message is sent only after it returns.
			Thread.sleep(4000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Dispatches on the clicked view id; only views registered with this listener in initViews
		// reach here.
		switch (view.getId()) {
		case R.id.tv_more_question:
			intent = new Intent();
			intent.setClass(activity, MainFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.school_classify_title:
			List<String> titilGrade = new ArrayList<String>();
			// City 027 gets all five grades, in gradeIndex order, and any other city gets two; the
			// item click handler relies on this to map positions to gradeIndex.
			if (city.equals("027")) {
				titilGrade.add("幼升小");
				titilGrade.add("小升初");
				titilGrade.add("中考");
				titilGrade.add("高考");
				titilGrade.add("留学");
			}else{
				titilGrade.add("小升初");
				titilGrade.add("中考");
			}
			showGradeMenu(view, titilGrade);
			break;
		case R.id.school_search:
			intent = new Intent(activity, SearchThreadActivity.class);
			// The current category index is passed to the search screen as classify.
			intent.putExtra("classify", gradeIndex);
			startActivity(intent);
			break;
		case R.id.to_community:
			//论坛跳转
			intent = new Intent();
			intent.setClass(activity, MainFragmentActivity.class);
			intent.putExtra("fid", "");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 显示年级菜单
	 */
	private void showGradeMenu(View view, final List<String> titilGrade) {
		View popupView = null;
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引用小窗口的菜单
		popupView = inflater.inflate(R.layout.lv_city_group, null);
				
		popupListView = (ListView) popupView.findViewById(R.id.lvGroup);
		((RelativeLayout)popupView.findViewById(R.id.popup_window)).getBackground().setAlpha(200);
				
		CityListAdapter adapter = new CityListAdapter(getActivity(),(ArrayList<String> )titilGrade);
		popupListView.setAdapter(adapter);
		// The popup is as wide as the anchor's measured width, so the computed offset is normally
		// zero.
		popupWindow = new PopupWindow(popupView, view.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable lets the focusable, outside-touchable popup be dismissed by
		// touching outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int offset = view.getWidth()/ 2 - popupWindow.getWidth() / 2;
		int pxToDp = AppConstants.pxToDp(getActivity(), offset);
		popupWindow.showAsDropDown(view, -pxToDp, 0);
		
		// The arrow points up while the menu is open; the dismiss listener turns it back down for
		// every kind of dismissal.
		newSchoolArrow.setImageResource(R.mipmap.new_school_up);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				newSchoolArrow.setImageResource(R.mipmap.new_school_down);
			}
		});

		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every city other than 027 lists 小升初 and 中考 only, so item position 0 or 1 maps to gradeIndex
				// 1 or 2. The 027 menu lists all five grades in gradeIndex order. gradeIndex is
				// set here before loadData and the update message, because both read it.
				if (!"027".equals(city)){
					gradeIndex = position+1;
				} else {
					gradeIndex = position;
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				loadData();
				EventBus.getDefault().post(new SchoolUpdateMessage(true));
				// The label comes from the same list the menu showed, so it matches the selected
				// position.
				classifyTitle.setText(titilGrade.get(position));

			}
		});
	}

	private void loadData() {
		// Posted so that the spinner is set after the layout is attached; calling setRefreshing
		// directly may not show it during first layout.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("siteId", city);
			// The server tag is one-based: gradeIndex 0 to 4 is sent as 1 to 5.
			jsonObject.put("tag", gradeIndex + 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams request = new RequestParams("https://api.campus.example/index.php/Port_v2/School/getSchoolCarAndNav");
		request.addBodyParameter("params", jsonObject.toString());
		HttpRequestManager.post(request, new RequestCallback() {

			@Override
			public void onSuccess(String entiy) {
				ResponseInfo info = JsonUtil.parseResponse(entiy, SchoolHeaderInfo.class);
				// Cleared before the activity check, so even a response that arrives after detach
				// ends the first-load state.
				if (firstLoad) {
					firstLoad = false;
				}
				// A detached fragment drops the response without touching views.
				if (activity == null) {
					return;
				}
				if (info.getStatus() == 1) {
					carouselList.clear();
					// All four lists come from one SchoolHeaderInfo payload; every list is cleared
					// and refilled in place so the adapters keep their references.
					carouselList.addAll(((SchoolHeaderInfo) info.getSuccess_response()).getCarousel());
					questionList.clear();
					questionList.addAll(((SchoolHeaderInfo) info.getSuccess_response()).getReasklist());
					updateQuestionVisibility();
					showBanner(carouselList);
					showSearchKeywords(((SchoolHeaderInfo) info.getSuccess_response()).getKeywords());
					navList.clear();
					navList.addAll(((SchoolHeaderInfo) info.getSuccess_response()).getNavigation());
					navAdapter.notifyDataSetChanged();
					// The guide is delayed so that the grid can bind item 0 after
					// notifyDataSetChanged.
					handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE, 500);

				} else {
					Toast.makeText(activity, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFinished() {
				// onFinished stops the spinner after both success and error.
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				});
			}

			@Override
			public void onError(String entiy) {
				if (activity == null) {
					return;
				}
				Toast.makeText(activity, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hides the question section when the list is empty and refreshes the adapter in both cases.
	 */
	private void updateQuestionVisibility() {
		if (questionList.size() == 0) {
			questionLayout.setVisibility(View.GONE);
		} else {
			questionLayout.setVisibility(View.VISIBLE);
		}
		questionAdapter.notifyDataSetChanged();
	}

	/**
	 * Delivered on the main thread; the message flag controls the coming-soon overlay, and every
	 * message stops the spinner.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSchoolListFinishLoad(SchoolListFinishLoadMessage message) {
		if (message.isViewShow()) {
			comingSoonFrame.setVisibility(View.VISIBLE);
		} else {
			comingSoonFrame.setVisibility(View.GONE);
		}
		//一条学校动态或者两条都加载出来了，则停止刷新
		stopRefresh();
	}
	

	/**
	 * 显示搜索热词，最多8个关键字
	 * @param keywordsList
	 */
	private void showSearchKeywords(ArrayList<SchoolSearchKeywords> keywordsList) {
		// Keeps at most 8 keywords, then adds a label entry at the front and an empty entry at the
		// end. The loop treats the first entry as a plain label and the last as a "更多+" button, so
		// 10 server keywords produce 10 views, 8 of them keywords.
		List<SchoolSearchKeywords> keywordslist = new ArrayList<SchoolSearchKeywords>();
		if (keywordsList.size() > 8) {
			keywordslist = keywordsList.subList(0, 8);
		}else {
			keywordslist = keywordsList;
		}
		keywordslist.add(0, new SchoolSearchKeywords("热搜词","3"));
		keywordslist.add(new SchoolSearchKeywords("","3"));
		searchFlowLayout.removeAllViews();
		LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		flParams.gravity = Gravity.CENTER;
		flParams.setMargins(15, 15, 15, 15);
		int padddingdp = 10;
		int paddingPx = AppConstants.dpToPx(activity, padddingdp);
		int paddingdp2 = 5;
		int paddingPx2 = AppConstants.dpToPx(activity, paddingdp2);
		for (int i = 0; i < keywordslist.size(); i++) {
			TextView tv = new TextView(getActivity());
			// The leading label has only padding and no click listener.
			if (i == 0) {
				tv.setText(keywordslist.get(i).getKeyword());
				tv.setTextColor(getResources().getColor(R.color.status_bar_color));
				tv.setPadding(paddingPx, paddingPx2, paddingPx, paddingPx2);
			} else if (i == keywordslist.size() - 1) {
				tv.setText(keywordslist.get(i).getKeyword());
				tv.setTextColor(getResources().getColor(R.color.search_textview_text));
				tv.setBackground(getResources().getDrawable(R.drawable.flow_textview_bg));
				// The keyword text set above is overwritten here; this button opens search with
				// only the category.
				tv.setText("更多+");
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, SearchThreadActivity.class);
						intent.putExtra("classify", gradeIndex);
						startActivity(intent);
					}
				});
			} else {
				tv.setText("#" + keywordslist.get(i).getKeyword() + "#");
				tv.setTextColor(getResources().getColor(R.color.search_textview_text));
				tv.setBackground(getResources().getDrawable(R.drawable.flow_textview_bg));
				// Captured as a final so each chip's listener searches for its own keyword.
				final int index = i;
				final List<SchoolSearchKeywords> keywordslist2 = keywordslist;
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(activity, SearchThreadActivity.class);
						intent.putExtra("keyword", keywordslist2.get(index).getKeyword());
						intent.putExtra("classify", gradeIndex);
						startActivity(intent);

					}
				});
			} 

			searchFlowLayout.addView(tv, flParams);
		}
	}

	/**
	 * 初始化网格视图
	 */
	private void initNavGrid() {
		navAdapter = new MainNavAdapter(activity, navList);
		// The grid has four columns; the scroll listener below controls the edge overlay.
		navLayoutManager = new GridLayoutManager(activity, 4);
		navRecyclerView.setLayoutManager(navLayoutManager);
		navRecyclerView.setNestedScrollingEnabled(false);
		navRecyclerView.setAdapter(navAdapter);
		navRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The transparent overlay stays visible while there is more content to the right
				// and hides at the right edge.
				if (navRecyclerView.canScrollHorizontally(1)) {
					transparentView.setVisibility(View.VISIBLE);
				} else {
					transparentView.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 停止刷新 */
	protected void stopRefresh() {
		refreshLayout.setRefreshing(false);
	}
	
	/**
	 * 更新年级标签的内容
	 */
	private void updateGradeLabel(){
		//新用户选择关注模块之后的年级，为空时按1处理
		String[] split = gradeCode.split(",");
		int grade;
		if (TextUtils.isEmpty(split[0])) {
			grade = 1;
		}else{
			grade = Integer.valueOf(split[0]);
		}
		if (grade==1) {
			classifyTitle.setText("幼升小");
			gradeIndex = 0;
		}else if(grade>=2&&grade<=7 ){
			classifyTitle.setText("小升初");
			gradeIndex=1;
		} else if(grade>=8&&grade<=10 ){
			classifyTitle.setText("中考");
			gradeIndex=2;
		}else if(grade>=11&&grade<=13 ){
			classifyTitle.setText("高考");
			gradeIndex=3;
		}else{
			classifyTitle.setText("留学");
			gradeIndex=4;
		}
	}
	
	/**
	 * 请求码为刷新时通知列表更新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_REFRESH) {
			EventBus.getDefault().post(new SchoolUpdateMessage(true));
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the banner thread with the view, so it stops scheduling switches for a pager that
		// no longer exists.
		if (bannerThread != null) {
			bannerThread.running = false;
			bannerThread = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered in onDestroy to match the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SWITCH_BANNER:
				// Applies the index that BannerThread computed; the page change then updates
				// bannerPosition through BannerPageListener.
				bannerPager.setCurrentItem(bannerIndex.get());
				break;
			case MSG_SHOW_GUIDE:
				// The guide needs an attached activity, a true NewbieGuide.isShown(activity, 2)
				// and a laid-out first grid item, and it targets that item.
				if (activity != null && NewbieGuide.isShown(activity, 2) && navLayoutManager.findViewByPosition(0) != null) {
					new NewbieGuide(activity, 2).addTarget(navLayoutManager.findViewByPosition(0), 0)
							.showWithDelay(0, new View[] { navLayoutManager.findViewByPosition(0) });
				}
				break;
			default:
				break;
			}
		}
	};
}
