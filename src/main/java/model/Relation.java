package model;

import org.litepal.crud.LitePalSupport;

/**
 * The Taobao account tied to this app, with the relation id the backend gives it.
 */
public class Relation extends LitePalSupport {
    private String taobaoUserId;
    private String taobaoUserNick;
    private String relationId;

    public String getTaobaoUserId() {
        return taobaoUserId;
    }

    public void setTaobaoUserId(String taobaoUserId) {
        this.taobaoUserId = taobaoUserId;
    }

    public String getTaobaoUserNick() {
        return taobaoUserNick;
    }

    public String getRelationId() {
        return relationId;
    }
}
