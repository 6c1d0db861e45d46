/*
 * Contract for one area wheel: load a list of Area entries and read the chosen one.
 */
package com.norlerio.ui.wheelpicker.widgets;

import java.util.List;

public interface IWheelSubAreaPicker {
    IWheelAreaPicker.Area getArea();

    void update(List<IWheelAreaPicker.Area> areas);
}
