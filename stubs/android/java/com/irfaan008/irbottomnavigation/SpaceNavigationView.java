// Stand-in for the SpaceNavigationView bottom bar library (com.irfaan008.irbottomnavigation), not the real one.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom bar of items (icon and label) with a centre button in the middle. The first item
 * starts selected; the selected item's label is coloured. The bar is rebuilt whenever an item is
 * added, so items may be added before or after initWithSaveInstanceState.
 */
public class SpaceNavigationView extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#3F51B5");
    private static final int COLOR_UNSELECTED = Color.parseColor("#757575");

    private final List<SpaceItem> items = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int currentIndex = 0;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setElevation(dp(8));
    }

    /**
     * The bundle is ignored and no selection is read back from it, unlike the library, which
     * restores the saved current item.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        build();
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        build();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        itemViews.clear();
        int centre = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == centre) {
                addView(centreButton());
            }
            View itemView = itemView(i);
            itemViews.add(itemView);
            addView(itemView);
        }
        // Fewer than two items still give a bar, with the centre button appended; the library
        // throws for such a count.
        if (items.size() < 2) {
            addView(centreButton());
        }
        updateSelection();
    }

    private Button centreButton() {
        Button button = new Button(getContext());
        // A fixed text label, where the library's centre button is a floating action button
        // showing an icon.
        button.setText("Library");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCentreButtonClick();
                }
            }
        });
        return button;
    }

    private View itemView(final int index) {
        final SpaceItem item = items.get(index);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, dp(6), 0, dp(6));
        layout.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getItemIcon());
        layout.addView(icon, new LayoutParams(dp(24), dp(24)));

        TextView label = new TextView(getContext());
        label.setText(item.getItemName());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setGravity(Gravity.CENTER);
        layout.addView(label);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == currentIndex) {
                    if (listener != null) {
                        listener.onItemReselected(index, item.getItemName());
                    }
                    return;
                }
                currentIndex = index;
                updateSelection();
                if (listener != null) {
                    listener.onItemClick(index, item.getItemName());
                }
            }
        });
        return layout;
    }

    private void updateSelection() {
        for (int i = 0; i < itemViews.size(); i++) {
            LinearLayout layout = (LinearLayout) itemViews.get(i);
            boolean selected = i == currentIndex;
            layout.setSelected(selected);
            layout.getChildAt(0).setAlpha(selected ? 1f : 0.5f);
            ((TextView) layout.getChildAt(1)).setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
