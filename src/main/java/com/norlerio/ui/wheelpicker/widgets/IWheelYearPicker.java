/*
 * Contract for a year wheel with a settable selection and a start-to-end range, also settable
 * together through setYearFrame.
 */
package com.norlerio.ui.wheelpicker.widgets;

public interface IWheelYearPicker {
    int getCurrentYear();

    int getSelectedYear();

    int getYearStart();

    int getYearEnd();

    void setSelectedYear(int year);

    void setYearStart(int year);

    void setYearEnd(int year);

    void setYearFrame(int start, int end);

}
