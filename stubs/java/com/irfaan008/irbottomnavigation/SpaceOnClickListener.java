// Stand-in for the SpaceNavigationView library (irfaan008), not served from Maven Central.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {
    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
