// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): fills the menu of a row (written from this app's callers)
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
