/*
 * Lets code holding only an activity reach its ActivityWrapper.
 */
package com.dortefen.loginsdk.activity;

public interface ActivityWrapperProvider {
	ActivityWrapper getActivityWrapper();
}
