/*
 * Read-only news record with getters only. Every field is a String, the publish time included, and
 * is shown exactly as given, with no parsing.
 */
package cn.norlerio.ennenergy.model;

import java.io.Serializable;

/**
 * One news entry of the news action. Serializable: it is handed to the details screen as the
 * Bundle extra "datas".
 */
public class NewsItem implements Serializable {
    /**
     * 标题
     */
    private String reserve1;
    /**
     * 摘要
     */
    private String reserve2;
    /**
     * 内容
     */
    private String reserve3;
    /**
     * 发布时间
     */
    private String created_at;

    public String getReserve1() {
        return reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public String getCreated_at() {
        return created_at;
    }
}
