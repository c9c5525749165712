/*
 * Feeds a list with mixed news and live entries and picks one of two row layouts from each entry's
 * type string. News rows get a date header, shown or hidden by comparing the row's time message
 * with that of the previously built row. That comparison uses lastTimeMsg and headerPositions,
 * state carried between getView calls, so the outcome depends on the order in which rows are
 * requested. Live rows show title, classify and description, and tapping their category text opens
 * a list screen. Every call inflates a fresh row rather than reusing convertView.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.LiveReplayListActivity;
import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.NewsInfos;
import com.braleno.garvovia.util.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NewsAdapter extends BaseAdapter {
    /**
     * Backing list, also returned by getNews. It is read by index on every call, so positions must
     * stay within its size.
     */
    public ArrayList<NewsInfos> news;
    private Context context;
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_LIVE = 2;
    /**
     * Positions of news rows built without a date header. It is filled only on the branch that
     * hides the header and is never cleared here.
     */
    public Set<Integer> headerPositions = new HashSet<>();
    /**
     * Time message of the most recently built news row. It starts empty, so the first row built
     * takes the no-header branch.
     */
    private String lastTimeMsg = "";

    public NewsAdapter(ArrayList<NewsInfos> news,  Context context) {
        this.context = context;
        this.news = news;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position){
        // Entries whose type is vod, videolive or voicelive use the live layout. Every other type
        // string, null included, uses the news layout.
        return !"vod".equals(news.get(position).getType())
                && !"videolive".equals(news.get(position).getType())
                && !"voicelive".equals(news.get(position).getType()) ? TYPE_NEWS : TYPE_LIVE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated and bound each time, so nothing from an
        // earlier call is read back.
        if(getItemViewType(position) == TYPE_NEWS) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_layout, null);
            NewsViewHolder holder = new NewsViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_title);
            holder.category = (TextView) convertView.findViewById(R.id.tv_category);
            holder.classify = (TextView) convertView.findViewById(R.id.tv_classify);
            holder.messageIcon = (ImageView) convertView.findViewById(R.id.iv_message);
            holder.description = (TextView) convertView.findViewById(R.id.tv_message);
            holder.topNewsDate = (TextView) convertView.findViewById(R.id.top_news_date);
            holder.middleLayout = (RelativeLayout) convertView.findViewById(R.id.middle_layout);
            holder.topView = convertView.findViewById(R.id.top_view);
            holder.topNewsLine = convertView.findViewById(R.id.top_news_line);

            // An empty classify hides the whole middle layout, not only the classify text.
            if (TextUtils.isEmpty(news.get(position).getClassify())) {
                holder.middleLayout.setVisibility(View.GONE);
            } else {
                holder.classify.setText(news.get(position).getClassify());
            }

            String nowTime = news.get(position).getTime_msg();
            // && binds tighter than ||, so this branch runs when the time differs from the last
            // built row or when the position is below the largest recorded header-less position.
            // With times A, A, B built in order: row 0 sees an empty lastTimeMsg, and 0 < 0 is
            // false, so it is recorded and hidden. Row 1 matches A and is recorded too. Row 2
            // differs and is not recorded, so date B shows. Revisiting row 1 afterwards finds the
            // time differs from B, but row 1 is recorded, so it stays hidden.
            if (!TextUtils.isEmpty(lastTimeMsg) && !lastTimeMsg.equals(nowTime) || position < findMaxPosition(headerPositions)) {
                // Recorded rows keep their header hidden even when reached through this branch,
                // while lastTimeMsg still advances to this row's time.
                if (headerPositions.contains(position)) {
                    lastTimeMsg = news.get(position).getTime_msg();
                    holder.topView.setVisibility(View.GONE);
                } else {
                    lastTimeMsg = news.get(position).getTime_msg();
                    holder.topNewsDate.setText(lastTimeMsg);
                    holder.topNewsDate.setVisibility(View.VISIBLE);
                    holder.topView.setVisibility(View.VISIBLE);
                    // setPadding takes raw pixels, so the top padding is 20 pixels.
                    holder.topNewsDate.setPadding(0, 20, 0, 0);
                    holder.topNewsLine.setVisibility(View.VISIBLE);
                }
            } else {
                // Rows that reach this point show no header and are recorded, so later visits
                // through the first branch keep them header-less.
                headerPositions.add(position);
                lastTimeMsg = news.get(position).getTime_msg();
                holder.topView.setVisibility(View.GONE);
            }

            holder.title.setText(news.get(position).getTitle());
            holder.category.setText(news.get(position).getCategory());
            holder.description.setText(news.get(position).getDescription());
            ViewGroup.LayoutParams lp = holder.messageIcon.getLayoutParams();
            // The icon is made square with side equal to screen width / 4.5. For example, 1080 /
            // 4.5 = 240 pixels after the int cast.
            lp.width = (int) getImageSize();
            lp.height = (int) getImageSize();
            holder.messageIcon.setLayoutParams(lp);
            // An empty image URL hides the icon, but the loader below is still called with that
            // URL.
            if (TextUtils.isEmpty(news.get(position).getImg())) {
                holder.messageIcon.setVisibility(View.GONE);
            }
            holder.messageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.load(context, news.get(position).getImg(), holder.messageIcon);
            ImageLoader2.load(context, news.get(position).getLogo(), holder.logoView);
            convertView.setTag(holder);
        }else{
            // Unlike the news layout, the live layout is inflated against parent without attaching
            // to it, so its root layout parameters are applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_live_layout, parent,false);
            NewsViewHolder holder = new NewsViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.classify = (TextView) convertView.findViewById(R.id.tv_classify);
            holder.messageIcon = (ImageView) convertView.findViewById(R.id.iv_message);
            holder.description = (TextView) convertView.findViewById(R.id.tv_message);
            holder.category = (TextView) convertView.findViewById(R.id.tv_category);

            holder.title.setText(news.get(position).getTitle());
            holder.classify.setText(news.get(position).getClassify());
            if(TextUtils.isEmpty(news.get(position).getDescription())){
                holder.description.setVisibility(View.GONE);
            }else{
                holder.description.setVisibility(View.VISIBLE);
            }
            holder.description.setText(news.get(position).getDescription());
            // Tapping the category opens a list chosen by type. voicelive starts
            // LiveReplayListActivity with type 2 and isMyCourse false. vod calls
            // Navigator.openLiveReplayList with 2 and 99, and videolive calls it with 1 and 99.
            // The Intent is built on every tap but started only for voicelive.
            holder.category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LiveReplayListActivity.class);
                    intent.putExtra("isMyCourse",false);
                    switch (news.get(position).getType()) {
                        case "voicelive":
                            intent.putExtra("type", 2);
                            context.startActivity(intent);
                            break;
                        case "vod":
                            Navigator.openLiveReplayList(context, 2, 99);
                            break;
                        case "videolive":
                            Navigator.openLiveReplayList(context, 1, 99);
                            break;
                    }
                }
            });

            ImageLoader2.load(context, news.get(position).getImg(), holder.messageIcon);
        }

        return convertView;
    }

    /**
     * Reads the default display width in pixels on each call and divides it by 4.5. Callers
     * truncate the result with an int cast.
     */
    private double getImageSize() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return width / 4.5;
    }

    class NewsViewHolder {
        TextView title;
        ImageView logoView;
        TextView category;
        TextView classify;
        ImageView messageIcon;
        TextView description;
        TextView topNewsDate;
        RelativeLayout middleLayout;
        View topView;
        View topNewsLine;
    }

    /**
     * Linear scan for the largest position. An empty set returns 0, the same result as a set
     * holding only 0.
     */
    private int findMaxPosition(Set<Integer> set) {
        int max = 0;
        if (set.size() == 0)
            return max;

        Iterator it = set.iterator();
        while (it.hasNext()) {
            int Temp = (Integer) it.next();
            if (max < Temp)
                max = Temp;
        }
        return max;
    }

    private void formatDate(long timestamp) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it show on the next
     * getView call.
     */
    public ArrayList<NewsInfos> getNews() {
        return news;
    }
}
