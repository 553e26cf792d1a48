/*
 * Single-method callback that is handed an arbitrary object to refresh a view with.
 */
package com.meltenia.mycampervan.tools.sharing;

public interface SharingProviderCallback {
	void refreshView(Object lastPulledObject);
}
