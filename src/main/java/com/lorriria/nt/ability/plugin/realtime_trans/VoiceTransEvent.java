package com.lorriria.nt.ability.plugin.realtime_trans;

/**
 * Payload of the realTimeVoiceTranslationEvent: the kind (recognizeStart, recognizedResult,
 * recognizedError, recognizeEnd), its text and a code (0 for the normal events).
 */
public class VoiceTransEvent {
    public String type;
    public String msg;
    public int code;

    public VoiceTransEvent(String type, String msg, int code) {
        this.type = type;
        this.msg = msg;
        this.code = code;
    }
}
