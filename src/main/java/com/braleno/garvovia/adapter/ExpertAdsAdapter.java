/*
 * Pager adapter that turns each ExpertAdsBean into a banner page with a full-width image, a
 * description and a click target. instantiateItem inflates the page, sizes and fills it, and adds
 * it to the container. It returns the view itself as the page key, which isViewFromObject and
 * destroyItem depend on. The click handler reads the bean's type to choose which activity to open
 * and which of fid and eid to pass. No pager state is saved or restored.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.QuestionTagActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.entity.ExpertAdsBean;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class ExpertAdsAdapter extends PagerAdapter {
	
	public List<ExpertAdsBean> expertAds;
	private Context context ;
	
	public ExpertAdsAdapter(List<ExpertAdsBean> expertAds,Context context) {
		this.expertAds = expertAds;
		this.context = context ;
	}
	
	@Override
	public int getCount() {
		return expertAds.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
    public void restoreState(Parcelable state, ClassLoader loader) {  
    } 
	
	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_recycle_viewpager, container,false);
		ImageView icon = (ImageView)view.findViewById(R.id.expert_bg_img);
		// The image is as wide as the screen and two fifths as tall, e.g. 1080 px wide gives 432
		// px high. The icon's existing LayoutParams object is changed in place rather than set
		// again.
		int width = context.getResources().getDisplayMetrics().widthPixels ;
		ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = width ;
        params.height = width*2/5 ;
		TextView titleView = (TextView)view.findViewById(R.id.expert_title);
		TextView description = (TextView)view.findViewById(R.id.expert_description);
		titleView.setText(expertAds.get(position).getTitle());
		// The title text is filled but the view is hidden, so only the description shows.
		titleView.setVisibility(View.GONE);
		description.setText(expertAds.get(position).getContent());

		//点击跳转到相应的页面
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Type 1 opens a question tag page with fid as label name and eid as label id.
				// Type 2 opens a web page with fid as tid. Type 3 passes fid as url and eid as
				// title. Any other value opens the expert detail with both ids.
				switch (expertAds.get(position).getType()) {
				case 1:  //跳转到专题
					intent.setClass(context, QuestionTagActivity.class);
					intent.putExtra("labelName", expertAds.get(position).getFid());
					intent.putExtra("labelId", expertAds.get(position).getEid());
					break;
				case 2: //跳转到web
					intent.setClass(context, WebActivity.class);
					intent.putExtra("tid", expertAds.get(position).getFid());
					break;
				case 3: //跳转到外链
					intent.setClass(context, TakePassWord.class);
					intent.putExtra("url", expertAds.get(position).getFid());
					intent.putExtra("title", expertAds.get(position).getEid());
					break;
				default: //跳转到详情
					intent.setClass(context, ExpertDetailActivity.class);
					intent.putExtra("fromAdv", true);
					intent.putExtra("shareUrl", "");
					intent.putExtra("fid", expertAds.get(position).getFid());
					intent.putExtra("eid", expertAds.get(position).getEid());
					break;
				}
				context.startActivity(intent);
			}
		});
        ImageLoader2.load(context, expertAds.get(position).getNew_img(), icon);
        // The same view is returned as the key, so destroyItem can remove it by casting the key
        // back to a View.
        container.addView(view, 0);
        return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
}
