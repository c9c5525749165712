/*
 * Shows a paged list of coupons for a course and returns the one the user taps. The caller passes
 * the course id, its price and any previously chosen coupon in a "bundle" extra. loadCoupons posts
 * these as plain JSON with a page number. A refresh replaces the list and a load-more appends to
 * it, and the adapter's load-more state is updated from the reply. Tapping a usable coupon, or the
 * cancel button, sets an OK result carrying price, couponId and title, then finishes.
 */
package com.melsalio.jiazhan100;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.CouponAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.CouponInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_choose_coupon)
public class ChooseCouponActivity extends BaseActivity{

  @ViewInject(R.id.my_coupon_recycler_view)
  private RecyclerView couponRecyclerView;

  private CouponAdapter couponAdapter;
  private List<CouponInfo> coupons = new ArrayList<>();
  private int selectedPosition = -1;
  /**
   * The coupon the caller had already chosen. An item with a matching id is marked as chosen after
   * each load.
   */
  private CouponInfo selectedCoupon;
  private String uid;
  private float coursePrice;
  private String courseId;
  private Gson gson;
  /**
   * Pages count from 1. A load-more increments the page before requesting, and a failed load-more
   * decrements it so the same page is asked for again.
   */
  private int page = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    uid = SharedPrefs.getConfigString(this, "new_uid", "");
    gson = new Gson();

    initView();

    loadCoupons(true);
  }

  private void initView() {
    // Without the bundle, coursePrice stays 0 and courseId stays null, and both are still sent.
    Bundle bundle = getIntent().getBundleExtra("bundle");
    if (bundle != null) {
      selectedCoupon = (CouponInfo) bundle.getSerializable("couponInfo");
      coursePrice = bundle.getFloat("price");
      courseId = bundle.getString("courseId");
    }

    couponAdapter = new CouponAdapter(this, coupons);
    View emptyView = LayoutInflater.from(ChooseCouponActivity.this).inflate(R.layout.item_no_data_view, null);
    TextView tvTip = (TextView)emptyView.findViewById(R.id.tv_tip);
    tvTip.setText("暂无可用的优惠卷");
    couponAdapter.setEmptyView(emptyView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(ChooseCouponActivity.this);
    couponRecyclerView.setLayoutManager(layoutManager);
    couponRecyclerView.setAdapter(couponAdapter);
    couponRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
      @Override public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Coupons with status 3 are refused with a toast. Any other status returns the coupon's
        // price, id and title and closes the screen.
        if (coupons.get(position).getStatus() == 3) {
          Toast.makeText(ChooseCouponActivity.this, "优惠价格高于课程价格，不能使用", Toast.LENGTH_SHORT).show();
        } else {
          Intent data = new Intent();
          data.putExtra("price", coupons.get(position).getCouponPrice());
          data.putExtra("couponId", coupons.get(position).getCouponId());
          data.putExtra("title", coupons.get(position).getCouponTitle());
          ChooseCouponActivity.this.setResult(RESULT_OK, data);
          ChooseCouponActivity.this.finish();
        }
      }
    });

    couponAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override public void onLoadMoreRequested() {
        page++;
        loadCoupons(false);
      }
    }, couponRecyclerView);
  }

  private void loadCoupons(final boolean isRefresh) {
    JSONObject object = new JSONObject();
    try {
      object.put("type", 3);
      object.put("uid", uid);
      object.put("page", page);
      // The course price and id go with each request so the server can judge each coupon against
      // the course.
      object.put("price" , coursePrice);
      object.put("courseId", courseId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestParams request = new RequestParams("https://portal.example/index.php/Port_v2/Currency/getCouponList");
    request.addBodyParameter("params", object.toString());
    HttpRequestManager.post(request, new RequestCallback() {
      @Override public void onSuccess(String result) {
        ResponseInfo responseInfo = JsonUtil.parseResponseList(result, CouponInfo.class);
        if (responseInfo.getStatus() == 1) {
          // Only a refresh clears the list. A load-more keeps earlier pages and appends the new
          // one.
          if (isRefresh) {
            coupons.clear();
          }
          coupons.addAll((List<CouponInfo>) responseInfo.getSuccess_response());
          // 标识被选中的优惠卷
          for (CouponInfo couponInfo : coupons) {
            // An id of 0 on the selected coupon means nothing was chosen. For example, with a
            // selected id of 12, only the item whose id is 12 gets chooseStatus 1. The loop reruns
            // over all loaded items after every page.
            if ((selectedCoupon.getCouponId() != 0) && (couponInfo.getCouponId() == selectedCoupon.getCouponId())) {
              // 如果是之前的已选择的，就标识为已选择
              couponInfo.setChooseStatus(1);
            }
            // Every loaded item is marked choosable whatever its status. Status 3 is blocked only
            // by the click handler.
            couponInfo.setCanChoose(true);
          }
          couponAdapter.notifyDataSetChanged();
          couponAdapter.loadMoreComplete();
        } else {
          // Error code 26 ends paging with loadMoreEnd, and the page number is left as is. Other
          // errors mark the load as failed and show the server message.
          if (26 == responseInfo.getError_response().getCode()) {
            couponAdapter.loadMoreEnd();
          } else {
            if (!isRefresh) {
              // For example, if a load-more of page 3 fails, the page goes back to 2, and the next
              // load-more asks for page 3 again.
              page--;
            }
            couponAdapter.loadMoreFail();
            Toast.makeText(ChooseCouponActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
          }
        }
      }

      @Override public void onError(String error) {
        // A failed refresh only shows the error. The page and the adapter's load-more state are
        // changed only for a failed load-more.
        if (!isRefresh) {
          page--;
          couponAdapter.loadMoreFail();
        }
        Toast.makeText(ChooseCouponActivity.this, error, Toast.LENGTH_SHORT).show();
      }

      @Override public void onFinished() {

      }
    });

  }

  @Event(value = {R.id.back, R.id.btn_cancel_coupon}) private void click(View v) {
    switch (v.getId()) {
      case R.id.back:
        onBackPressed();
      case R.id.btn_cancel_coupon:
        // The cancel result carries price 0, couponId -1 and an empty title, still with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("price", 0.0f);
        data.putExtra("couponId", -1);
        data.putExtra("title", "");
        setResult(RESULT_OK, data);
        finish();
        break;
      default:
        break;
    }
  }
}
