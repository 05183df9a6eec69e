// Stand-in for Zego ZIM (im.zego.zim, the Zego in-app chat and call-invitation SDK), not served by the registry:
// the error codes the stand-in answers (its own numbering).
package im.zego.zim.enums;

public enum ZIMErrorCode {
    SUCCESS(0), FAILED(1), PARAM_INVALID(2), NOT_LOGGED_IN(3), TOKEN_INVALID(4), CALL_NOT_EXIST(5);

    private final int value;

    ZIMErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
