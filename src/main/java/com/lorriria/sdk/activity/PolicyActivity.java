package com.lorriria.sdk.activity;

/** The old SDK's agreement screen contract: what the policy page (ModoReactPolicyActivity) reports. */
public class PolicyActivity {

    public interface PolicyCallBack {
        void comfirm(boolean agree);

        void look(boolean look);

        void cancel(boolean agree);
    }
}
