// Stand-in for Umeng U-Share 6.x com.umeng.socialize.ShareAction. No share client is present: share() reports
// onStart then onError to the callback. open() shows a plain dialog listing the board's platforms and buttons.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the text and media it is given but never sends them, and ignores the icon and grayIcon of
 * added buttons; the library shows a styled share board and shares through the chosen platform.
 */
public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> board = new ArrayList<SnsPlatform>();
    private String text;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        board.clear();
        for (SHARE_MEDIA media : platforms) {
            SnsPlatform sns = new SnsPlatform();
            sns.mKeyword = media.name();
            sns.mShowWord = media.name();
            sns.mPlatform = media;
            board.add(sns);
        }
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        SnsPlatform sns = new SnsPlatform();
        sns.mShowWord = showWord;
        sns.mKeyword = keyword;
        board.add(sns);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback != null) {
            callback.onStart(platform);
            callback.onError(platform, new IllegalStateException(platform + " client is not installed"));
        }
    }

    public void open() {
        open(null);
    }

    /**
     * The config is ignored here; the library uses it to style its share board.
     */
    public void open(ShareBoardConfig config) {
        String[] labels = new String[board.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = board.get(i).mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SnsPlatform sns = board.get(which);
                        if (boardListener != null) {
                            boardListener.onclick(sns, sns.mPlatform);
                        } else if (sns.mPlatform != null) {
                            setPlatform(sns.mPlatform).share();
                        }
                    }
                })
                .show();
    }
}
