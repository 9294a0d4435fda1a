/*
 * Represents a district node whose children map lets districts nest, with an index-based list of
 * children built on demand.
 */
package com.renralin.android.app.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class DistrictBean implements Cloneable {

	/**
	 * 地区
	 */

	public String lid;// 地区ID
	public String text;// 名称

	public HashMap<String, DistrictBean> children;

	private ArrayList<DistrictBean> list;

	/**
	 * Copies the values of children once and caches them, so children must be non-null on the
	 * first call. Order follows HashMap iteration, and later map changes are not seen.
	 */
	public ArrayList<DistrictBean> getList() {
		if (list == null) {
			list = new ArrayList<DistrictBean>();
			for (String key : children.keySet()) {
				list.add(children.get(key));
			}
		}
		return list;
	}

	public DistrictBean getDistrictBeanByIndex(int index) {
		return getList().get(index);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
