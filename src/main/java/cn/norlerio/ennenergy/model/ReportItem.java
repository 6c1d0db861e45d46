/*
 * Read-only record of the card data for a meter report, with getters only. All values are strings,
 * including the previous meter count and the months, so any arithmetic on them needs parsing by
 * the caller.
 */
package cn.norlerio.ennenergy.model;

/**
 * Card data shown before a meter reading is reported (uploadMeterFirstStepGetInfo).
 */
public class ReportItem {
    /**
     * 户名
     */
    private String cardname;
    private String address;
    private String telephone;
    /**
     * 合同日期
     */
    private String contract_date;
    /**
     * 抄表日
     */
    private String meter_read_month;
    /**
     * 上次表数
     */
    private String meter;
    /**
     * 上次抄表月份
     */
    private String last_meter_read_month;
    /**
     * 说明
     */
    private String remark;

    public String getCardname() {
        return cardname;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getContract_date() {
        return contract_date;
    }

    public String getMeter_read_month() {
        return meter_read_month;
    }

    /**
     * Returns the last reading as received, with no check that it is a number.
     */
    public String getMeter() {
        return meter;
    }

    public String getLast_meter_read_month() {
        return last_meter_read_month;
    }

    public String getRemark() {
        return remark;
    }
}
