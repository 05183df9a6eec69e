/*
 * Wraps libpag's PAGView as a React Native view with the same source loading and event flow as
 * MORNPAGImageView, but its actions can also seek. setSource frees the view's cache whenever the
 * source changes or is cleared. The load callback sets the composition only while its source is
 * still current, then replays the stored action. setAction accepts a progress suffix such as
 * "play:0.5" and calls stop where the image view calls pause.
 */
package com.lorriria.rn.module.pag;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import org.libpag.PAGFile;
import org.libpag.PAGView;

public class MORNPAGView extends PAGView {
  public static String TAG = "MORNPAGView";

  public String source;
  public String action;
  private boolean animationUpdateEventEnabled;

  public MORNPAGView(Context context) {
    super(context);

    this.setRepeatCount(0);
    this.initEvents();
  }

  protected void initEvents() {
    final MORNPAGView self = this;
    this.addListener(new PAGViewListener() {
      @Override
      public void onAnimationStart(PAGView view) {
        self.emitEvent2Js("onStart");
      }

      @Override
      public void onAnimationEnd(PAGView view) {
        self.emitEvent2Js("onEnd");
      }

      @Override
      public void onAnimationCancel(PAGView view) {
        self.emitEvent2Js("onCancel");
      }

      @Override
      public void onAnimationRepeat(PAGView view) {
        self.emitEvent2Js("onRepeat");
      }

      @Override
      public void onAnimationUpdate(PAGView view) {
        // Frame updates are forwarded only after the animationUpdateEventEnabled prop turns them
        // on.
        if (animationUpdateEventEnabled) {
          self.emitEvent2Js("onUpdate");
        }
      }
    });
  }

  public void setAnimationUpdateEventEnabled(boolean enabled) {
    this.animationUpdateEventEnabled = enabled;
  }

  protected void emitEvent2Js(String name) {
    WritableMap event = Arguments.createMap();
    event.putString("action", name);
    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(this.getId(), "topChange", event);
  }

  public void emitParseError(String source) {
    WritableMap event = Arguments.createMap();
    event.putString("action", "onParseError");
    event.putString("value", source);
    ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(this.getId(), "topChange", event);
  }

  /**
   * Picks a loader by the prefix of a lowercased copy, but loads with the original string. http(s)
   * is downloaded, "/" is a file path, and anything else is an asset name. Exceptions are printed
   * and reported to the callback as a null result.
   */
  protected void parseSource(final String source, final String finalDstSource, final Callback<PAGFile> callback) {
    try {
      Context context = getContext();
      String lowerDstSource = finalDstSource.toLowerCase();
      if (lowerDstSource.startsWith("http://") || lowerDstSource.startsWith("https://")) {
        URL url = new URL(finalDstSource);
        FileUtil.download(url, new FileUtil.DownloadOpt(), new Callback<ByteArrayOutputStream>() {
          @Override
          protected void onHandler(Msg err, ByteArrayOutputStream stream) {
            if (err != null) {
              Log.e(TAG, "MORNPAGView error: " + source + "[" + finalDstSource + "]");
              // A download error is passed on with fail, so the error is kept instead of being
              // turned into a null composition.
              callback.fail(err);
              return;
            }
            if (stream != null) {
              PAGFile pagFile = PAGFile.Load(stream.toByteArray());
              try {
                stream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
              callback.success(pagFile);
            } else {
              Log.e(TAG, "MORNPAGView get bytes from remote error: " + source + "[" + finalDstSource + "]");
              callback.success(null);
            }
          }
        });
      } else {
        if (lowerDstSource.startsWith("/")) {
          PAGFile pagFile = PAGFile.Load(finalDstSource);
          callback.success(pagFile);
        } else if (lowerDstSource.startsWith("asset:///")) {
          PAGFile pagFile = PAGFile.Load(context.getAssets(), finalDstSource.substring(9));
          callback.success(pagFile);
        } else {
          PAGFile pagFile = PAGFile.Load(context.getAssets(), finalDstSource);
          callback.success(pagFile);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      callback.success(null);
      // Forgets the failed source, so setting it again is not skipped as a repeat.
      if (finalDstSource.equals(this.source)) {
        this.source = null;
      }
    }
  }

  public void setSource(String source) {
    String finalDstSource = FileUtil.resolvePath(this.getContext(), source);
    if (finalDstSource != null && !finalDstSource.equals("")) {
      // A source equal to the current one is skipped, so a re-sent prop does not reload.
      if (finalDstSource.equals(this.source)) {
        return;
      }
      // Recorded first, so the callback below can tell when a newer source has replaced this one.
      this.source = finalDstSource;
      this.freeCache();
      final MORNPAGView self = this;
      this.parseSource(source, finalDstSource, new Callback<PAGFile>() {
        @Override
        protected void onHandler(Msg err, PAGFile pagFile) {
          // Drops results that arrive after the source was replaced or cleared.
          if (!finalDstSource.equals(self.source)) {
            return;
          }
          if (err != null) {
            Log.e(TAG, err.toString());
            self.clearAnimation();
            self.emitParseError(source);
          } else {
            self.setComposition(pagFile);
            if (pagFile == null) {
              self.emitParseError(source);
            } else {
              // Applies the action that was stored while loading; setAction returns early when
              // that action is null.
              self.setAction(self.action);
            }
          }
        }
      });
    } else {
      // clear
      this.source = null;
      this.freeCache();
    }
  }

  public void setAction(String action) {
    if (action == null) {
      return;
    }
    // Stored before the composition check, so it can be replayed once loading finishes.
    this.action = action;
    PAGFile pagFile = this.getComposition();
    if (pagFile == null) {
      return;
    }
    if (action.equals("play") || action.equals("resume")) {
      this.play();
    } else if (action.equals("stop") || action.equals("pause")) {
      this.stop();
    } else if (action.equals("start")) {
      // "start" rewinds to progress 0 before playing, while "play" continues from the current
      // progress.
      this.setProgress(0);
      this.play();
    } else if (action.startsWith("play:")) {
      // The text after the colon is parsed as a progress value, so "play:0.5" sets progress 0.5
      // and plays. A non-numeric suffix throws NumberFormatException out of setAction.
      this.setProgress(Double.parseDouble(action.substring(5)));
      this.play();
    } else if (action.startsWith("start:")) {
      // "start:" is 6 characters long, so "start:0.25" seeks to 0.25 before playing.
      this.setProgress(Double.parseDouble(action.substring(6)));
      this.play();
    } else if (action.startsWith("stop:")) {
      // "stop:" and "pause:" both seek first and then stop, so "stop:1" leaves the view at
      // progress 1.
      this.setProgress(Double.parseDouble(action.substring(5)));
      this.stop();
    } else if (action.startsWith("pause:")) {
      this.setProgress(Double.parseDouble(action.substring(6)));
      this.stop();
    } else if (action.equals("clear")) {
      // Forgets the source and frees the cache but keeps the composition, so the same source can
      // be set again afterwards.
      this.source = null;
      this.freeCache();
    }
  }
}
