/*
 * Shows a paged list of people fetched for one eid and type. newInstance stores both in the
 * arguments bundle, onCreate reads them back, and onCreateView builds the list and starts the
 * first load. loadData posts the current page counter together with the app's version code. Its
 * callback replaces or extends personList, which the adapter was built with, and tells the adapter
 * whether loading more succeeded, ended or failed. The page counter moves before each request and
 * moves back when a load-more request fails, so a retry asks for the same page.
 */
package com.braleno.garvovia.fragment.person;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melsalio.jiazhan100.PersonInfoActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.PersonAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.PersonInfoBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;

/**
 * Lists people for one eid and type, a page at a time. Pull-to-refresh starts again at page 0, and
 * onLoadMoreRequested() asks for the next page.
 */
public class PersonListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
   private static final String ARG_PARAM1 = "param1";
   private static final String ARG_PARAM2 = "param2";
   private String eid;
   private int type;
   private RecyclerView recyclerView;
   /**
    * The request callback clears and fills this list in place, then calls notifyDataSetChanged on
    * the adapter built from it.
    */
   private List<PersonInfoBean> personList = new ArrayList<>();
   private PersonAdapter adapter;
   private SwipeRefreshLayout refreshLayout;
   private Context context;
   /**
    * Zero-based page index sent with each request; it is 0 on the first load and on refresh, and
    * is incremented before each load-more.
    */
   private int page = 0;

   public PersonListFragment() {
   }

   /**
    * Packs eid and type under the keys param1 and param2, which onCreate reads back when the
    * fragment is created.
    */
   public static PersonListFragment newInstance(String eid, int type) {
      PersonListFragment fragment = new PersonListFragment();
      Bundle args = new Bundle();
      args.putString("param1", eid);
      args.putInt("param2", type);
      fragment.setArguments(args);
      return fragment;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.getArguments() != null) {
         this.eid = this.getArguments().getString("param1");
         this.type = this.getArguments().getInt("param2");
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_person_list, container, false);
      this.initViews(view);
      // Paging restarts each time the view is built, so the first load of a new view replaces the
      // list.
      this.page = 0;
      this.loadData(true);
      return view;
   }

   private void initViews(View view) {
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_person_list);
      this.refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout_person_list);
      this.refreshLayout.setColorSchemeResources(new int[]{R.color.blue_index});
      this.refreshLayout.setOnRefreshListener(this);
      // context is set by onAttach only when the host is PersonInfoActivity; under any other host
      // it is null here.
      this.adapter = new PersonAdapter(this.context, this.personList);
      LinearLayoutManager manager = new LinearLayoutManager(this.context);
      this.recyclerView.setAdapter(this.adapter);
      this.recyclerView.setLayoutManager(manager);
      this.adapter.setOnLoadMoreListener(this, this.recyclerView);
   }

   /**
    * refresh true means the response replaces the list; false means it is appended and a failure
    * rolls the page counter back. Example: on page 2 a load-more sets page to 3; if that request
    * fails, page returns to 2, so the next load-more asks for 3 again.
    */
   private void loadData(final boolean refresh) {
      JSONObject params = new JSONObject();

      try {
         // If anything here throws, such as a null context, the exception is printed and the
         // request is still sent with only the fields put before the failure.
         int versionCode = this.context.getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionCode;
         params.put("client", 0);
         params.put("version", versionCode);
         params.put("eid", this.eid);
         params.put("type", this.type);
         params.put("page", this.page);
      } catch (Exception e) {
         e.printStackTrace();
      }

      RequestParams httpRequest = new RequestParams("https://training.example/api/app/fameList");
      httpRequest.addBodyParameter("params", params.toString());
      HttpRequestManager.post(httpRequest, new RequestCallback() {
         public void onSuccess(String response) {
            ResponseInfo info = JsonUtil.parseResponseList(response, PersonInfoBean.class);
            // Status 1 is success: rows are appended after an optional clear, and loadMoreComplete
            // lets the adapter request another page.
            if(info.getStatus() == 1) {
               if(refresh) {
                  PersonListFragment.this.personList.clear();
               }

               PersonListFragment.this.personList.addAll((Collection)info.getSuccess_response());
               PersonListFragment.this.adapter.notifyDataSetChanged();
               PersonListFragment.this.adapter.loadMoreComplete();
            } else if(info.getError_response().getCode() == 26) {
               PersonListFragment.this.adapter.loadMoreEnd(true);
            } else {
               // context is null after onDetach or under a host other than PersonInfoActivity, so
               // the toast is skipped then.
               if(PersonListFragment.this.context != null) {
                  Toast.makeText(PersonListFragment.this.context, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
               }
               if(!refresh) {
                  --PersonListFragment.this.page;
               }
               PersonListFragment.this.adapter.loadMoreFail();
            }

         }

         // Transport errors show no message; they only roll back a load-more page and mark the
         // load as failed.
         public void onError(String errorMsg) {
            if(!refresh) {
               --PersonListFragment.this.page;
            }
            PersonListFragment.this.adapter.loadMoreFail();
         }

         public void onFinished() {
            // The spinner is stopped here rather than in each branch above, so every outcome that
            // reaches this hook clears it.
            PersonListFragment.this.refreshLayout.setRefreshing(false);
         }
      });
   }

   public void onAttach(Context context) {
      super.onAttach(context);
      // Keeps the context only when hosted by PersonInfoActivity; loadData reads the version code
      // through it.
      if(context instanceof PersonInfoActivity) {
         this.context = context;
      }

   }

   public void onDetach() {
      super.onDetach();
      this.context = null;
   }

   public void onRefresh() {
      this.page = 0;
      this.loadData(true);
   }

   public void onLoadMoreRequested() {
      ++this.page;
      this.loadData(false);
   }
}
