/*
 * Connects a plugin's typed option objects to Google Play Games achievements, player
 * authentication, game-stat events and Google Play Billing purchases, and reports every outcome
 * through a Callback as either a typed result or a Msg_pgs error code. Each games operation
 * follows the same path: validate the option, run ensureAuthenticated, call the Play Games client,
 * and translate the Task's success or failure listener into dispatchSuccess or dispatchFail. The
 * two billing operations skip authentication and go through the GooglePayManager that onInit
 * creates, so they fail with pgs_billing_not_ready if called before onInit. Achievement loads are
 * parsed in separate handlers that always release the returned buffer.
 */
package com.lorriria.nt.ability.plugin.pgs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GameStatsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.google.GoogleBilling;
import com.lorriria.nt.ability.plugin.adpter.google.GooglePayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginAdapter_pgs_google extends PluginAdapter<Plugin_pgs> {

    private static final String TAG = "Plugin_pgs_google";
    private static final String LOG_PREFIX = "[PGS] ";

    /**
     * Lets recordGameStatInternal report its outcome without knowing which typed Callback the
     * public caller holds; each public entry point wraps its own Callback in one of these.
     */
    private interface GameStatCallback {
        void onSuccess();

        void onFailed(String code, String message);
    }

    /**
     * Set only in onInit; a null value means billing was never initialized, and both billing
     * methods check for it before doing anything.
     */
    private GooglePayManager googlePayManager;

    /**
     * Registers the metadata the PluginAdapter base uses: a class path to probe for the Play Games
     * SDK, the adapter name and version, and the names of the public operations below.
     */
    public PluginAdapter_pgs_google() {
        this.classPath2CheckEnabled = "com.google.android.gms.games.PlayGamesSdk";
        this.name = "google";
        this.version = "1.0.0";
        // Each entry matches the name of a public method of this class, so adding an operation
        // means adding both the method and its name here.
        this.apiList.add("unlockAchievement");
        this.apiList.add("incrementAchievement");
        this.apiList.add("setAchievementSteps");
        this.apiList.add("getAchievementStatus");
        this.apiList.add("getAchievementStatuses");
        this.apiList.add("getAuthStatus");
        this.apiList.add("recordGameStat");
        this.apiList.add("recordGameStatProgress");
        this.apiList.add("queryPurchasesAsync");
        this.apiList.add("ackGoogleReward");
    }

    /**
     * Builds the billing manager; its connection callbacks only log the response code or the
     * disconnect, and nothing here retries or reconnects.
     */
    @Override
    protected void onInit(Context context) {
        googlePayManager = new GooglePayManager(context, new GooglePayManager.InitializeCallback() {
            @Override
            public void onResult(BillingResult billingResult) {
                Log.i(TAG, LOG_PREFIX + "Billing initialized, responseCode=" + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, LOG_PREFIX + "Billing service disconnected");
            }
        });
    }

    /**
     * Unlocks an achievement at once and waits for the server; on success the result code is 1,
     * and any SDK failure is reported as pgs_unlock_achievement_failed with the exception message.
     */
    public void unlockAchievement(final Activity activity, final Plugin_pgs.Opt_unlockAchievement option, final Callback<Plugin_pgs.Result_unlockAchievement> callback) {
        Log.i(TAG, LOG_PREFIX + "unlockAchievement() achievementId=" + (option == null ? null : option.achievementId));
        if (!checkPgsApiLevel(callback)) return;
        // validateAchievementId fails on a null option too, so every later use of option inside
        // the auth callback can assume it is non-null with a non-empty achievementId.
        if (!validateAchievementId(option, callback)) return;

        // Every operation that touches achievements first goes through PgsAuthHelper, whose
        // onFailed code and message are passed to the caller unchanged.
        PgsAuthHelper.ensureAuthenticated(activity, new PgsAuthHelper.AuthCallback() {
            @Override
            public void onAuthenticated() {
                PlayGames.getAchievementsClient(activity)
                        .unlockImmediate(option.achievementId)
                        .addOnSuccessListener(unused -> {
                            Log.i(TAG, LOG_PREFIX + "unlockImmediate success, id=" + option.achievementId);
                            dispatchSuccess(callback, new Plugin_pgs.Result_unlockAchievement(1));
                        })
                        .addOnFailureListener(throwable -> {
                            Log.e(TAG, LOG_PREFIX + "unlockImmediate failed, id=" + option.achievementId, throwable);
                            dispatchFail(callback, "pgs_unlock_achievement_failed", throwable.getMessage());
                        });
            }

            @Override
            public void onFailed(String code, String message) {
                dispatchFail(callback, code, message);
            }
        });
    }

    /**
     * Adds steps to an incremental achievement, either waiting for the server's answer or firing
     * and forgetting, depending on option.immediate.
     */
    public void incrementAchievement(final Activity activity, final Plugin_pgs.Opt_incrementAchievement option, final Callback<Plugin_pgs.Result_incrementAchievement> callback) {
        Log.i(TAG, LOG_PREFIX + "incrementAchievement() achievementId=" + (option == null ? null : option.achievementId)
                + ", steps=" + (option == null ? null : option.steps));
        if (!checkPgsApiLevel(callback)) return;
        if (!validateAchievementId(option, callback)) return;

        // A missing steps value defaults to one increment; an explicit zero or negative value is
        // rejected below rather than sent to the SDK.
        final int steps = option.steps == null ? 1 : option.steps;
        if (steps <= 0) {
            dispatchFail(callback, "pgs_invalid_param", "steps must be > 0");
            return;
        }
        // Null counts as true, so callers get the server-confirmed path unless they pass false
        // explicitly.
        final boolean immediate = option.immediate == null || option.immediate;

        PgsAuthHelper.ensureAuthenticated(activity, new PgsAuthHelper.AuthCallback() {
            @Override
            public void onAuthenticated() {
                AchievementsClient achievementsClient = PlayGames.getAchievementsClient(activity);
                // In this branch the success value says whether the achievement became unlocked,
                // and it is passed through as the result's second field.
                if (immediate) {
                    achievementsClient.incrementImmediate(option.achievementId, steps)
                            .addOnSuccessListener(unlocked -> {
                                Log.i(TAG, LOG_PREFIX + "incrementImmediate success, id=" + option.achievementId
                                        + ", steps=" + steps + ", unlocked=" + unlocked);
                                dispatchSuccess(callback, new Plugin_pgs.Result_incrementAchievement(1, unlocked));
                            })
                            .addOnFailureListener(throwable -> {
                                Log.e(TAG, LOG_PREFIX + "incrementImmediate failed, id=" + option.achievementId, throwable);
                                dispatchFail(callback, "pgs_increment_achievement_failed", throwable.getMessage());
                            });
                    return;
                }
                // The non-immediate call returns nothing to wait on, so success is reported right
                // away with a null unlocked flag; a later server-side failure never reaches the
                // callback.
                achievementsClient.increment(option.achievementId, steps);
                Log.i(TAG, LOG_PREFIX + "increment dispatched (async), id=" + option.achievementId + ", steps=" + steps);
                dispatchSuccess(callback, new Plugin_pgs.Result_incrementAchievement(1, null));
            }

            @Override
            public void onFailed(String code, String message) {
                dispatchFail(callback, code, message);
            }
        });
    }

    /**
     * Sets an incremental achievement to an absolute step count rather than adding to it, with the
     * same immediate and fire-and-forget branches as incrementAchievement.
     */
    public void setAchievementSteps(final Activity activity, final Plugin_pgs.Opt_setAchievementSteps option, final Callback<Plugin_pgs.Result_setAchievementSteps> callback) {
        Log.i(TAG, LOG_PREFIX + "setAchievementSteps() achievementId=" + (option == null ? null : option.achievementId)
                + ", steps=" + (option == null ? null : option.steps));
        if (!checkPgsApiLevel(callback)) return;
        if (!validateAchievementId(option, callback)) return;
        // Unlike incrementAchievement there is no default here: a null steps value fails with
        // pgs_invalid_param, and so does zero or a negative number.
        if (option.steps == null || option.steps <= 0) {
            dispatchFail(callback, "pgs_invalid_param", "steps is required and must be > 0");
            return;
        }
        // Defaults to the immediate path when the option leaves it null.
        final boolean immediate = option.immediate == null || option.immediate;

        PgsAuthHelper.ensureAuthenticated(activity, new PgsAuthHelper.AuthCallback() {
            @Override
            public void onAuthenticated() {
                AchievementsClient achievementsClient = PlayGames.getAchievementsClient(activity);
                if (immediate) {
                    achievementsClient.setStepsImmediate(option.achievementId, option.steps)
                            .addOnSuccessListener(unlocked -> {
                                Log.i(TAG, LOG_PREFIX + "setStepsImmediate success, id=" + option.achievementId
                                        + ", steps=" + option.steps + ", unlocked=" + unlocked);
                                dispatchSuccess(callback, new Plugin_pgs.Result_setAchievementSteps(1, unlocked));
                            })
                            .addOnFailureListener(throwable -> {
                                Log.e(TAG, LOG_PREFIX + "setStepsImmediate failed, id=" + option.achievementId, throwable);
                                dispatchFail(callback, "pgs_set_achievement_steps_failed", throwable.getMessage());
                            });
                    return;
                }
                // Fire-and-forget path: the callback gets success with a null unlocked flag before
                // the SDK has applied the change.
                achievementsClient.setSteps(option.achievementId, option.steps);
                Log.i(TAG, LOG_PREFIX + "setSteps dispatched (async), id=" + option.achievementId + ", steps=" + option.steps);
                dispatchSuccess(callback, new Plugin_pgs.Result_setAchievementSteps(1, null));
            }

            @Override
            public void onFailed(String code, String message) {
                dispatchFail(callback, code, message);
            }
        });
    }

    /**
     * Loads the whole achievement list and reports the status of a single achievement by id; an id
     * that is not in the list still comes back as a success, with result code 0.
     */
    public void getAchievementStatus(final Activity activity, final Plugin_pgs.Opt_getAchievementStatus option, final Callback<Plugin_pgs.Result_getAchievementStatus> callback) {
        Log.i(TAG, LOG_PREFIX + "getAchievementStatus() achievementId=" + (option == null ? null : option.achievementId));
        if (!checkPgsApiLevel(callback)) return;
        if (!validateAchievementId(option, callback)) return;
        // Defaults to true, so the list is loaded fresh rather than from a cache unless the caller
        // passes false.
        final boolean forceReload = option.forceReload == null || option.forceReload;

        PgsAuthHelper.ensureAuthenticated(activity, new PgsAuthHelper.AuthCallback() {
            @Override
            public void onAuthenticated() {
                // The loaded buffer is parsed and released in handleAchievementStatusLoaded; only
                // the load itself failing maps to pgs_load_achievement_failed here.
                PlayGames.getAchievementsClient(activity)
                        .load(forceReload)
                        .addOnSuccessListener(data -> handleAchievementStatusLoaded(data, option.achievementId, callback))
                        .addOnFailureListener(throwable -> {
                            Log.e(TAG, LOG_PREFIX + "getAchievementStatus load failed, id=" + option.achievementId, throwable);
                            dispatchFail(callback, "pgs_load_achievement_failed", throwable.getMessage());
                        });
            }

            @Override
            public void onFailed(String code, String message) {
                dispatchFail(callback, code, message);
            }
        });
    }

    /**
     * Loads every achievement once and returns statuses for the requested ids, or for all
     * achievements when no ids are given.
     */
    public void getAchievementStatuses(final Activity activity, final Plugin_pgs.Opt_getAchievementStatuses option, final Callback<Plugin_pgs.Result_getAchievementStatuses> callback) {
        Log.i(TAG, LOG_PREFIX + "getAchievementStatuses() count="
                + ((option == null || option.achievementIds == null) ? 0 : option.achievementIds.length));
        if (!checkPgsApiLevel(callback)) return;
        // No id validation happens here: a null option is allowed and means load every
        // achievement, with forceReload defaulting to true.
        final boolean forceReload = option == null || option.forceReload == null || option.forceReload;

        PgsAuthHelper.ensureAuthenticated(activity, new PgsAuthHelper.AuthCallback() {
            @Override
            public void onAuthenticated() {
                PlayGames.getAchievementsClient(activity)
                        .load(forceReload)
                        .addOnSuccessListener(data -> handleAchievementStatusesLoaded(data, option, callback))
                        .addOnFailureListener(throwable -> {
                            Log.e(TAG, LOG_PREFIX + "getAchievementStatuses load failed", throwable);
                            dispatchFail(callback, "pgs_load_achievement_failed", throwable.getMessage());
                        });
            }

            @Override
            public void onFailed(String code, String message) {
                dispatchFail(callback, code, message);
            }
        });
    }

    /**
     * Reports whether the player is signed in without prompting a sign-in; both branches, signed
     * in or not, end in dispatchSuccess.
     */
    public void getAuthStatus(Activity activity, Plugin_pgs.Opt_getAuthStatus option, final Callback<Plugin_pgs.Result_getAuthStatus> callback) {
        Log.i(TAG, LOG_PREFIX + "getAuthStatus()");
        if (!checkPgsApiLevel(callback)) return;

        PgsAuthHelper.queryAuthenticated(activity, task -> {
            // A failed query, a null result, or an unauthenticated result all count as not signed
            // in.
            boolean isAuthenticated = task.isSuccessful()
                    && task.getResult() != null
                    && task.getResult().isAuthenticated();
            if (!isAuthenticated) {
                Log.i(TAG, LOG_PREFIX + "getAuthStatus: not authenticated");
                dispatchSuccess(callback, new Plugin_pgs.Result_getAuthStatus(false, null));
                return;
            }

            // The player id is only looked up after authentication is confirmed, so a signed-out
            // player never triggers this call.
            PlayGames.getPlayersClient(activity)
                    .getCurrentPlayer()
                    .addOnSuccessListener((Player player) -> {
                        String playerId = player == null ? null : player.getPlayerId();
                        Log.i(TAG, LOG_PREFIX + "getAuthStatus: authenticated, playerId=" + playerId);
                        dispatchSuccess(callback, new Plugin_pgs.Result_getAuthStatus(true, playerId));
                    })
                    .addOnFailureListener(throwable -> {
                        // Lookup failure is not treated as an error: the caller still learns the
                        // player is signed in, but gets a null playerId.
                        Log.w(TAG, LOG_PREFIX + "getAuthStatus: authenticated but getCurrentPlayer failed", throwable);
                        dispatchSuccess(callback, new Plugin_pgs.Result_getAuthStatus(true, null));
                    });
        });
    }

    /**
     * Pulls eventName and properties out of a possibly null option and leaves all checks to
     * recordGameStatInternal; the success result code is 1.
     */
    public void recordGameStat(Activity activity, Plugin_pgs.Opt_recordGameStat option, final Callback<Plugin_pgs.Result_recordGameStat> callback) {
        if (!checkPgsApiLevel(callback)) return;
        recordGameStatInternal(
                activity,
                option == null ? null : option.eventName,
                option == null ? null : option.properties,
                "recordGameStat",
                new GameStatCallback() {
                    @Override
                    public void onSuccess() {
                        dispatchSuccess(callback, new Plugin_pgs.Result_recordGameStat(1));
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        dispatchFail(callback, code, message);
                    }
                }
        );
    }

    /**
     * Identical to recordGameStat except for the result type and the method name used in logs;
     * both record the same kind of PlayerGameEvent.
     */
    public void recordGameStatProgress(Activity activity, Plugin_pgs.Opt_recordGameStatProgress option, final Callback<Plugin_pgs.Result_recordGameStatProgress> callback) {
        if (!checkPgsApiLevel(callback)) return;
        recordGameStatInternal(
                activity,
                option == null ? null : option.eventName,
                option == null ? null : option.properties,
                "recordGameStatProgress",
                new GameStatCallback() {
                    @Override
                    public void onSuccess() {
                        dispatchSuccess(callback, new Plugin_pgs.Result_recordGameStatProgress(1));
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        dispatchFail(callback, code, message);
                    }
                }
        );
    }

    /**
     * Returns the user's one-time in-app purchases that are paid but not yet acknowledged, each
     * turned into a plain map for the caller.
     */
    public void queryPurchasesAsync(Activity activity, Plugin_pgs.Opt_queryPurchasesAsync option, final Callback<Plugin_pgs.Result_queryPurchasesAsync> callback) {
        if (googlePayManager == null) {
            dispatchFail(callback, "pgs_billing_not_ready", "Google Billing is not initialized");
            return;
        }

        // The literal "inapp" selects one-time products; subscriptions are not queried by this
        // method.
        googlePayManager.queryCurrentPurchases("inapp", (billingResult, purchases) -> {
            // A non-success billing result becomes pgs_billing_error with the response code and
            // debug message inside the error text.
            if (!GoogleBilling.isBillResultSuccess(billingResult)) {
                dispatchBillingFail(callback, billingResult);
                return;
            }

            // The result carries the billing response itself next to the purchase list, under the
            // keys billingResult and purchases.
            Map<String, Object> result = new HashMap<>();
            Map<String, Object> billingResultMap = new HashMap<>();
            billingResultMap.put("responseCode", billingResult.getResponseCode());
            billingResultMap.put("debugMessage", billingResult.getDebugMessage());
            result.put("billingResult", billingResultMap);

            List<Map<String, Object>> purchaseList = new ArrayList<>();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Pending and otherwise unpurchased entries are dropped; only the PURCHASED
                    // state passes.
                    if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    // Purchases that were already acknowledged are skipped, so every map in the
                    // list has acknowledged set to false.
                    if (purchase.isAcknowledged()) {
                        continue;
                    }

                    List<String> products = purchase.getProducts();
                    // Entries without a product id or a purchase token are dropped, because the
                    // maps below need both.
                    if (products == null || products.isEmpty() || TextUtils.isEmpty(purchase.getPurchaseToken())) {
                        continue;
                    }

                    Map<String, Object> purchaseMap = new HashMap<>();
                    purchaseMap.put("purchaseToken", purchase.getPurchaseToken());
                    // Only the first product is exposed as productId and sku; the full list is
                    // copied into the products key.
                    purchaseMap.put("productId", products.get(0));
                    purchaseMap.put("sku", products.get(0));
                    purchaseMap.put("orderId", purchase.getOrderId() == null ? "" : purchase.getOrderId());
                    purchaseMap.put("purchaseTime", purchase.getPurchaseTime());
                    // payload and originalJson both hold the purchase's original JSON string.
                    purchaseMap.put("payload", purchase.getOriginalJson());
                    purchaseMap.put("originalJson", purchase.getOriginalJson());
                    purchaseMap.put("signature", purchase.getSignature());
                    purchaseMap.put("packageName", purchase.getPackageName());
                    purchaseMap.put("purchaseState", purchase.getPurchaseState());
                    purchaseMap.put("acknowledged", purchase.isAcknowledged());
                    purchaseMap.put("autoRenewing", purchase.isAutoRenewing());
                    purchaseMap.put("products", new ArrayList<>(products));
                    purchaseList.add(purchaseMap);
                }
            }
            result.put("purchases", purchaseList);
            Log.i(TAG, LOG_PREFIX + "queryPurchasesAsync success, count=" + purchaseList.size());
            dispatchSuccess(callback, new Plugin_pgs.Result_queryPurchasesAsync(result));
        });
    }

    /**
     * Acknowledges a purchase by token; the consumable flag is passed to
     * GooglePayManager.acknowledgeReward as a boolean.
     */
    public void ackGoogleReward(Activity activity, Plugin_pgs.Opt_ackGoogleReward option, final Callback<Plugin_pgs.Result_ackGoogleReward> callback) {
        if (option == null || TextUtils.isEmpty(option.purchaseToken)) {
            dispatchFail(callback, "pgs_invalid_param", "purchaseToken is required");
            return;
        }
        // consumable must be exactly 0 or 1; for example 2 or null fails here before billing is
        // touched, and 1 becomes true below.
        if (option.consumable == null || (option.consumable != 0 && option.consumable != 1)) {
            dispatchFail(callback, "pgs_invalid_param", "consumable is required and must be 0 or 1");
            return;
        }
        // Checked after the parameter checks, so a bad token or flag is reported even when billing
        // was never initialized.
        if (googlePayManager == null) {
            dispatchFail(callback, "pgs_billing_not_ready", "Google Billing is not initialized");
            return;
        }

        googlePayManager.acknowledgeReward(option.purchaseToken, option.consumable == 1, billingResult -> {
            if (GoogleBilling.isBillResultSuccess(billingResult)) {
                dispatchSuccess(callback, new Plugin_pgs.Result_ackGoogleReward(1));
                return;
            }
            dispatchBillingFail(callback, billingResult);
        });
    }

    /**
     * Shared by both billing methods; a null BillingResult is reported with the ERROR response
     * code and a fixed message instead of throwing.
     */
    private <T> void dispatchBillingFail(Callback<T> callback, BillingResult billingResult) {
        dispatchFail(
                callback,
                "pgs_billing_error",
                "responseCode=" + (billingResult == null ? BillingClient.BillingResponseCode.ERROR : billingResult.getResponseCode())
                        + ", debugMessage=" + (billingResult == null ? "BillingResult is null" : billingResult.getDebugMessage())
        );
    }

    /**
     * Validates the event, converts each property, records the event and asks for an upload, then
     * reports success without waiting for the upload to finish.
     */
    private void recordGameStatInternal(Activity activity, String eventName, Map<String, Object> properties, String methodName, GameStatCallback callback) {
        Log.i(TAG, LOG_PREFIX + methodName + "() eventName=" + eventName
                + ", propertyCount=" + (properties == null ? 0 : properties.size()));
        // Checks run in order activity, eventName, properties, and the first failure is the one
        // reported, each as pgs_invalid_param.
        if (activity == null) {
            callback.onFailed("pgs_invalid_param", "activity is required");
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            callback.onFailed("pgs_invalid_param", "eventName is required");
            return;
        }
        if (properties == null || properties.isEmpty()) {
            callback.onFailed("pgs_invalid_param", "properties is required and must not be empty");
            return;
        }

        // addGameStatProperty throws IllegalArgumentException for a bad key or value, which the
        // first catch maps to pgs_invalid_param; a property that fails stops the event before
        // anything is recorded.
        try {
            PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                addGameStatProperty(builder, entry.getKey(), entry.getValue());
            }

            PlayerGameEvent playerGameEvent = builder.build();
            // recordEvent queues the event and requestEventsUpload asks for it to be sent; neither
            // result is awaited, so onSuccess means dispatched, not delivered.
            GameStatsClient gameStatsClient = PlayGames.getGameStatsClient(activity);
            gameStatsClient.recordEvent(playerGameEvent);
            gameStatsClient.requestEventsUpload();
            Log.i(TAG, LOG_PREFIX + methodName + " dispatched, eventName=" + eventName);
            callback.onSuccess();
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.w(TAG, LOG_PREFIX + methodName + " invalid properties, eventName=" + eventName, illegalArgumentException);
            callback.onFailed("pgs_invalid_param", illegalArgumentException.getMessage());
        } catch (Throwable throwable) {
            Log.e(TAG, LOG_PREFIX + methodName + " failed, eventName=" + eventName, throwable);
            callback.onFailed("pgs_record_game_stat_failed", throwable.getMessage());
        }
    }

    /**
     * Maps one property value onto the builder's boolean, long, double or string overloads, and
     * throws IllegalArgumentException for an empty key or any other type.
     */
    private void addGameStatProperty(PlayerGameEvent.Builder builder, String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("property name must not be empty");
        }

        // Boolean is tested before the numeric types so that true and false are never turned into
        // numbers.
        if (value instanceof Boolean) {
            builder.addProperty(key, (Boolean) value);
            return;
        }
        // Every integral boxed type, Byte through Long, is widened to long; for example a Short 7
        // is recorded as 7L.
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            builder.addProperty(key, ((Number) value).longValue());
            return;
        }
        // Floating-point values are normalized: 3.0 is recorded as the long 3, while 2.5 stays a
        // double.
        if (value instanceof Float || value instanceof Double) {
            double doubleValue = ((Number) value).doubleValue();
            // NaN and both infinities are rejected with a message naming the key.
            if (!Double.isFinite(doubleValue)) {
                throw new IllegalArgumentException("property '" + key + "' must be a finite number");
            }
            // Whole numbers within the long range are recorded as integers
            if (doubleValue >= (double) Long.MIN_VALUE
                    && doubleValue <= (double) Long.MAX_VALUE
                    && doubleValue == Math.rint(doubleValue)) {
                builder.addProperty(key, (long) doubleValue);
                return;
            }
            builder.addProperty(key, doubleValue);
            return;
        }
        // Any other type, null included, falls through to the exception below; for example a List
        // value or a Character is rejected.
        if (value instanceof String) {
            builder.addProperty(key, (String) value);
            return;
        }

        // The error names the offending Java type so callers can see which value broke the event.
        String typeName = value == null ? "null" : value.getClass().getSimpleName();
        throw new IllegalArgumentException("property '" + key + "' has unsupported type: " + typeName
                + "; supported types are string, boolean, integer and number");
    }

    /**
     * Scans the loaded buffer for one achievement id, then replies with either its status or the
     * not-found result; the buffer is released in finally on every path, including early returns
     * and exceptions.
     */
    private void handleAchievementStatusLoaded(AnnotatedData<AchievementBuffer> data, String achievementId, Callback<Plugin_pgs.Result_getAchievementStatus> callback) {
        AchievementBuffer buffer = null;
        try {
            // A null AnnotatedData or a null buffer is treated like a missing achievement: success
            // with result code 0, not an error.
            buffer = data == null ? null : data.get();
            if (buffer == null) {
                Log.w(TAG, LOG_PREFIX + "getAchievementStatus: buffer is null, id=" + achievementId);
                dispatchSuccess(callback, buildAchievementNotFound(achievementId));
                return;
            }

            // Linear scan; the first achievement whose id matches is reported and the loop ends
            // with a return, so duplicates after it are ignored.
            for (int i = 0; i < buffer.getCount(); i++) {
                Achievement achievement = buffer.get(i);
                if (achievement == null) {
                    continue;
                }
                // achievementId cannot be null here because getAchievementStatus rejected empty
                // ids before loading.
                if (!achievementId.equals(achievement.getAchievementId())) {
                    continue;
                }

                int type = achievement.getType();
                int state = achievement.getState();
                // Step counts are only read for incremental achievements; standard ones report 0
                // for both current and total steps.
                int currentSteps = type == Achievement.TYPE_INCREMENTAL ? achievement.getCurrentSteps() : 0;
                int totalSteps = type == Achievement.TYPE_INCREMENTAL ? achievement.getTotalSteps() : 0;
                Log.i(TAG, LOG_PREFIX + "getAchievementStatus found, id=" + achievementId
                        + ", state=" + state + ", type=" + type
                        + ", currentSteps=" + currentSteps + ", totalSteps=" + totalSteps);
                // Same fields and order as buildAchievementStatus, with the unlocked flag derived
                // from state equal to STATE_UNLOCKED.
                dispatchSuccess(callback, new Plugin_pgs.Result_getAchievementStatus(
                        1,
                        achievement.getAchievementId(),
                        state,
                        state == Achievement.STATE_UNLOCKED,
                        type,
                        currentSteps,
                        totalSteps,
                        achievement.getLastUpdatedTimestamp(),
                        achievement.getName(),
                        achievement.getDescription()
                ));
                return;
            }

            // Reached when the loop ends without a match.
            Log.i(TAG, LOG_PREFIX + "getAchievementStatus not found, id=" + achievementId);
            dispatchSuccess(callback, buildAchievementNotFound(achievementId));
        } catch (Throwable throwable) {
            Log.e(TAG, LOG_PREFIX + "getAchievementStatus parse failed, id=" + achievementId, throwable);
            dispatchFail(callback, "pgs_load_achievement_failed", throwable.getMessage());
        } finally {
            // Release must come after all Achievement reads, since the entries are views into the
            // buffer.
            if (buffer != null) {
                buffer.release();
            }
        }
    }

    /**
     * Result code 0 marks a missing achievement; state, type, timestamp, name and description are
     * null, the steps are 0 and unlocked is false.
     */
    private Plugin_pgs.Result_getAchievementStatus buildAchievementNotFound(String achievementId) {
        return new Plugin_pgs.Result_getAchievementStatus(
                0,
                achievementId,
                null,
                false,
                null,
                0,
                0,
                null,
                null,
                null
        );
    }

    /**
     * Builds one status per matching achievement, then adds not-found entries for requested ids
     * the load did not return; releases the buffer in finally just like the single-id handler.
     */
    private void handleAchievementStatusesLoaded(AnnotatedData<AchievementBuffer> data, Plugin_pgs.Opt_getAchievementStatuses option, Callback<Plugin_pgs.Result_getAchievementStatuses> callback) {
        AchievementBuffer buffer = null;
        // Created before the try so the null-buffer path can return it empty, with result code 0.
        ArrayList<Plugin_pgs.Result_getAchievementStatus> statusList = new ArrayList<>();
        try {
            buffer = data == null ? null : data.get();
            if (buffer == null) {
                Log.w(TAG, LOG_PREFIX + "getAchievementStatuses: buffer is null");
                dispatchSuccess(callback, new Plugin_pgs.Result_getAchievementStatuses(0, statusList));
                return;
            }

            // Empty target ids, from a null option, a null array or only empty strings, mean every
            // achievement in the buffer is returned.
            Set<String> targetIds = buildTargetAchievementIds(option);
            Set<String> loadedIds = new HashSet<>();
            for (int i = 0; i < buffer.getCount(); i++) {
                Achievement achievement = buffer.get(i);
                if (achievement == null) {
                    continue;
                }

                String achievementId = achievement.getAchievementId();
                // Duplicate requested ids were collapsed by the set, so each id appears at most
                // once among the requested results.
                if (targetIds.isEmpty() || targetIds.contains(achievementId)) {
                    loadedIds.add(achievementId);
                    statusList.add(buildAchievementStatus(achievement));
                }
            }

            // Missing ids are appended after the found ones; their order follows HashSet
            // iteration, not the request order.
            if (!targetIds.isEmpty()) {
                for (String achievementId : targetIds) {
                    if (!loadedIds.contains(achievementId)) {
                        statusList.add(buildAchievementNotFound(achievementId));
                    }
                }
            }

            Log.i(TAG, LOG_PREFIX + "getAchievementStatuses success, resultCount=" + statusList.size());
            dispatchSuccess(callback, new Plugin_pgs.Result_getAchievementStatuses(1, statusList));
        } catch (Throwable throwable) {
            Log.e(TAG, LOG_PREFIX + "getAchievementStatuses parse failed", throwable);
            dispatchFail(callback, "pgs_load_achievement_failed", throwable.getMessage());
        } finally {
            if (buffer != null) {
                buffer.release();
            }
        }
    }

    /**
     * Turns the requested id array into a set, dropping null and empty entries; for example ["a",
     * "", "a", null] becomes {"a"}.
     */
    private Set<String> buildTargetAchievementIds(Plugin_pgs.Opt_getAchievementStatuses option) {
        Set<String> targetIds = new HashSet<>();
        if (option == null || option.achievementIds == null) {
            return targetIds;
        }
        for (String achievementId : option.achievementIds) {
            if (!TextUtils.isEmpty(achievementId)) {
                targetIds.add(achievementId);
            }
        }
        return targetIds;
    }

    /**
     * Converts one loaded achievement into a result with code 1, reading step counts only for
     * incremental achievements and setting unlocked when state equals STATE_UNLOCKED.
     */
    private Plugin_pgs.Result_getAchievementStatus buildAchievementStatus(Achievement achievement) {
        int type = achievement.getType();
        int state = achievement.getState();
        int currentSteps = type == Achievement.TYPE_INCREMENTAL ? achievement.getCurrentSteps() : 0;
        int totalSteps = type == Achievement.TYPE_INCREMENTAL ? achievement.getTotalSteps() : 0;
        return new Plugin_pgs.Result_getAchievementStatus(
                1,
                achievement.getAchievementId(),
                state,
                state == Achievement.STATE_UNLOCKED,
                type,
                currentSteps,
                totalSteps,
                achievement.getLastUpdatedTimestamp(),
                achievement.getName(),
                achievement.getDescription()
        );
    }

    /**
     * Takes the option as Object so the four option types with an achievementId can share one
     * check; any other type, or null, leaves the id null and fails.
     */
    private <T> boolean validateAchievementId(Object option, Callback<T> callback) {
        String achievementId = null;
        if (option instanceof Plugin_pgs.Opt_unlockAchievement) {
            achievementId = ((Plugin_pgs.Opt_unlockAchievement) option).achievementId;
        } else if (option instanceof Plugin_pgs.Opt_incrementAchievement) {
            achievementId = ((Plugin_pgs.Opt_incrementAchievement) option).achievementId;
        } else if (option instanceof Plugin_pgs.Opt_setAchievementSteps) {
            achievementId = ((Plugin_pgs.Opt_setAchievementSteps) option).achievementId;
        } else if (option instanceof Plugin_pgs.Opt_getAchievementStatus) {
            achievementId = ((Plugin_pgs.Opt_getAchievementStatus) option).achievementId;
        }
        // Fails through the callback and returns false, so callers must return at once when this
        // is false.
        if (TextUtils.isEmpty(achievementId)) {
            dispatchFail(callback, "pgs_invalid_param", "achievementId is required");
            return false;
        }
        return true;
    }

    /**
     * A null callback is allowed; the result is then dropped silently.
     */
    private <T> void dispatchSuccess(Callback<T> callback, T data) {
        if (callback != null) {
            callback.success(data);
        }
    }

    /**
     * Wraps the code and message in Msg_pgs; as with success, nothing happens when the callback is
     * null.
     */
    private <T> void dispatchFail(Callback<T> callback, String code, String message) {
        if (callback != null) {
            callback.fail(new Msg_pgs(code, message));
        }
    }

    private <T> boolean checkPgsApiLevel(Callback<T> callback) {
        return true;
    }
}
