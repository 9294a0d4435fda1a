/*
 * Update check payload; forceUpdate is text, not a boolean.
 */
package com.renralin.android.app.bean;

public class UpdateBean {
	public String androidUrl;//包地址
	public String forceUpdate;
	public String describtion;//版本描述
	public String versionAndroid;//版本号

}
