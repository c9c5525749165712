/*
 * Builds a Umeng share board for one link with a title, a thumbnail and a description. The
 * constructors store the link data and create one ShareAction whose board lists five social
 * platforms and, unless ifShowQrCode is false, a custom QR code button. They then attach a UMWeb
 * card built by buildMediaWithImage. A click on the board shares the stored card to the chosen
 * platform. A click on the custom button instead shows a dialog with a QR code of the URL, which
 * can be saved to the gallery after a storage permission request. share2 opens the board, while
 * the static share posts straight to one platform without a board.
 */
package com.braleno.garvovia.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.google.zxing.WriterException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.listener.StringArrayCallback;

public class ShareHelper {
    private static final int REQUEST_CODE = 1;
    private static final String EMPTY = "";
    private AppCompatActivity activity;
    private ShareAction shareAction = null;
    private String title;
    private String url;
    private String imageUrl;
    private String content;

    public ShareHelper(final AppCompatActivity activity, String title, String url, @Nullable String imageUrl,String content) {
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.content=content;
        // The text is left blank; what gets shared is the web card attached at the end of the
        // constructor.
        shareAction = new ShareAction(activity).withText(EMPTY).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .addButton("umeng_sharebutton_QRcode", "umeng_sharebutton_QRcode", "umeng_socialize_share_qrcode", "umeng_socialize_share_qrcode.png")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA snsPlatform1) {
                        // The custom button has no SHARE_MEDIA, so its clicks arrive with a null
                        // platform; only the QR code keyword is handled, and other keywords do
                        // nothing.
                        if(snsPlatform1==null){
                            if(snsPlatform.mKeyword.equals("umeng_sharebutton_QRcode")){
                                showQrCodeDialog();
                            }
                        }else {
                            // The same shareAction, with the card set in the constructor, is
                            // reused for every click.
                            shareAction.setPlatform(snsPlatform1).share();
                        }
                    }
                });
        // An empty content gives the card an empty description; otherwise content becomes the
        // description.
        if(TextUtils.isEmpty(content)){
            setImageAndMedia(imageUrl);
        }else{
            buildMediaWithImage(imageUrl,content);
        }
    }

    /**
     * Matches the first constructor, except that ifShowQrCode false leaves the QR code button off
     * the board.
     */
    public ShareHelper(final AppCompatActivity activity, String title, String url, @Nullable String imageUrl, String content, boolean ifShowQrCode) {
        this.activity = activity;
        this.title = title;
        this.url = url;
        this.imageUrl = imageUrl;
        this.content=content;
        if (ifShowQrCode) {
            shareAction = new ShareAction(activity).withText(EMPTY).setDisplayList(
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                    .addButton("umeng_sharebutton_QRcode", "umeng_sharebutton_QRcode", "umeng_socialize_share_qrcode", "umeng_socialize_share_qrcode.png")
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA snsPlatform1) {
                            if(snsPlatform1==null){
                                if(snsPlatform.mKeyword.equals("umeng_sharebutton_QRcode")){
                                    showQrCodeDialog();
                                }
                            }else {
                                shareAction.setPlatform(snsPlatform1).share();
                            }
                        }
                    });
        } else {
            shareAction = new ShareAction(activity).withText(EMPTY).setDisplayList(
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA snsPlatform1) {
                            // Without the custom button every click carries a platform and is
                            // shared directly.
                            shareAction.setPlatform(snsPlatform1).share();
                        }
                    });
        }
        if(TextUtils.isEmpty(content)){
            setImageAndMedia(imageUrl);
        }else{
            buildMediaWithImage(imageUrl,content);
        }
    }

    /**
     * With an empty image URL the card falls back to the app logo as its thumbnail.
     */
    public ShareHelper(BaseActivity activity, String title, String url){
        this(activity, title, url, EMPTY,EMPTY);
    }

    public ShareHelper(BaseActivity activity, String title, String url, String imageUrl) {
        this(activity, title, url, imageUrl,EMPTY);
    }

    /**
     * One-shot share to the given platform; listener receives the share callbacks.
     */
    public static void share(Activity activity, SHARE_MEDIA platform, UMShareListener listener,
                             String title, String description, String url, @Nullable String imageUrl) {
        UMImage image;
        // A null or empty imageUrl falls back to the bundled logo.
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            image = new UMImage(activity, R.mipmap.jz100_logo);
        } else {
            image = new UMImage(activity, imageUrl);
        }
        UMWeb web = new UMWeb(url);
        // The card's title is taken from description, and its description from title.
        web.setTitle(description);
        web.setThumb(image);
        web.setDescription(title);
        new ShareAction(activity).setPlatform(platform).setCallback(listener).withMedia(web).share();
    }

    /**
     * Opens the board centred on screen, with a cancel button and no item backgrounds; listener is
     * set on the shared ShareAction used by board clicks.
     */
    public void share2(UMShareListener listener) {
        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareBoardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        shareBoardConfig.setCancelButtonVisibility(true);
        shareAction.setCallback(listener).open(shareBoardConfig);
    }

    private void buildMedia() {
        UMImage image=new UMImage(activity, R.mipmap.jz100_logo);
        UMWeb web=new UMWeb(url);
        web.setTitle(title);
        web.setThumb(image);
        //设置分享内容
        shareAction.withText("").withMedia(web);

    }

    private void setImageAndMedia(String imageUrl) {
        buildMediaWithImage(imageUrl,EMPTY);
    }

    /**
     * Both branches build the same card and differ only in the description; a null content is
     * treated like an empty one.
     */
    private void buildMediaWithImage(@Nullable String imageUrl,String content) {
        UMImage image;
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            image = new UMImage(activity, R.mipmap.jz100_logo);
        } else {
            image = new UMImage(activity, imageUrl);
        }
        if(content==null||TextUtils.isEmpty(content)){
            UMWeb web=new UMWeb(url);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(EMPTY);
            //设置分享内容
            shareAction.withMedia(web);
        }else{
            UMWeb web=new UMWeb(url);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(content);
            //设置分享内容
            shareAction.withMedia(web);
        }

    }
    private void showQrCodeDialog(){
        final Dialog dialog=new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_qrcode);
        ImageView iv_qrcode= (ImageView) dialog.findViewById(R.id.iv_qrcode);
        TextView tv_save= (TextView) dialog.findViewById(R.id.tv_save_qrcode);

        try {
            // Encodes url as a 600 by 600 QR code; a WriterException skips the save handler and
            // shows the failure toast instead.
            final Bitmap bitmap= QrCodeUtil.toBitmap(QrCodeUtil.createQrMatrix(url,600,600));
            iv_qrcode.setImageBitmap(bitmap);
            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Android 6.0 and later the storage permission is requested at run time;
                    // here activity must be a BaseActivity, or the cast throws ClassCastException.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        ((BaseActivity)activity).requestRuntimePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StringArrayCallback() {
                            @Override
                            public void onStart() {
                                new ImageSaver(activity).saveToGallery(activity,bitmap);
                            }

                            @Override
                            public void onResult(String[] permissionDenied) {
                                Toast.makeText(activity,"",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }else{
                        // Below Android 6.0 the permission is granted at install time, so the
                        // bitmap is saved at once.
                        new ImageSaver(activity).saveToGallery(activity,bitmap);
                    }
                }
            });
        } catch (WriterException e) {
            Toast.makeText(activity,"二维码生成失败",Toast.LENGTH_SHORT).show();
        }
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    /**
     * Gives other classes access to the private EMPTY constant.
     */
    public static String getEmptyString() {
        return EMPTY;
    }
}
