// Stand-in for the 233 Leyuan (Meta) game SDK (com.meta.android.mpg), not served by the registry: an account. Only a test creates one (MetaApi.setTestAccount).
package com.meta.android.mpg.account.model;

public class UserInfo {
    public String uid;
    public String userName;
    public String session;

    public UserInfo(String uid, String userName, String session) {
        this.uid = uid;
        this.userName = userName;
        this.session = session;
    }
}
