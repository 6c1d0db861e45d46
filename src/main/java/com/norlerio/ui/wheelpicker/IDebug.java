/*
 * Contract for components that can switch a debug mode on or off.
 */
package com.norlerio.ui.wheelpicker;

public interface IDebug {
    void setDebug(boolean mode);
}
