// Stand-in for the SpaceNavigationView library (irfaan008), not served from Maven Central:
// a bar of item buttons with a centre button in the middle.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {
    private final List<SpaceItem> items = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int current;
    private boolean initialised;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The bundle is ignored in this stub, so no selection is restored, unlike the library, which
     * reads back the state its onSaveInstanceState stored.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        initialised = true;
        build();
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        if (initialised) build();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    public void changeCurrentItem(int index) {
        if (index < 0 || index >= items.size()) throw new ArrayIndexOutOfBoundsException(index);
        select(index);
    }

    private void select(int index) {
        boolean same = index == current;
        current = index;
        for (int i = 0; i < buttons.size(); i++) buttons.get(i).setSelected(i == current);
        if (listener == null) return;
        String name = items.get(index).getItemName();
        if (same) listener.onItemReselected(index, name);
        else listener.onItemClick(index, name);
    }

    private void build() {
        removeAllViews();
        buttons.clear();
        for (int i = 0; i <= items.size(); i++) {
            if (i == items.size() / 2) {
                // The centre here is a plain Button labelled "+", where the library shows a
                // floating action button.
                Button centre = button();
                centre.setText("+");
                centre.setContentDescription("centre");
                centre.setOnClickListener(v -> {
                    if (listener != null) listener.onCentreButtonClick();
                });
            }
            if (i == items.size()) break;
            final int index = i;
            Button b = button();
            b.setText(items.get(i).getItemName());
            b.setCompoundDrawablesWithIntrinsicBounds(0, items.get(i).getItemIcon(), 0, 0);
            b.setSelected(i == current);
            b.setOnClickListener(v -> select(index));
            buttons.add(b);
        }
    }

    private Button button() {
        Button b = new Button(getContext());
        b.setAllCaps(false);
        b.setTextSize(11);
        addView(b, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return b;
    }
}
