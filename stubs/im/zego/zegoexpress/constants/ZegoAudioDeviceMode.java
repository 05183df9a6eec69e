/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  audio device modes; an unknown number has no mode.
 */
package im.zego.zegoexpress.constants;

public enum ZegoAudioDeviceMode {
    COMMUNICATION(1), GENERAL(2), AUTO(3), COMMUNICATION2(4), COMMUNICATION3(5), GENERAL2(6), GENERAL3(7);

    private final int value;

    ZegoAudioDeviceMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZegoAudioDeviceMode getZegoAudioDeviceMode(int value) {
        for (ZegoAudioDeviceMode m : values()) {
            if (m.value == value) return m;
        }
        throw new IllegalArgumentException("no ZegoAudioDeviceMode " + value);
    }
}
