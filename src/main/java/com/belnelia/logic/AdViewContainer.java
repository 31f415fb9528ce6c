/*
 * Host contract for adding, removing and swapping ad views.
 */
package com.belnelia.logic;

import android.view.View;

public interface AdViewContainer {
	
	void addAdView(View v);
	
	void removeAdView(View v);
	
	void refreshView(View oldView,View newView);
}
