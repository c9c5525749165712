/*
 * Feeds a ViewPager with a fixed list of pre-built banner views and, when a page is tapped, opens
 * the screen chosen by the type string of the banner at the same index. The views and banners
 * lists are read by the same position, so they must line up index for index, and banners needs at
 * least as many entries as views. instantiateItem attaches a page and wires its click listener,
 * and destroyItem detaches it again. The page view itself is the key object, and no pager state is
 * saved or restored.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.QuestionTagActivity;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.ThreadCollectionActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.LunBoInfo;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {


    /**
     * Pages shown by the pager, supplied by the caller. getCount reports its size, and each
     * position always maps to the same view instance.
     */
    private List<View> views = null;
    /**
     * Banner data looked up by page index when a page is tapped. Its type picks the destination,
     * and its content, content_ext, title and share fields become intent extras.
     */
    private ArrayList<LunBoInfo> banners = null;
    /**
     * Used both to name the target activity classes and to start them.
     */
    private Context context;

    public BannerPagerAdapter(List<View> views, Context context, ArrayList<LunBoInfo> banners) {
        this.views = views;
        this.context = context;
        this.banners = banners;
    }

    /**
     * Only detaches the view from the pager. It stays in the list, and instantiateItem adds it
     * back when the page returns.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    /**
     * The count follows views, not banners.
     */
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(View container, final int position) {

        View view = views.get(position);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // getType must not be null, because a switch on a null String throws. Types not
                // listed here reach default and do nothing on tap.
                switch (banners.get(position).getType()) {
                    case "tid":
                        intent.setClass(context, WebActivity.class);
                        // Reads the stored user id under "new_uid", falling back to an empty
                        // string when none is stored, and passes it on to WebActivity.
                        String uid = SharedPrefs.getConfigString(context, "new_uid", "");
                        intent.putExtra("fromAdvNews", true);
                        intent.putExtra("shareUrl", banners.get(position).getShareurl());
                        intent.putExtra("tid", banners.get(position).getContent());
                        intent.putExtra("uid", uid);
                        // This flag is sent as the String "-1", not as an int, so the receiver
                        // must read it as a String.
                        intent.putExtra("isShowMyReply", "-1");
                        intent.putExtra("title", banners.get(position).getTitle());
                        context.startActivity(intent);
                        break;
                    case "fid":
                        // For "fid" no intent is built here; the content field is handed to
                        // Navigator instead.
                        Navigator.openSchool(context, banners.get(position).getContent());
                        break;
                    case "url":
                        // For "url", TakePassWord gets the content as "url" together with the
                        // title and both share fields.
                        intent.setClass(context, TakePassWord.class);
                        intent.putExtra("shareUrl", banners.get(position).getShareurl());
                        intent.putExtra("url", banners.get(position).getContent());
                        intent.putExtra("title", banners.get(position).getTitle());
                        intent.putExtra("shareDes", banners.get(position).getShareDes());
                        context.startActivity(intent);
                        break;
                    case "voicelivelist":
                        // The three list types differ only in the first argument passed to
                        // openLiveReplayList; the second argument is the same in all three.
                        Navigator.openLiveReplayList(context, 3, 99);
                        break;
                    case "videolivelist":
                        Navigator.openLiveReplayList(context, 1, 99);
                        break;
                    case "vodlist":
                        Navigator.openLiveReplayList(context, 2, 99);
                        break;
                    case "eid":
                        // For "eid", content is sent under the key "fid" and content_ext under
                        // "eid".
                        intent.setClass(context, ExpertDetailActivity.class);
                        intent.putExtra("fromAdv", true);
                        intent.putExtra("shareUrl", banners.get(position).getShareurl());
                        intent.putExtra("fid", banners.get(position).getContent());
                        intent.putExtra("eid", banners.get(position).getContent_ext());
                        context.startActivity(intent);
                        break;
                    case "collection":
                        intent.setClass(context, ThreadCollectionActivity.class);
                        intent.putExtra("collectionId", banners.get(position).getContent());
                        context.startActivity(intent);
                        break;
                    case "ask":
                        // For "ask", content becomes "tid" and content_ext becomes "pid".
                        intent.setClass(context, QuestionDetailActivity.class);
                        intent.putExtra("tid", banners.get(position).getContent());
                        intent.putExtra("pid", banners.get(position).getContent_ext());
                        context.startActivity(intent);
                        break;
                    case "labelid":
                        // For "labelid", content carries the label name and content_ext carries
                        // the label id.
                        intent.setClass(context, QuestionTagActivity.class);
                        intent.putExtra("labelName", banners.get(position).getContent());
                        intent.putExtra("labelId", banners.get(position).getContent_ext());
                        context.startActivity(intent);
                        break;
                    case "vod":
                        intent.setClass(context, VideoReplayActivity.class);
                        intent.putExtra("replayId", banners.get(position).getContent());
                        context.startActivity(intent);
                        break;
                    case "videolive":
                        intent.setClass(context, LiveDetailActivity.class);
                        intent.putExtra("liveid", banners.get(position).getContent());
                        context.startActivity(intent);
                        break;
                    case "voicelive":
                        // "voicelive" reuses TakePassWord like "url" does. Here the url extra
                        // comes from content_ext rather than content, and no share extras are
                        // added.
                        intent.setClass(context, TakePassWord.class);
                        intent.putExtra("title", banners.get(position).getTitle());
                        intent.putExtra("liveid", banners.get(position).getContent());
                        intent.putExtra("url", banners.get(position).getContent_ext());
                        context.startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        });
        ((ViewPager) container).addView(view);
        // Returns the same instance added above, which is what isViewFromObject expects.
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state across saves, and restoreState is empty to match.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

}
