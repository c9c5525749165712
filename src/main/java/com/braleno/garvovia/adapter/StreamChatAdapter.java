/*
 * Shows stream chat lines in a ListView, with one TextView per row that joins sender name and
 * content. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.braleno.garvovia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.entity.StreamChatInfo;

import java.util.ArrayList;

public class StreamChatAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StreamChatInfo> chats;

    public StreamChatAdapter(Context context, ArrayList<StreamChatInfo> chats) {
        this.context = context;
        this.chats = chats;
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    /**
     * Typed accessor shared by getItem and getView.
     */
    public StreamChatInfo getChat(int position){
        return chats.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getChat(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Only a null view is inflated; otherwise the cached holder is reused and just its text is
        // rebound.
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_stream_chat, null);
            holder = new ViewHolder();
            holder.nameContent = (TextView) view.findViewById(R.id.tv_name_content);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // An entry with an empty or null name shows its content alone. Otherwise the text is name,
        // colon, space, content: name A with content hi shows as "A: hi".
        if (TextUtils.isEmpty(getChat(position).getName())){
            holder.nameContent.setText(getChat(position).getContent());
        }else {
            holder.nameContent.setText(getChat(position).getName()+": "+getChat(position).getContent());
        }
        return view;
    }

    class ViewHolder{
        TextView nameContent;
    }
}
