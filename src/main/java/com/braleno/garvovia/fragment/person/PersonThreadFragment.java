/*
 * Shows a paged list of threads for one eid and opens a tapped thread in WebActivity. It posts to
 * the same endpoint with the same fields as the people list, but with type fixed at 1, and parses
 * the rows as ThreadInfoBean. onCreateView builds the list and loads page 0. Pull-to-refresh
 * reloads from page 0, and the adapter's load-more hook asks for the next page. The request
 * callback fills threadList in place, and the item-click handler reads it by position, so both
 * depend on it holding the adapter's rows.
 */
package com.braleno.garvovia.fragment.person;

import android.content.Context;
import android.content.Intent;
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
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.adapter.NewThreadAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.ThreadInfoBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;
import com.chad.library.adapter.base.listener.OnItemClickListener;

public class PersonThreadFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
   private static final String ARG_PARAM1 = "param1";
   /**
    * Set only when the host is PersonInfoActivity and cleared on detach; it is null otherwise.
    */
   private Context context;
   private String eid;
   private SwipeRefreshLayout refreshLayout;
   private RecyclerView recyclerView;
   /**
    * The callback in loadData clears and refills this list in place, and the click handler indexes
    * it with the adapter position.
    */
   private List<ThreadInfoBean> threadList = new ArrayList<>();
   private NewThreadAdapter adapter;
   /**
    * Zero-based page sent with each request; load-more increments it first, and a failed load-more
    * decrements it back.
    */
   private int page = 0;

   public PersonThreadFragment() {
   }

   /**
    * Stores eid under param1, the key onCreate reads.
    */
   public static PersonThreadFragment newInstance(String eid) {
      PersonThreadFragment fragment = new PersonThreadFragment();
      Bundle args = new Bundle();
      args.putString("param1", eid);
      fragment.setArguments(args);
      return fragment;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.getArguments() != null) {
         this.eid = this.getArguments().getString("param1");
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_person_thread, container, false);
      this.initViews(view);
      // Every new view starts again at page 0, and its first load replaces the list.
      this.page = 0;
      this.loadData(true);
      return view;
   }

   private void initViews(View view) {
      this.refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout_person_thread);
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_person_thread);
      this.refreshLayout.setColorSchemeResources(new int[]{R.color.status_bar_color});
      this.adapter = new NewThreadAdapter(this.threadList);
      LinearLayoutManager manager = new LinearLayoutManager(this.context);
      this.recyclerView.setLayoutManager(manager);
      // The listener is added to the RecyclerView as a touch listener, and the position it
      // receives is used as an index into threadList, the list the adapter was built with.
      this.recyclerView.addOnItemTouchListener(new OnItemClickListener() {
         public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            PersonThreadFragment.this.openThread((ThreadInfoBean)PersonThreadFragment.this.threadList.get(position));
         }
      });
      this.adapter.setOnLoadMoreListener(this, this.recyclerView);
      this.refreshLayout.setOnRefreshListener(this);
      this.recyclerView.setAdapter(this.adapter);
   }

   /**
    * Passes the thread's param value as the tid extra and launches WebActivity from this fragment.
    */
   private void openThread(ThreadInfoBean info) {
      Intent intent = new Intent(this.context, WebActivity.class);
      intent.putExtra("tid", info.getParam());
      this.startActivity(intent);
   }

   /**
    * refresh true replaces threadList; false appends and rolls the page back on failure. Example:
    * page 4 becomes 5 on load-more; if the server answers with an error code other than 26, page
    * goes back to 4, so the next load-more asks for 5 again.
    */
   private void loadData(final boolean refresh) {
      final JSONObject params = new JSONObject();

      try {
         // A failure here, such as a null context, is printed, and the request is sent with
         // whatever fields were put before it.
         int versionCode = this.context.getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionCode;
         params.put("client", 0);
         params.put("version", versionCode);
         params.put("eid", this.eid);
         // Type is fixed at 1 for this list, unlike the people list, where it comes from the
         // arguments.
         params.put("type", 1);
         params.put("page", this.page);
      } catch (Exception e) {
         e.printStackTrace();
      }

      RequestParams httpRequest = new RequestParams("https://training.example/api/app/fameList");
      httpRequest.addBodyParameter("params", params.toString());
      HttpRequestManager.post(httpRequest, new RequestCallback() {
         public void onSuccess(String response) {
            ResponseInfo info = JsonUtil.parseResponseList(response, ThreadInfoBean.class);
            // Status 1 appends the parsed rows, clearing the list first on a refresh, then
            // notifies the adapter and reports the load-more as complete.
            if(info.getStatus() == 1) {
               if(refresh) {
                  PersonThreadFragment.this.threadList.clear();
               }

               PersonThreadFragment.this.threadList.addAll((Collection)info.getSuccess_response());
               PersonThreadFragment.this.adapter.notifyDataSetChanged();
               PersonThreadFragment.this.adapter.loadMoreComplete();
            } else if(info.getError_response().getCode() == 26) {
               PersonThreadFragment.this.adapter.loadMoreEnd(true);
            } else {
               // Other errors show the server message only while a context is held, then mark the
               // load as failed.
               if(PersonThreadFragment.this.context != null) {
                  Toast.makeText(PersonThreadFragment.this.context, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
               }
               if(!refresh) {
                  --PersonThreadFragment.this.page;
               }
               PersonThreadFragment.this.adapter.loadMoreFail();
            }

         }

         // Network errors are silent; a load-more rolls the page back so the same page is asked
         // for on retry.
         public void onError(String errorMsg) {
            if(!refresh) {
               --PersonThreadFragment.this.page;
            }
            PersonThreadFragment.this.adapter.loadMoreFail();
         }

         public void onFinished() {
            // The spinner is cleared here, once per finished request, instead of in every branch.
            PersonThreadFragment.this.refreshLayout.setRefreshing(false);
         }
      });
   }

   public void onAttach(Context context) {
      super.onAttach(context);
      // The context is kept only under PersonInfoActivity, and loadData reads the package manager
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
