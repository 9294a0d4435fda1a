/*
 * Wraps a list of DiseaseBean entries in one field.
 */
package com.renralin.android.app.bean;

import java.util.List;

public class DiseaseDataResponse {

	public List<DiseaseBean> list;
}
