/*
 * Holds one chat message that is stored through the xUtils database layer and ordered by creation
 * time through compareTo.
 */
package com.renralin.android.app.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * 消息bean
 *
 */
public class NewMessageBean implements Serializable, Comparable<NewMessageBean> {
	private static final long serialVersionUID = 2129651587234870522L;
	@Id
	@NoAutoIncrement
	public String msgId;
	public long _id;
	public String msg;
	public String avatar;
	public String userId;
	public int msgType; // 消息类型
	public int direction; // 消息方向
	public String path;
	public int length;
	public long gmtCreateTime;
	public String sessionId;
	public String nickName;
	public String smallPicUrl;
	public int position;
	public int disSended = 1;
	public boolean isUploading; // 是否正在上传

	/**
	 * Compares with < and > rather than subtracting, so large long times cannot overflow. Equal
	 * times return 0, so a stable sort keeps their existing order.
	 */
	@Override
	public int compareTo(NewMessageBean another) {
		if (gmtCreateTime > another.gmtCreateTime) {
			return 1;
		} else if (gmtCreateTime < another.gmtCreateTime) {
			return -1;
		} else {
			return 0;
		}
	}
}
