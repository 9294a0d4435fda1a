/*
 * Holds a drug's description, image, message and name as plain serializable strings.
 */
package com.renralin.android.app.bean;

import java.io.Serializable;

public class DrugDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String description;
	public String img;
	public String message;
	public String name;
}
