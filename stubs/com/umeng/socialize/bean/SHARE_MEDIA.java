// Stand-in for Umeng U-Share 6.x com.umeng.socialize.bean.SHARE_MEDIA: the share / sign-in platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
