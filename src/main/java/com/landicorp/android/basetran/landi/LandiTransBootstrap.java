package com.landicorp.android.basetran.landi;

import com.landicorp.android.core.CommandCodes;

/**
 * 二次开发业务指令定义
 */
public class LandiTransBootstrap extends CommandCodes {

    // 当前无额外的指令注册
    public static void prepare() {
    }
}
