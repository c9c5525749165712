/*
 * Shows group categories as tabs, one QQGroupListFragment page per category, plus a search button.
 * onCreateView reads the stored city and focus grade. loadClassifies then posts them and, on
 * success, stores the categories and calls setupTabs, which builds the page fragments and the
 * pager. onResume compares the stored city with the kept one and reloads the categories when it
 * has changed, so the tabs follow a city change made elsewhere. classifies and fragments are
 * filled together, index for index, and the pager adapter reads both.
 */
package com.braleno.garvovia.fragment.qqgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SearchQQGroupActivity;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.QQGroupClassifyInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class QQGroupFragment extends Fragment {
   /**
    * Set by onAttach and cleared in onDetach; the request callbacks check it so they do no work
    * after detach.
    */
   private Activity activity;
   private View rootView;
   private TabLayout tabLayout;
   private ViewPager viewPager;
   /**
    * One page fragment per category, in the same order as classifies; it is rebuilt on every
    * successful load.
    */
   private List<Fragment> fragments;
   private List<QQGroupClassifyInfo> classifies;
   private String city;
   private String grade;
   /**
    * Page shown once the tabs are built, taken from the first category.
    */
   private int initialPosition;
   private LinearLayout searchButton;
   private View transparentView;

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.fragment_qqgroup, container, false);
      // Defaults to "027" when no city is stored; focus_grade defaults to an empty string and is
      // read only here.
      this.city = SharedPrefs.getConfigString(this.activity, "city", "027");
      this.grade = SharedPrefs.getConfigString(this.activity, "focus_grade", "");
      this.searchButton = (LinearLayout)this.rootView.findViewById(R.id.search_qq_group);
      this.searchButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            Intent intent = new Intent(QQGroupFragment.this.activity, SearchQQGroupActivity.class);
            intent.putExtra("classify", 12);
            QQGroupFragment.this.startActivity(intent);
         }
      });
      // Categories load asynchronously; the tabs and pager are set up only when the response
      // arrives.
      this.loadClassifies();
      Navigator.applyStatusBarPadding(this.activity, this.rootView);
      return this.rootView;
   }

   public void onResume() {
      super.onResume();
      // Reloads the categories only when the stored city differs from the one last kept. The
      // default here is "027", as in onCreateView.
      String newCity = SharedPrefs.getConfigString(this.activity, "city", "027");
      if(!newCity.equals(this.city)) {
         this.city = SharedPrefs.getConfigString(this.activity, "city", "027");
         this.loadClassifies();
      }

   }

   /**
    * Posts siteId and grade as JSON in the params field; a successful result replaces classifies
    * and rebuilds the tabs.
    */
   private void loadClassifies() {
      JSONObject jsonObject = new JSONObject();

      try {
         jsonObject.put("siteId", this.city);
         jsonObject.put("grade", this.grade);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      RequestParams httpRequest = new RequestParams("https://groups.example/index.php/Port_v2/Recommend/getQQGroupCategory");
      httpRequest.addBodyParameter("params", jsonObject.toString());
      HttpRequestManager.post(httpRequest, new RequestCallback() {
         public void onSuccess(String response) {
            // Drops the response if the fragment was detached while the request was in flight.
            if(QQGroupFragment.this.activity == null) {
               return;
            }
            ResponseInfo responseInfo = JsonUtil.parseResponseList(response, QQGroupClassifyInfo.class);
            if(1 == responseInfo.getStatus()) {
               // Replaces the whole category list, and setupTabs then builds pages from it.
               QQGroupFragment.this.classifies = (List)responseInfo.getSuccess_response();
               QQGroupFragment.this.setupTabs(QQGroupFragment.this.rootView);
            } else {
               Toast.makeText(QQGroupFragment.this.activity, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
            }

         }

         public void onError(String errorMsg) {
            if(QQGroupFragment.this.activity != null) {
               Toast.makeText(QQGroupFragment.this.activity, errorMsg, Toast.LENGTH_SHORT).show();
            }

         }

         public void onFinished() {
         }
      });
   }

   /**
    * Makes one list page per category and then, when there is at least one, picks the tab mode by
    * count and sets the pager's start page. Example: 4 categories give fixed tabs with the
    * transparent view hidden; 8 give scrollable tabs with it shown.
    */
   private void setupTabs(View rootView) {
      this.tabLayout = (TabLayout)rootView.findViewById(R.id.tab_layout);
      this.viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);
      this.transparentView = rootView.findViewById(R.id.self_transparent_view);
      this.fragments = new ArrayList<>();
      Iterator iterator = this.classifies.iterator();

      while(iterator.hasNext()) {
         QQGroupClassifyInfo info = (QQGroupClassifyInfo)iterator.next();
         this.fragments.add(QQGroupListFragment.newInstance(info.getId(), info.getName()));
      }

      // With no categories, nothing below runs and the pager keeps whatever it had.
      if(this.fragments.size() != 0) {
         // getIniPosition of the first category is used as the start page for the whole pager.
         this.initialPosition = this.classifies.get(0).getIniPosition();
         if(this.classifies != null && this.classifies.size() != 0) {
            if(this.classifies.size() <= 5) {
               this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
               this.transparentView.setVisibility(View.GONE);
            } else {
               this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
               this.transparentView.setVisibility(View.VISIBLE);
            }

            // Pages are hosted by the child fragment manager, so they belong to this fragment
            // rather than to the activity.
            this.pagerAdapter = new QQGroupFragment.QQGroupPagerAdapter(this.getChildFragmentManager());
            this.viewPager.setAdapter(this.pagerAdapter);
            this.tabLayout.setupWithViewPager(this.viewPager);
            this.viewPager.setCurrentItem(this.initialPosition);
            this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
               }

               // Applies only with more than 5 pages: the view shows while the selected page is
               // more than three from the end. Example: with 8 categories it shows for positions 0
               // to 4 and hides for 5, 6 and 7.
               public void onPageSelected(int position) {
                  if(QQGroupFragment.this.fragments.size() > 5) {
                     if(position < QQGroupFragment.this.classifies.size() - 3) {
                        QQGroupFragment.this.transparentView.setVisibility(View.VISIBLE);
                     } else {
                        QQGroupFragment.this.transparentView.setVisibility(View.GONE);
                     }
                  }

               }

               public void onPageScrollStateChanged(int state) {
               }
            });
         }
      }

   }

   public void onAttach(Context context) {
      super.onAttach(context);
      if(context instanceof Activity) {
         this.activity = (Activity)context;
      }

   }

   public void onDetach() {
      // Callbacks check this for null and skip their work once the fragment is detached.
      this.activity = null;
      super.onDetach();
   }

   private QQGroupFragment.QQGroupPagerAdapter pagerAdapter;

   /**
    * Reads fragments and classifies from the enclosing fragment, so the two must stay the same
    * size; tab titles come from the category names.
    */
   public class QQGroupPagerAdapter extends FragmentStatePagerAdapter {
      public QQGroupPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      public Fragment getItem(int position) {
         return (Fragment)QQGroupFragment.this.fragments.get(position);
      }

      public int getCount() {
         return QQGroupFragment.this.fragments.size();
      }

      public CharSequence getPageTitle(int position) {
         return ((QQGroupClassifyInfo)QQGroupFragment.this.classifies.get(position)).getName();
      }
   }
}
