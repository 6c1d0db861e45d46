/*
 * Bean for a listed entry with an id, a name, an address, a phone number, an update time and
 * reserve7. The fields are private and reached only through getter and setter pairs. The
 * reserve-numbered fields get their meaning only from their comments, and reserve3 to reserve5 are
 * not declared.
 */
package cn.norlerio.ennenergy.model;

public class SuggestItem {


    /**
     * id
     */
    private String id;
    /**
     * 名称
     */
    private String reserve1;
    /**
     * 地址
     */
    private String reserve2;
    /**
     * 电话
     */
    private String reserve6;
    /**
     * 更新时间
     */
    private String updated_at;

    /**
     * Has no documented meaning. It is stored and returned as given, through its own getter and
     * setter.
     */
    private String reserve7;

    public String getReserve7() {
        return reserve7;
    }

    public void setReserve7(String reserve7) {
        this.reserve7 = reserve7;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve6() {
        return reserve6;
    }

    public void setReserve6(String reserve6) {
        this.reserve6 = reserve6;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
