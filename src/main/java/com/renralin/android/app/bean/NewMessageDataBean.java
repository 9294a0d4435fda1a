/*
 * Wraps a MessageBean list together with a long begin value.
 */
package com.renralin.android.app.bean;

import java.util.ArrayList;

/**
 * 历史消息列表bean
 *
 */
public class NewMessageDataBean {
	public ArrayList<MessageBean> message;
	public long begin;
}
