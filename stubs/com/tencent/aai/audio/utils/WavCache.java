// Stand-in for Tencent Cloud real-time speech recognition (com.tencent.aai), not served by the registry:
// saving the recorded PCM to a file and wrapping it as a WAV file (16 kHz, mono, 16 bit).
package com.tencent.aai.audio.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavCache {
    public static DataOutputStream creatPmcFileByPath(String path, String fileName) {
        try {
            File dir = new File(path);
            if (!dir.exists()) dir.mkdirs();
            return new DataOutputStream(new FileOutputStream(new File(dir, fileName)));
        } catch (IOException e) {
            return null;
        }
    }

    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        if (out == null) return;
        try {
            for (int i = 0; i < length; i++) {
                out.writeByte(data[i] & 0xff);
                out.writeByte((data[i] >> 8) & 0xff);
            }
        } catch (IOException ignored) {
        }
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    public static void makePCMFileToWAVFile(String path, String fileName) {
        File pcm = new File(path, fileName);
        File wav = new File(path, fileName.replace(".pcm", ".wav"));
        try (FileInputStream in = new FileInputStream(pcm); RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            long dataLen = pcm.length();
            out.setLength(0);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes((int) (36 + dataLen)));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(16000));
            out.writeInt(Integer.reverseBytes(32000));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) dataLen));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        } catch (IOException ignored) {
        }
    }
}
