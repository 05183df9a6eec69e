/*
 * Shared string keys and integer codes for the SDK: tracking and cache key names, login type tags,
 * message codes posted by the login screens, a response success code, name-authentication flags,
 * and the server base addresses. Everything here is a static constant except BASE_URL.
 */
package com.lorriria.sdk.contents;

import java.util.ArrayList;
import java.util.Arrays;

public class ModoContents {

    public static final String SHARE_CLICK = "share_click";
    public static final String CLICK_SAVEPICTURE ="click_savepicture";
    public static final String ACCOUNTCENTER_CLICK ="accountcenter_click";
    public static final String START_ENTRANCE ="start_entrance";
    public static final String NETWORK_REQUEST ="network_request";
    public static final String APP_START = "app_start";
    public static final String APP_PROGRESS_KEY = "app_start_progress";
    public static final String RUNNING_MEMORY = "running_memory";
    public static final String COMMON_REPORT = "commonReport";
    public static final String TYPE_CACHE = "TYPE_CACHE";
    public static final String LANGUAGE_CACHE = "LANGUAGE_CACHE";

    public static final String ANONYMOUS_USER = "anonymous_user";

    /**
     * The login fragment stamps LOGIN_TYPE_MODO onto the user record after an account and password
     * login succeeds.
     */
    public static final String LOGIN_TYPE_MODO = "modo";
    public static final String LOGIN_TYPE_GG = "gg";
    public static final String LOGIN_TYPE_FB = "fb";
    public static final String LOGIN_TYPE_WX = "wx";

    public static final String TYPE = "type";

    /**
     * Message codes start at 100001 and stay clear of the small EventBusContents values. The login
     * fragment posts LOGIN_SUCCESS and LOGIN_FAIL as Message.what on the default EventBus.
     */
    public static final int CLOSE_WINDOW = 100001;
    public static final int SHOW_MSG = 100002;
    public static final int LOGIN_SUCCESS = 100003;
    public static final int AUTH_SUCCESS = 100004;
    public static final int AUTH_FAIL = 100005;
    public static final int LOGIN_FAIL = 100006;
    /**
     * WX_LOGIN_FAILURE is 100010 and WX_LOGIN_SUCCESS is 100009, so the source order does not
     * follow the numbers.
     */
    public static final int WX_LOGIN_FAILURE = 100010;
    public static final int WX_LOGIN_SUCCESS = 100009;

    public static final int NET_SUCCESS_CODE = 200;

    public static final int NAME_AUTH_HAS = 1;
    public static final int NAME_AUTH_NONE = 0;

    public final static String TEXT_BASE_URL = "https://dev-one.tunnel.example/";
    public final static String TEXT_BASE_PACK_URL = "https://dev-two.tunnel.example/center-v0.0.2/www/index.php/";

    public final static String BASE_PACK_URL = "https://api.game.example/";
    public final static String BASE_PACK_URL_2 = "https://api.backup-game.example/";
    public final static String BASE_PACK_URL_3 = "https://api2.game.example/";
    public final static String BASE_PACK_URL_4 = "https://api3.game.example/";
    public final static String BASE_PACK_URL_5 = "https://api4.game.example/";
    public final static String BASE_PACK_URL_6 = "https://api5.game.example/";

    /**
     * Holds the six BASE_PACK_URL values in declaration order. The field is final, but the
     * ArrayList itself can change, so code can still add, remove or reorder entries at run time.
     */
    public static final ArrayList<String> BASE_PACK_URL_ARRAY = new ArrayList<>(Arrays.asList(BASE_PACK_URL,BASE_PACK_URL_2,BASE_PACK_URL_3,
            BASE_PACK_URL_4,BASE_PACK_URL_5,BASE_PACK_URL_6
            ));
    /**
     * BASE_URL is not final and is not in the list above, so it can be reassigned at run time.
     */
    public static String BASE_URL = "https://center.game.example/";

}
