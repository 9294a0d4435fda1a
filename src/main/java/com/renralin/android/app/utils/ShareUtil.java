/*
 * Configures the Umeng social service with the same text, target link and logo for QQ, WeChat
 * friends, WeChat Moments and Sina Weibo. It then registers the WeChat and QQ handlers, trims the
 * platform list and opens the share panel. One call does all of this, and each call reassigns the
 * static service and sets its share content anew.
 */
package com.renralin.android.app.utils;

import android.app.Activity;

import com.renralin.android.app.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {
    private static UMSocialService mController;

    // 初始化分享信息
    public static void initShareData(Activity mContext, String shareContent, String shareImageUrl, String shareUrl) {
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // 设置QQ分享内容
        QQShareContent qzone = new QQShareContent();
        qzone.setTitle("皮大夫医生版");
        qzone.setTargetUrl(shareUrl);
        qzone.setShareContent(shareContent);
        // Every platform's content uses the bundled logo drawable as its image.
        qzone.setShareImage(new UMImage(mContext, R.drawable.iv_logo_zhijiao));
        mController.setShareMedia(qzone);

        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareImage(new UMImage(mContext, R.drawable.iv_logo_zhijiao));
        // 设置分享内容跳转URL
        weixinContent.setTargetUrl(shareUrl);
        weixinContent.setTitle("皮大夫医生版");
        weixinContent.setShareContent(shareContent);

        mController.setShareMedia(weixinContent);
        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        // 设置朋友圈title
        circleMedia.setTitle(shareContent);
        circleMedia.setShareContent(shareContent);
        circleMedia.setShareImage(new UMImage(mContext, R.drawable.iv_logo_zhijiao));
        circleMedia.setTargetUrl(shareUrl);
        mController.setShareMedia(circleMedia);
        // Sina goes through the SSO handler set on the service config, unlike WeChat and QQ, whose
        // handlers are added to the SDK below.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        SinaShareContent sinaContent = new SinaShareContent();
        // Sina content gets no target link, so the URL is appended to the text after a comma.
        sinaContent.setShareContent(shareContent + "," + shareUrl);
        sinaContent.setShareMedia(new UMImage(mContext, R.drawable.iv_logo_zhijiao));
        mController.setShareMedia(sinaContent);

        // 参数为当前Activity以及微信Appid
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(mContext, appId, appSecret);
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 添加QQ平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        // Removing these platforms before openShare keeps them out of the panel it shows.
        mController.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);
        mController.openShare(mContext, false);
    }
}
