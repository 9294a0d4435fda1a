/*
 * Receives a finished recording's length in milliseconds from RecordManager's countdown.
 */
package com.renralin.android.app.utils;

public interface RewordTime {
	public void getTime(long time);
}
