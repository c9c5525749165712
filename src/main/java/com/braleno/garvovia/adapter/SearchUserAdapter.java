/*
 * Shows user search results in a ListView. Each row gets the user's avatar and name, plus
 * registration and last-login dates, each date behind its own label. Rows are recycled through a
 * ViewHolder kept in the view's tag, and setUsers swaps in a new result list.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.SearchUserBean;
import com.braleno.garvovia.util.ImageLoader2;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter{
    private Context context;
    private List<SearchUserBean> users;

    public SearchUserAdapter(Context context, List<SearchUserBean> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Only swaps the reference; the list redraws after notifyDataSetChanged.
     */
    public void setUsers(List<SearchUserBean> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            // Inflating against the parent with attachToRoot false applies the parent's layout
            // params to the row without adding it to the parent. The ListView adds the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_search_user, viewGroup,  false);
            holder.avatar = view.findViewById(R.id.result_avatar);
            holder.userName = view.findViewById(R.id.result_user_name);
            holder.registerDate = view.findViewById(R.id.result_register_date);
            holder.lastLoginDate = view.findViewById(R.id.result_last_login_date);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        String avatar = users.get(position).getAvatar();
        // The default user image covers both the loading state and a failed load.
        ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, avatar, holder.avatar);
        holder.userName.setText(users.get(position).getUsername());
        // The labels are prepended here rather than in the layout, so each date field reads label
        // plus raw value.
        holder.registerDate.setText("注册日期："+users.get(position).getRegdate());
        holder.lastLoginDate.setText("最后登录日期："+users.get(position).getLastLoginDate());
        return view;
    }
    class ViewHolder{
        ImageView avatar;
        TextView  userName;
        TextView registerDate;
        TextView lastLoginDate;
    }
}
