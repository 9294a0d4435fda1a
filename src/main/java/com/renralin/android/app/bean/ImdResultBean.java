/*
 * Mirrors a nested result: status and message at the top, and data holding a list of Docs, each a
 * publication with its authors, journal, issue and keywords.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;
import java.util.List;

public class ImdResultBean implements Serializable {

	private static final long serialVersionUID = 1999546729L;

	public Data data;

	public String message;

	public boolean status;

	public class Docs implements Serializable {

		private static final long serialVersionUID = 1999546729L;

		public List<String> affiliations;// 作者单位

		public List<String> authors;// 作者

		public String description;// 描述

		public String id;

		public String issue;// 期数

		public String journal;// 杂志

		public List<String> keywords; // 关键词

		public String pagination;

		public String pubdate;

		public String title;

		public String volume;
	}

	/**
	 * Data and Docs are non-static inner classes, so each instance holds a reference to its
	 * enclosing object.
	 */
	public class Data implements Serializable {

		public List<Docs> docs;
	}

}
