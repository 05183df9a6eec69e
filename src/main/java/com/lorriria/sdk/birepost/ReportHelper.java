package com.lorriria.sdk.birepost;

/** Outcome of one BI report. */
public class ReportHelper {

    public interface BiInterface {
        void success();

        void fail();

        /** The report was not sent: no session id (session0) exists yet. */
        void UUidTimeOut();
    }
}
