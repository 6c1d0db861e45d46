/*
 * Holds one month of the usage bar chart: read date, usage and cost, all kept as strings.
 * EnergyAnalysisActivity parses use_amount and cost with Float.valueOf and uses the first six
 * characters of the date as the axis label.
 */
package cn.norlerio.ennenergy.model;

/**
 * 柱状图
 */

public class AnalysisItem {
    /**
     * 抄表时间
     */
    private String meter_read_date;
    /**
     * 用量
     */
    private String use_amount;
    /**
     * 费用
     */
    private String cost;

    public String getMeter_read_date() {
        return meter_read_date;
    }

    public void setMeter_read_date(String meter_read_date) {
        this.meter_read_date = meter_read_date;
    }

    public String getUse_amount() {
        return use_amount;
    }

    public void setUse_amount(String use_amount) {
        this.use_amount = use_amount;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
