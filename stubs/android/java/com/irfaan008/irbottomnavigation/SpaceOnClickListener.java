// Stand-in for the SpaceNavigationView bottom bar library (com.irfaan008.irbottomnavigation), not the real one.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
