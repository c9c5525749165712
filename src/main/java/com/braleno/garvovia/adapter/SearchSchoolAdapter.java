/*
 * Lists school search results with logo, name, follow count and a follow button, and lets the user
 * follow or unfollow a school from its row. A click first reads the stored user id under new_uid
 * and opens login when it is empty. Otherwise toggleFollow posts the user and school ids. On a
 * success status the bean's follow_status flips between 1 and 0, and notifyDataSetChanged rebinds
 * the rows so the button label follows the new status.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.SearchSchoolInfoBean;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.util.List;

import org.xutils.http.RequestParams;
import org.json.JSONObject;

public class SearchSchoolAdapter extends BaseAdapter {
    private Context context;
    private List<SearchSchoolInfoBean> schools;

    public SearchSchoolAdapter(Context context, List<SearchSchoolInfoBean> schools) {
        this.context = context;
        this.schools = schools;
    }

    /**
     * Replaces the list reference only; notifyDataSetChanged must follow for the rows to refresh.
     */
    public void setSchools(List<SearchSchoolInfoBean> schools) {
        this.schools = schools;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public Object getItem(int position) {
        return schools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view  = LayoutInflater.from(context).inflate(R.layout.item_search_school, null);
            holder.logo = view.findViewById(R.id.iv_school_logo);
            holder.name = view.findViewById(R.id.tv_school_name);
            holder.followNum = view.findViewById(R.id.tv_school_follow_num);
            holder.area = view.findViewById(R.id.tv_school_area);
            holder.focus = view.findViewById(R.id.tv_school_focus);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        String icon = schools.get(position).getIcon();
        // The default user image stands in for the logo while it loads and when loading fails.
        ImageLoader2.loadWithPlaceholderAndError(context, R.mipmap.ic_default_user, R.mipmap.ic_default_user, icon, holder.logo);
        holder.name.setText(schools.get(position).getSchoolName());
        holder.followNum.setText("人气:"+String.valueOf(schools.get(position).getFollow_num()));
        // A follow_status of 1 means the school is followed, so the button offers to unfollow; any
        // other value shows the follow label.
        if (schools.get(position).getFollow_status() == 1){
            holder.focus.setText("- 取消关注");
        }else {
            holder.focus.setText("+ 关注");
        }
        // A new listener is set on every bind, so a recycled button always acts on the position it
        // now shows. The anonymous class captures that position through the final parameter.
        holder.focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uid = SharedPrefs.getConfigString(context, "new_uid", "");
                if (TextUtils.isEmpty(uid)){
                    Navigator.startLogin(context);
                }else {
                    toggleFollow(position);
                }
            }
        });
        return view;
    }

    class ViewHolder{
        ImageView logo;
        TextView name;
        TextView followNum;
        TextView area;
        TextView focus;
    }
    private void toggleFollow(final int position) {
        // The bean is captured before the request, so the status flip in onSuccess lands on this
        // same object even if the list is replaced while the request runs.
        final SearchSchoolInfoBean school = schools.get(position);
        JSONObject params = new JSONObject();
        // JSONObject.put declares a checked JSONException, hence the try. If it fails, the request
        // still goes out with whatever keys were already added.
        try {
            params.put("uid", SharedPrefs.getConfigString(context, "new_uid", ""));
            params.put("schoolId", schools.get(position).getSchoolId());
        }catch (Exception e){
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://school-portal.example/index.php/Port_v2/School/followSchool");
        // The server receives both ids as one JSON string in a form field named params.
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo res = JsonUtil.parseResponse(result, String.class);
                if (res.getStatus() == 1) {
                    Toast.makeText(context, res.getMsg(), Toast.LENGTH_SHORT).show();
                    // Only the values 0 and 1 are flipped. Any other status leaves the bean
                    // unchanged, though the success message is still shown.
                    if (school.getFollow_status() == 1){               //已经关注状态，将其改为未关注
                        school.setFollow_status(0);
                    }else if (school.getFollow_status() == 0){         //未关注状态，将其改为已关注
                        school.setFollow_status(1);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
