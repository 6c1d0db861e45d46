/*
 * One row of a card's meter-reading history, filled by the JSONArrayResponseHandler in
 * MeterRecordActivity and shown through MeterRecordAdapter. All five fields are public strings.
 */
package cn.norlerio.ennenergy.model;

public class MeterItem {

    /**
     * 抄表日期
     */
    public String meter_read_date;
    /**
     * 表具
     */
    public String meter;
    /**
     * 用量
     */
    public String use_amount;
    /**
     * 费用
     */
    public String cost;
    /**
     * 抄表方式
     */
    public String meter_read_way;

    /**
     * Quotes each of the five fields in declaration order; a null field appears as 'null'.
     */
    @Override
    public String toString() {
        return "MeterItem{" +
                "meter_read_date='" + meter_read_date + '\'' +
                ", meter='" + meter + '\'' +
                ", use_amount='" + use_amount + '\'' +
                ", cost='" + cost + '\'' +
                ", meter_read_way='" + meter_read_way + '\'' +
                '}';
    }
}
