/*
 * Gson target for the recogniser's JSON answer. @SerializedName maps the capitalised keys onto
 * private fields, which Gson fills by reflection, so these beans have getters only.
 */
package com.lorriria.nt.ability.plugin.one_sentence.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The recogniser's answer, {"Response": {"Result": text, "Error": {"Code", "Message"}, ...}}:
 * Result on success, Error otherwise.
 */
public class ResponseBean {
    @SerializedName("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * A key missing from the answer leaves its getter returning null, so a null getError marks an
     * answer without an Error.
     */
    public static class Response {
        @SerializedName("Result")
        private String result;
        @SerializedName("Error")
        private Error error;
        @SerializedName("RequestId")
        private String requestId;

        public String getResult() {
            return result;
        }

        public Error getError() {
            return error;
        }

        public String getRequestId() {
            return requestId;
        }

        public static class Error {
            @SerializedName("Code")
            private String code;
            @SerializedName("Message")
            private String message;

            public String getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
