/*
 * Contract for a province, city and district picker; Area is the tree node, with name, code and
 * child list, that WheelAreaPicker fills from JSON.
 */
package com.norlerio.ui.wheelpicker.widgets;

import java.util.List;

public interface IWheelAreaPicker {

    class Area {
        public String name;
        public String code;
        public List<Area> areas;
    }

    IWheelSubAreaPicker getPickerProvince();

    IWheelSubAreaPicker getPickerCity();

    IWheelSubAreaPicker getPickerDistrict();

    Area getProvince();

    Area getCity();

    Area getDistrict();

    void update();

}
