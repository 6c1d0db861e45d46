/*
 * Serializable record of one gas account card. It covers the card number and holder details, the
 * meter and service hall, balance and arrearage, reading mode and month, current price, premium
 * state, start date and the latest reading figures. Every field is a public String, so numeric
 * values such as the balance stay as text and nothing here parses or checks them. The class has no
 * setters and no behaviour beyond toString.
 */
package cn.norlerio.ennenergy.model;

import java.io.Serializable;

public class CardItem implements Serializable {
    /**
     * 户号
     */
    public String cardno;
    /**
     * 户名
     */
    public String cardname;
    /**
     * 地址
     */
    public String address;
    /**
     * 用户电话
     */
    public String telephone;
    /**
     * 主体（营业厅）
     */
    public String business_hall;
    /**
     * 表具号
     */
    public String meter;
    /**
     * 账户余额
     */
    public String balance;
    /**
     * 欠费金额
     */
    public String arrearage;
    /**
     * 抄表模式(电子抄表/人工抄表)
     */
    public String meter_read_way;
    /**
     * 抄表月份
     */
    public String meter_read_month;
    /**
     * 当前气价
     */
    public String current_price;
    /**
     * 补差状态
     */
    public String is_collecting_premium;
    /**
     * 通气日期
     */
    public String start_time;
    /**
     * 最近一次的抄表日期
     */
    public String last_meter_read_date;
    /**
     * 最近一次抄表月均量
     */
    public String last_meter_read_average_month;


    /**
     * Prints all fifteen fields in declaration order, each wrapped in single quotes, so a null
     * field shows as 'null'. The output begins with the label UserInfo, not CardItem, which
     * matters when searching logs for it.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "cardno='" + cardno + '\'' +
                ", cardname='" + cardname + '\'' +
                ", address='" + address + '\'' +
                ", telephone='" + telephone + '\'' +
                ", business_hall='" + business_hall + '\'' +
                ", meter='" + meter + '\'' +
                ", balance='" + balance + '\'' +
                ", arrearage='" + arrearage + '\'' +
                ", meter_read_way='" + meter_read_way + '\'' +
                ", meter_read_month='" + meter_read_month + '\'' +
                ", current_price='" + current_price + '\'' +
                ", is_collecting_premium='" + is_collecting_premium + '\'' +
                ", start_time='" + start_time + '\'' +
                ", last_meter_read_date='" + last_meter_read_date + '\'' +
                ", last_meter_read_average_month='" + last_meter_read_average_month + '\'' +
                '}';
    }
}
