// Stand-in for the 4399 game SDK (cn.m4399.operate), not served by the registry: one payment, kept as built.
package cn.m4399.operate;

public class Order {
    public final int money;
    public final String mark;
    public boolean supportExcess;
    public String commodity;

    public Order(int money, String mark) {
        this.money = money;
        this.mark = mark;
    }

    public Order supportExcess(boolean value) {
        supportExcess = value;
        return this;
    }

    public Order commodity(String value) {
        commodity = value;
        return this;
    }
}
