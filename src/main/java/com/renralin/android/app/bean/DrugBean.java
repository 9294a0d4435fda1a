/*
 * Holds a drug's id and name; DrugDataResponse lists these.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

public class DrugBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
}
