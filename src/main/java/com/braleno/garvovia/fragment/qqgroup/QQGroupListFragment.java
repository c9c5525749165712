/*
 * Shows one category's groups in a paged list, where a tap opens the group through Navigator and a
 * long press copies its number. newInstance stores the category id and title. onCreateView reads
 * the stored city, resets the page, builds the list and loads page 0. loadData posts the city,
 * category id and page, and its callback refills or extends groupList, the list the adapter was
 * built with. Pull-to-refresh starts again at page 0, the adapter's load-more hook requests the
 * next page, and a failed load-more rolls the page back.
 */
package com.braleno.garvovia.fragment.qqgroup;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.adapter.QqGroupAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.QQGroupListInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

public class QQGroupListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
   private static final String ARG_PARAM1 = "param1";
   private static final String ARG_PARAM2 = "param2";
   private String title;
   private String cid;
   private RecyclerView recyclerView;
   private SwipeRefreshLayout refreshLayout;
   private QqGroupAdapter adapter;
   /**
    * Created in initViews, which onCreateView runs before loadData; the callback clears and fills
    * it in place.
    */
   private List<QQGroupListInfo> groupList;
   private Context context;
   /**
    * Read from storage each time the view is created; it defaults to an empty string here, unlike
    * the parent's "027".
    */
   private String city;
   /**
    * Zero-based page index, reset in onCreateView and onRefresh.
    */
   private int page;

   public QQGroupListFragment() {
   }

   /**
    * Stores the category id under param1 and the title under param2.
    */
   public static QQGroupListFragment newInstance(String cid, String title) {
      QQGroupListFragment fragment = new QQGroupListFragment();
      Bundle args = new Bundle();
      args.putString("param1", cid);
      args.putString("param2", title);
      fragment.setArguments(args);
      return fragment;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.getArguments() != null) {
         this.cid = this.getArguments().getString("param1");
         this.title = this.getArguments().getString("param2");
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // context comes from onAttach, which the fragment lifecycle runs before onCreateView.
      this.city = SharedPrefs.getConfigString(this.context, "city", "");
      this.page = 0;
      View view = inflater.inflate(R.layout.fragment_qqgroup_pager, container, false);
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
      this.refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
      this.refreshLayout.setColorSchemeResources(new int[]{R.color.status_bar_color});
      // initViews must run before loadData, because it creates groupList and the adapter that the
      // callback uses.
      this.initViews();
      this.loadData(true);
      return view;
   }

   public void onAttach(Context context) {
      super.onAttach(context);
      this.context = context;
   }

   public void onDetach() {
      super.onDetach();
      this.context = null;
   }

   /**
    * refresh true replaces the rows; false appends them. Example: page 1 becomes 2 on load-more;
    * if the request fails, page returns to 1, so the next try asks for 2 again.
    */
   private void loadData(final boolean refresh) {
      final JSONObject params = new JSONObject();

      try {
         params.put("siteId", this.city);
         params.put("cid", this.cid);
         params.put("page", this.page);
         params.put("client", 0);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      RequestParams httpRequest = new RequestParams("https://groups.example/index.php/Port_v2/Recommend/getQQGroupList");
      httpRequest.addBodyParameter("params", params.toString());
      HttpRequestManager.post(httpRequest, new RequestCallback() {
         public void onSuccess(String response) {
            ResponseInfo info = JsonUtil.parseResponseList(response, QQGroupListInfo.class);
            // Status 1 appends the rows, after a clear on refresh, then reports the load as
            // complete.
            if(1 == info.getStatus()) {
               if(refresh) {
                  QQGroupListFragment.this.groupList.clear();
               }

               QQGroupListFragment.this.groupList.addAll((Collection)info.getSuccess_response());
               QQGroupListFragment.this.adapter.notifyDataSetChanged();
               QQGroupListFragment.this.adapter.loadMoreComplete();
            } else if(26 == info.getError_response().getCode()) {
               QQGroupListFragment.this.adapter.loadMoreEnd();
            } else {
               if(QQGroupListFragment.this.context != null) {
                  Toast.makeText(QQGroupListFragment.this.context, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
               }
               if(!refresh) {
                  --QQGroupListFragment.this.page;
               }
               QQGroupListFragment.this.adapter.loadMoreFail();
            }

         }

         // Unlike the person lists, network errors here show the error text whenever a context is
         // held.
         public void onError(String errorMsg) {
            if(QQGroupListFragment.this.context != null) {
               Toast.makeText(QQGroupListFragment.this.context, errorMsg, Toast.LENGTH_SHORT).show();
            }
            if(!refresh) {
               --QQGroupListFragment.this.page;
            }
            QQGroupListFragment.this.adapter.loadMoreFail();
         }

         public void onFinished() {
            // Clears the spinner for each request that reaches this hook, whichever branch ran.
            QQGroupListFragment.this.refreshLayout.setRefreshing(false);
         }
      });
   }

   private void initViews() {
      // A new list and adapter are made for each view, so rows from an earlier view are not kept.
      this.groupList = new ArrayList<>();
      this.adapter = new QqGroupAdapter(this.context, this.groupList);
      this.recyclerView.setAdapter(this.adapter);
      LinearLayoutManager manager = new LinearLayoutManager(this.context);
      this.recyclerView.setLayoutManager(manager);
      this.adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
         public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Navigator.openQmQrCode receives the row's key; a false result shows a toast instead.
            if(!Navigator.openQmQrCode(QQGroupListFragment.this.context, QQGroupListFragment.this.groupList.get(position).getKey())) {
               Toast.makeText(QQGroupListFragment.this.context, "未安装手Q或安装的版本不支持加群功能", Toast.LENGTH_SHORT).show();
            }

         }
      });
      // long press copies the group number to the clipboard
      this.adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
         public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            // Builds a plain-text clip with no label that holds the group number, then shows a
            // toast with the nickname and number.
            ClipboardManager clipboardManager = (ClipboardManager)QQGroupListFragment.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText((CharSequence)null, QQGroupListFragment.this.groupList.get(position).getNumber());
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(QQGroupListFragment.this.context, QQGroupListFragment.this.groupList.get(position).getNickname() + "群号:" + QQGroupListFragment.this.groupList.get(position).getNumber() + "已复制到剪切板", Toast.LENGTH_SHORT).show();
            // Returns false, so the long press is not reported as consumed.
            return false;
         }
      });
      this.adapter.setOnLoadMoreListener(this, this.recyclerView);
      this.refreshLayout.setOnRefreshListener(this);
   }

   /**
    * Advances the page before the request; loadData moves it back if that load fails.
    */
   public void onLoadMoreRequested() {
      ++this.page;
      this.loadData(false);
   }

   /**
    * Starting again at page 0 with refresh true makes the callback clear the list before adding
    * rows.
    */
   public void onRefresh() {
      this.page = 0;
      this.loadData(true);
   }
}
