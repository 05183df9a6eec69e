// Stand-in for the 4399 game SDK (cn.m4399.operate), not served by the registry: an account. Only a test creates one (OperateCenter.setTestAccount).
package cn.m4399.operate;

public class User {
    public final String uid;
    public final String name;
    public final String state;

    public User(String uid, String name, String state) {
        this.uid = uid;
        this.name = name;
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }
}
