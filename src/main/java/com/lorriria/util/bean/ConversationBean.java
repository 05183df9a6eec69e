/*
 * The class has setters and no getters, so the four fields leave this object only through its
 * serialised form. Unset object fields stay null, and isH5 stays 0.
 */
package com.lorriria.util.bean;

/** What the customer-service page is opened with (sent as JSON). */
public class ConversationBean {
    private GameUserBean gameUser;
    private GameUserRoleBean gameUserRole;
    private ExtraBean extra;
    private int isH5;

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
