/*
 * Routes every launch to the right next screen. onCreate makes the window full-screen and keeps
 * the screen on, hides the system bars through ImmersionBar, then calls logic(); onNewIntent calls
 * logic() again. A launch whose intent has a non-empty toPageType extra takes the push path: it
 * either saves the push fields for the login screen or starts MainActivity. Any other launch
 * checks the stored NO_FIRST flag. toMain() forwards every extra to MainActivity, adds the
 * showSplashVideo flag and closes this screen.
 */
package com.zaltebex.xtlq.gf.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dueeeke.videoplayer.player.VideoView;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.sdk.activity.AppManager;
import com.lorriria.sdk.activity.ModoReactLoginActivity;
import com.lorriria.sdk.activity.ScoreActivity;
import com.safedk.android.utils.Logger;

/*启动页*/
public class WelcomeActivity extends Activity  {

    /**
     * Preference key read in logic(). The branches that go straight to MainActivity write false
     * back. For example, a stored true sends this launch to main and stores false, so the next
     * plain launch goes through initVideoBackground.
     */
    public final static String NO_FIRST = "no_first";

    private Boolean isNoFirst;

    /**
     * Assigned only in initVideo, so it stays null otherwise; the lifecycle callbacks check it for
     * null before use.
     */
    private ModoVideoView mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On notched screens the bars are hidden and also colored white, with navigation-bar
        // handling turned on. Other screens only hide the bars.
        if (ImmersionBar.hasNotchScreen(this)) {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).statusBarColor(R.color.modo_white)
                    .navigationBarEnable(true).navigationBarColor(R.color.modo_white).navigationBarWithKitkatEnable(true)
                    .navigationBarWithEMUI3Enable(true).init();
        }else {
            ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        }

        logic();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logic();
    }

    /**
     * The push path is chosen by isFromPush(). It then splits on whether AppManager reports a
     * current activity.
     */
    private void logic() {
        if(isFromPush()){
            if (AppManager.currentActivity() != null) {
               try {
                   // getClass equality means only that exact class matches, not a subclass. A
                   // target of "store" opens rating via rateNow instead of being saved. Any other
                   // target is saved under toPageType. url and taskId are saved only when the
                   // target is non-empty.
                   if(AppManager.currentActivity().getClass() == ModoReactLoginActivity.class) {
                       String target = getIntent().getStringExtra("toPageType");
                       String url = getIntent().getStringExtra("url");
                       String taskId = getIntent().getStringExtra("taskId");
                       if(target != null && !TextUtils.isEmpty(target)) {
                           if (target.equals("store")) {
                               ScoreActivity.rateNow(this);
                           } else {
                               SPUtil.getInstance(this).putString("toPageType", target);
                           }
                           if(url != null && !TextUtils.isEmpty(url)) {
                               SPUtil.getInstance(this).putString("url", url);
                           }
                           if(taskId != null && !TextUtils.isEmpty(taskId)) {
                               SPUtil.getInstance(this).putString("taskId", taskId);
                           }
                       }
                        finish();
                   }
               }catch (Exception e) {
                   e.printStackTrace();
               }finally {
                   // finally closes this screen on every outcome: when the current activity is
                   // some other class, after saving, or after an exception.
                   finish();
               }
            } else {
                // No current activity, so MainActivity is started directly with the push extras
                // carried along, without the splash video.
                toMain(false);
                SPUtil.getInstance(this).putBoolean(NO_FIRST, false);
            }
        }else{
            // false leads to initVideoBackground; true goes straight to main and clears the flag.
            isNoFirst = SPUtil.getInstance(this).getBoolean(NO_FIRST);
            if (!isNoFirst) {
                initVideoBackground();
            } else {
                toMain(false);
                SPUtil.getInstance(this).putBoolean(NO_FIRST, false);
            }
        }

    }

    /**
     * Counts as a push only when the toPageType extra is non-empty. A null intent or an empty
     * extra gives false.
     */
    private boolean isFromPush() {
        if(getIntent()!=null){
            return !TextUtils.isEmpty(getIntent().getStringExtra("toPageType"));
        }
        return false;
    }



    /**
     * The video is requested only on API 21 or later with available memory above 1024, as reported
     * by getAvailMemory. For example, 800 gives toMain(false).
     */
    private void initVideoBackground() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && DeviceUtil.getAvailMemory(this) > 1024) {
                toMain(true);
            } else {
                toMain(false);
            }
    }


    /**
     * Extras are copied first and showSplashVideo is put after them, so it overrides any extra
     * with the same name. overridePendingTransition(0, 0) follows startActivity and finish to
     * suppress the transition animation.
     */
    private void toMain(boolean show) {
        Intent intent = new Intent(this, MainActivity.class);
        if(getIntent().getExtras()!=null){
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra("showSplashVideo",show);
        safedk_WelcomeActivity_startActivity(this, intent);
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Plays url center-cropped on white. Playback completion, the error state, or the volume-error
     * callback each call toMain(false).
     */
    private void initVideo(String url) {
        mPlayer = findViewById(R.id.player);
        mPlayer.setUrl(url);
        mPlayer.setPlayerBackgroundColor(getResources().getColor(R.color.white));
        mPlayer.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
        mPlayer.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED || playState == VideoView.STATE_ERROR) {
                    toMain(false);
                }
            }
        });
        mPlayer.setCallbackVolumeError(()-> toMain(false));
        mPlayer.start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(mPlayer!=null){
            mPlayer.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mPlayer!=null){
            mPlayer.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer!=null){
            // Releases the player with the activity. pause and resume above follow the same
            // lifecycle.
            mPlayer.release();
        }
    }

    // Logs the call and skips a null intent before starting the activity
    public static void safedk_WelcomeActivity_startActivity(WelcomeActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zaltebex/xtlq/gf/android/WelcomeActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
