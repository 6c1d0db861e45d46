/*
 * Holds an app-wide string constant, WX_APP_ID, for code that needs it.
 */
package cn.norlerio.ennenergy.common;

public class Constants {
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
}
