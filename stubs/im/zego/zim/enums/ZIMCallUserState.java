// Stand-in for Zego ZIM (im.zego.zim, the Zego in-app chat and call-invitation SDK), not served by the registry.
package im.zego.zim.enums;

public enum ZIMCallUserState {
    INVITING(0), ACCEPTED(1), REJECTED(2), CANCELLED(3), RECEIVED(5), TIMEOUT(6), QUIT(7), ENDED(8);

    private final int value;

    ZIMCallUserState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
