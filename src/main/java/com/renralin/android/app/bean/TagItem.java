/*
 * Serializable tag entry linking a tagId and tagName to a user, with a creation time,
 * referenceCount and an isChecked flag.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

public class TagItem implements Serializable {

	private static final long serialVersionUID = -2492801918908332316L;

	public String id;
	public String userId;
	public String tagId;
	public String tagName;
	public long gmtCreateTime;
	public int referenceCount;
	public String name;
	public boolean isChecked;
}
