package cn.norlerio.ennenergy.model;

import java.io.Serializable;

/**
 * 营业厅
 */

public class BusinessHallItem implements Serializable {
    /**
     * 名称
     */
    public String reserve1;
    /**
     * 地址
     */
    public String reserve2;
    /**
     * 电话
     */
    public String reserve3;
}
