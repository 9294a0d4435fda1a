package com.renralin.android.app.wxapi;

/**
 * 微信客户端回调activity示例
 * 
 * 
 */
public class WXEntryActivity extends com.umeng.socialize.weixin.view.WXCallbackActivity{
}
