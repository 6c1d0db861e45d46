/*
 * One payment record: date, method and total fee, all strings.
 */
package cn.norlerio.ennenergy.model;

public class PaymentItem {
    /**
     * 缴费日期
     */
    public String date;
    /**
     * 缴费方式
     */
    public String pay_way;
    /**
     * 缴费金额
     */
    public String pay_total_fee;
}
