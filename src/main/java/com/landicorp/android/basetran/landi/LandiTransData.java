/*
 * Converts between TlvPacket and this data type in both directions by delegating to BaseTransData.
 * LandiTrans uses changeData on every reply and unChangeData on caller-supplied request data.
 */
package com.landicorp.android.basetran.landi;

import com.landicorp.android.basetran.BaseTransData;
import com.landicorp.android.core.TlvPacket;

/**
 * 二次开发交易数据对象，继承于BaseTransData，用于和TlvPacket之间相互转换。
 */
public class LandiTransData extends BaseTransData {

    private static final long serialVersionUID = 1L;

    // 领域对象转换
    public static LandiTransData changeData(TlvPacket packet) {
        return changeData(packet, null);
    }

    /**
     * Hands BaseTransData a new empty LandiTransData to fill and casts the result back; the
     * one-argument form passes a null key.
     */
    public static LandiTransData changeData(TlvPacket packet, String key) {
        return (LandiTransData) BaseTransData.changeData(new LandiTransData(), packet, key);
    }

    // 使用领域对象转换
    public static TlvPacket unChangeData(LandiTransData data) {
        return BaseTransData.unChangeData(data);
    }


    /**
     * 扩展字段初始化，当前无扩展字段
     */
    public static void initExtendField() {
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // sb is never appended to, so this returns exactly super.toString().
        return super.toString() + sb.toString();
    }

}
