/*
 * Three linked wheels choose a province, a city and a district from a tree read from the asset
 * area.json. update parses the whole tree, selects the first entry at each level and loads the
 * three WheelSubAreaPicker wheels. onItemSelected, registered on all three wheels, keeps the lower
 * wheels and the selected Area fields in step when a higher wheel moves, then tells the optional
 * OnAreaSelectedListener. The tree is read once during construction through init and again on
 * every call to update.
 */
package com.norlerio.ui.wheelpicker.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norlerio.ui.R;
import com.norlerio.ui.wheelpicker.WheelPicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Show target area category
 */
public class WheelAreaPicker extends LinearLayout implements IWheelAreaPicker, WheelPicker.OnItemSelectedListener {
    /**
     * Top level of the parsed tree, replaced in place by update.
     */
    private List<Area> areas = new ArrayList<>();

    // View
    private WheelSubAreaPicker pickerProvince;
    private WheelSubAreaPicker pickerCity;
    private WheelSubAreaPicker pickerDistrict;

    /**
     * Current selection at each level; each lower value stays a child of the one above, because
     * update and onItemSelected reset lower levels to the first child.
     */
    private Area province;
    private Area city;
    private Area district;

    /**
     * May be null; onItemSelected checks it before each call.
     */
    private OnAreaSelectedListener listener;

    public WheelAreaPicker(Context context) {
        super(context);
        init(context);
    }

    public WheelAreaPicker(Context context, AttributeSet attribute) {
        super(context, attribute);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_wheel_area_picker, this);

        pickerProvince = findViewById(R.id.view_wheel_province_picker);
        pickerCity = findViewById(R.id.view_wheel_city_picker);
        pickerDistrict = findViewById(R.id.view_wheel_district_picker);

        // This object listens to all three wheels and tells them apart by view id in
        // onItemSelected.
        pickerProvince.setOnItemSelectedListener(this);
        pickerCity.setOnItemSelectedListener(this);
        pickerDistrict.setOnItemSelectedListener(this);

        // Loads data during construction, so every new picker reads area.json.
        update();
    }

    @Override
    public IWheelSubAreaPicker getPickerProvince() {
        return pickerProvince;
    }

    @Override
    public Area getProvince() {
        return province;
    }

    @Override
    public Area getCity() {
        return city;
    }

    @Override
    public Area getDistrict() {
        return district;
    }

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void update() {
        AssetManager assetManager = getResources().getAssets();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("area.json")))) {
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined without separators, which JSON parsing tolerates because line
            // breaks there are only whitespace.
            while (reader.ready()) {
                stringBuilder.append(reader.readLine());
            }
            // The old list is cleared only after the file has been read, so an IOException from
            // opening or reading leaves the previous tree and selection in place.
            areas.clear();
            List<Area> root = new Gson().fromJson(stringBuilder.toString(), new TypeToken<List<Area>>() {
            }.getType());
            areas.addAll(root);

            // The file must hold at least one province whose first city has at least one district;
            // an empty list at any of these levels makes get(0) throw, and only IOException is
            // caught.
            province = areas.get(0);
            city = province.areas.get(0);
            district = city.areas.get(0);

            pickerProvince.update(areas);
            pickerCity.update(province.areas);
            pickerDistrict.update(city.areas);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        int id = picker.getId();
        if (id == R.id.view_wheel_province_picker) {
            province = pickerProvince.getArea();
            // Moving the province resets city and district to the first entries of the new branch
            // and reloads both lower wheels before the listener is told.
            city = province.areas.get(0);
            district = city.areas.get(0);
            pickerCity.update(province.areas);
            pickerDistrict.update(city.areas);
            if (null != listener) {
                listener.onProvinceSelected(province, position);
            }
        } else if (id ==  R.id.view_wheel_city_picker) {
            // A city change resets only the district level.
            city = pickerCity.getArea();
            district = city.areas.get(0);
            pickerDistrict.update(city.areas);
            if (null != listener) {
                listener.onCitySelected(city, position);
            }
        } else if (id == R.id.view_wheel_district_picker) {
            // The district is the leaf, so nothing below it changes.
            district = pickerDistrict.getArea();
            if (null != listener) {
                listener.onDistrictSelected(district, position);
            }
        }
    }

    public interface OnAreaSelectedListener {
        void onProvinceSelected(Area area, int position);

        void onCitySelected(Area area, int position);

        void onDistrictSelected(Area area, int position);
    }

    @Override
    public IWheelSubAreaPicker getPickerCity() {
        return pickerCity;
    }

    @Override
    public IWheelSubAreaPicker getPickerDistrict() {
        return pickerDistrict;
    }


}
