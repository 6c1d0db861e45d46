/*
 * Keeps an Android context and a string map, can copy the map's entries into two index-aligned
 * lists, and builds a vertical row layout holding a TextView with a key's text.
 */
package com.landicorp.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeyValueList
{
    List<String> keys = new ArrayList<>();
    List<String> values = new ArrayList<>();
    Map<String, String> map;
    Context context;
    public KeyValueList(Context c, Map<String, String> map) {
        context = c;
        this.map = map;
    }

    private void populateLists()
    {
        // Each key and its value are appended at the same index; the lists are never cleared, so
        // repeat calls append duplicates.
        for(String key: map.keySet()) {
            keys.add(key);
            values.add(map.get(key));
        }
    }

    public void addRow(String key, String value)
    {
        LinearLayout rl = new LinearLayout(context);
        rl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rl.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText(key);
        rl.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }
}
