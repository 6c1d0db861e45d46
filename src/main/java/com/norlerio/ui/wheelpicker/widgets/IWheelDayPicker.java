/*
 * Contract for a day wheel, with year and month settable together or separately, plus current and
 * selected day.
 */
package com.norlerio.ui.wheelpicker.widgets;

public interface IWheelDayPicker {
    int getCurrentDay();

    int getYear();

    int getMonth();

    int getSelectedDay();

    void setYear(int year);

    void setMonth(int month);

    void setSelectedDay(int day);

    void setYearAndMonth(int year, int month);
}
