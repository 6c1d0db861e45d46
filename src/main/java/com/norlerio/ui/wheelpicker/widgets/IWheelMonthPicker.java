/*
 * Contract for a month wheel exposing the current month and a settable selection.
 */
package com.norlerio.ui.wheelpicker.widgets;

public interface IWheelMonthPicker {

    int getCurrentMonth();

    int getSelectedMonth();

    void setSelectedMonth(int month);
}
