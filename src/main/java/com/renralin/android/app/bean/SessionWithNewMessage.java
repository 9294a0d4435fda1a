/*
 * Serializable row for one chat session, holding the latest message text, the msgCount counter and
 * the other user's avatar and names.
 */
package com.renralin.android.app.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

public class SessionWithNewMessage implements Serializable {
	private static final long serialVersionUID = -1615134403519770908L;

	/**
	 * The caller must set sessionId before saving, since the xUtils database uses it as the key
	 * and generates none.
	 */
	@NoAutoIncrement
	@Id
	public String sessionId;
	public String msg;
	public String userId;
	public int msgCount;
	public String avatar;
	public String name;

	public String nickName;
	public long gmtCreateTime;

}
