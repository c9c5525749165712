// Stand-in for Umeng U-Share 6.x com.umeng.socialize.utils.ShareBoardlistener: a tap on the share board
// (platform is null for a custom button added with ShareAction.addButton).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform);
}
