package com.braleno.garvovia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braleno.garvovia.entity.StreamChatInfo;
import com.melsalio.jiazhan100.R;

import java.util.ArrayList;

/**
 * Chat lines shown over the video in the player: the same rows as StreamChatAdapter, in white
 * so they read on the dark picture.
 */
public class PlayerChatAdapter extends StreamChatAdapter {

    public PlayerChatAdapter(Context context, ArrayList<StreamChatInfo> chats) {
        super(context, chats);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = super.getView(position, view, parent);
        ((TextView) row.findViewById(R.id.tv_name_content)).setTextColor(Color.WHITE);
        return row;
    }
}
