/*
 * One wheel of the area picker: update keeps the given Area list and shows its names in the same
 * order, and getArea maps the wheel's current position back to that list.
 */
package com.norlerio.ui.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.norlerio.ui.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelSubAreaPicker extends WheelPicker implements IWheelSubAreaPicker {
    /**
     * Parallel to the wheel's items: index i here is item i on the wheel.
     */
    private List<IWheelAreaPicker.Area> areas = new ArrayList<>();

    public WheelSubAreaPicker(Context context) {
        super(context);
        init(context);
    }

    public WheelSubAreaPicker(Context context, AttributeSet attribute) {
        super(context, attribute);
        init(context);
    }

    private void init(Context context){
        // In the layout editor only, nine sample province names are shown so the preview has
        // content; no Area list backs them.
        if (isInEditMode()) {
            super.setData(new ArrayList<String>() {{
                add("江苏省");
                add("广东省");
                add("河北省");
                add("陕西省");
                add("辽宁省");
                add("四川省");
                add("河南省");
                add("贵州省");
                add("甘肃省");
            }});
        }
    }

    /**
     * Correct only while the list and the wheel items come from the same update call.
     */
    public IWheelAreaPicker.Area getArea(){
        int position = this.getCurrentItemPosition();
        return this.areas.get(position);
    }

    /**
     * Copies the entries into its own list instead of keeping the caller's, then builds the names
     * in that order so positions line up.
     */
    public void update(List<IWheelAreaPicker.Area> areas) {
        this.areas.clear();
        this.areas.addAll(areas);
        List<String> items = new ArrayList<>();
        for (IWheelAreaPicker.Area area : areas) {
            items.add(area.name);
        }
        super.setData(items);
    }
}
