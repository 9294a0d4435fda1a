/*
 * Loads a three-level district tree from the districtcode.xml asset once per process and answers
 * lookups by code against it. The private constructor parses the XML into districtMap, keyed by
 * each top-level lid, with second- and third-level entries nested in each bean's children map.
 * getInstance builds the single instance on its first call, and later calls reuse it. getCityName
 * and getDistrictByParent walk the tree level by level, comparing the given code with each map
 * key. getDistrictList flattens only the top level, once, into a cached list.
 */
package com.renralin.android.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.renralin.android.app.bean.DistrictBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class DistrictCodeUtils {
	/**
	 * Static, so it outlives the instance; the constructor parses only while this is still null.
	 */
	private static HashMap<String, DistrictBean> districtMap; 
	private static ArrayList<DistrictBean> districtList;
	private static DistrictCodeUtils instance;

	/**
	 * Not synchronized; only the first call's context is used to open the asset, and contexts
	 * passed later are ignored.
	 */
	public static DistrictCodeUtils getInstance(Context context) {
		if (instance == null) {
			instance = new DistrictCodeUtils(context);
		}
		return instance;
	}
	
	public HashMap<String, DistrictBean> getDistrictMap() {
		return districtMap;
	}
	
	/**
	 * Built lazily from the top-level values only, so second- and third-level entries never
	 * appear; order follows HashMap iteration, not the XML order, and the list is not rebuilt
	 * afterwards.
	 */
	public ArrayList<DistrictBean> getDistrictList() {
		if (districtList == null) {
			districtList = new ArrayList<DistrictBean>();
			for (String key : districtMap.keySet()) {
				DistrictBean bean = districtMap.get(key);
				districtList.add(bean);
			}
		}
		return districtList;
	}
	
	/**
	 * Depth-first search that checks a top-level key before its children. A second-level match
	 * with empty text falls back to its parent's text, so a level-2 code whose text element was
	 * empty returns the level-1 name. No match, or any exception during the walk, gives "".
	 */
	public String getCityName(String lid) {
		try {
			for (String key1 : districtMap.keySet()) {
				DistrictBean district1 = districtMap.get(key1);
				if (TextUtils.equals(lid, key1)) {
					return district1.text;
				}
				for (String key2 : district1.children.keySet()) {
					DistrictBean district2 = district1.children.get(key2);
					if (TextUtils.equals(lid, key2)) {
						if (TextUtils.isEmpty(district2.text)) {
							return district1.text;
						}else {
							return district2.text;
						}
					}
					for (String key3: district2.children.keySet()) {
						DistrictBean district3 = district2.children.get(key3);
						if (TextUtils.equals(lid, key3)) {
							return district3.text;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 通过父地址代码lid寻找相应地址
	 */
	public ArrayList<DistrictBean> getDistrictByParent(String lid) {
		// Searches only the first two levels and returns the matching bean's getList(); an
		// unmatched code or an exception yields a new empty list rather than null.
		try {
			for (String key1 : districtMap.keySet()) {
				DistrictBean district1 = districtMap.get(key1);
				if (TextUtils.equals(lid, key1)) {
					return district1.getList();
				}
				for (String key2 : district1.children.keySet()) {
					DistrictBean district2 = district1.children.get(key2);
					if (TextUtils.equals(lid, key2)) {
						return district2.getList();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<DistrictBean>();
	}

	private DistrictCodeUtils(Context context) {
		try {
			// Skips parsing when an earlier instance already filled the static map.
			if (districtMap == null) {
				// Each variable holds the entry currently open at its level; a non-null deeper one
				// means lid and text tags belong to that deeper entry.
				DistrictBean district1 = null;
				DistrictBean district2 = null;
				DistrictBean district3 = null;
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(context.getAssets().open("districtcode.xml"),
						"UTF-8");
				int type = parser.getEventType();
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_DOCUMENT:
						// The map is created only at START_DOCUMENT, so a failure before this
						// event leaves it null.
						districtMap = new HashMap<String, DistrictBean>();
						break;

					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if ("location1".equals(name)) {
							district1 = new DistrictBean();
						}
						// Tags outside a location1 element are ignored.
						if (district1 != null) {
							if ("lid".equals(name)) {
								// Values go to the deepest open entry; inside a location3,
								// district2 and district3 are both set, so lid is stored on
								// district3.
								if (district3 != null) {
									district3.lid = parser.nextText();
								}else if (district2 != null) {
									district2.lid = parser.nextText();
								}else {
									district1.lid = parser.nextText();
								}
							}else if ("text".equals(name)) {
								if (district3 != null) {
									district3.text = parser.nextText();
								}else if (district2 != null) {
									district2.text = parser.nextText();
								}else {
									district1.text = parser.nextText();
								}
							}else if ("location2s".equals(name)) {
								// Children maps exist only when the plural wrapper tag appears in
								// the XML.
								district1.children = new HashMap<String, DistrictBean>();
							}else if ("location2".equals(name)) {
								district2 = new DistrictBean();
							}else if ("location3s".equals(name)) {
								district2.children = new HashMap<String, DistrictBean>();
							}else if ("location3".equals(name)) {
								district3 = new DistrictBean();
							}
						}
						break;

					// On each closing tag the entry is put into its parent's map under its lid and
					// its variable is cleared, so later lid and text tags go to the parent again;
					// a duplicate lid replaces the earlier entry.
					case XmlPullParser.END_TAG:
						if ("location1".equals(parser.getName())) {
							districtMap.put(district1.lid, district1);
							district1 = null;
						}else if("location2".equals(parser.getName())) {
							district1.children.put(district2.lid, district2);
							district2 = null;
						}else if("location3".equals(parser.getName())) {
							district2.children.put(district3.lid, district3);
							district3 = null;
						}
						break;
					}
					type = parser.next();
				}
			}
		} catch (Exception e) {
			// A failure mid-parse keeps whatever entries were already put.
			e.printStackTrace();
		}
	}

}
