/* Stand-in for Android-PullToRefresh's ILoadingLayout, written for this app: lets the app set the "last updated" text shown in the refresh header/footer. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
