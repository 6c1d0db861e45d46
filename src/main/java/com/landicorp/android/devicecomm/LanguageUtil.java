/*
 * Chooses between a Chinese and an English string by the app's current locale, remembering the
 * last answer for calls made while GlobalConfig.context is null (Chinese until the locale is first
 * read).
 */
package com.landicorp.android.devicecomm;

import com.landicorp.android.core.GlobalConfig;

public class LanguageUtil {
    private static boolean cachedChinese = true;

    public static boolean isChineseLocale() {
        if (GlobalConfig.context == null) {
            return cachedChinese;
        }
        // A language code of zh ends with zh and gives true; en gives false.
        cachedChinese = GlobalConfig.context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
        return cachedChinese;
    }



    public static String chooseText(String ch, String en) {
        if (isChineseLocale()) {
            return ch;
        }
        else {
            return en;
        }
    }
}
