package com.lorriria.sdk.bean;

/** The customer-service request sent as the "data" query of its page. */
public class ConversationBean {
    public GameUserBean gameUser;
    public GameUserRoleBean gameUserRole;
    public ExtraBean extra;
    public int isH5;

    public void setGameUser(GameUserBean gameUser) {
        this.gameUser = gameUser;
    }

    public void setGameUserRole(GameUserRoleBean gameUserRole) {
        this.gameUserRole = gameUserRole;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    public void setIsH5(int isH5) {
        this.isH5 = isH5;
    }
}
