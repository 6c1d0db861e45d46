/*
 * Read-only message record: it has no setters and no constructor arguments, so the fields are only
 * filled from outside the class, and each getter returns null until then.
 */
package cn.norlerio.ennenergy.model;

/**
 * One message of getMessageByUser. reserve2 is the kind: "report", "pay" or a url.
 */
public class MessageItem {
    private String id;
    /**
     * 标题
     */
    private String reserve1;
    /**
     * 类型（report / pay / 网址）
     */
    private String reserve2;
    private String created_at;

    public String getId() {
        return id;
    }

    public String getReserve1() {
        return reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public String getCreated_at() {
        return created_at;
    }
}
