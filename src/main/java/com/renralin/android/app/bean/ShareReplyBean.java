/*
 * Serializable reply to a question, linking questionId and userId to content, images and the
 * replier's hospital, branch and profile.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareReplyBean implements Serializable {
	private static final long serialVersionUID = -6786623285216309755L;
	
	public String id;
	public String questionId;
	public String userId;
	public String content;
	public ArrayList<String> images;
	public String score;
	/**
	 * These ratings are strings, not booleans, so they hold whatever text the payload sends.
	 */
	public String isHelpful;
	public String isStatisfied;
	public long gmtCreateTime;
	public String branch;
	public String hospital;
	public String professional;
	public String nickName;
	public String avatar;
	
}
