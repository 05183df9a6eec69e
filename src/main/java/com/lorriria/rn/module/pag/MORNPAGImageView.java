/*
 * Wraps libpag's PAGImageView as a React Native view that loads a PAG animation from a source
 * string and reports animation and load events to JavaScript. setSource resolves the string,
 * records it in source and passes it to parseSource, which downloads or opens the file and answers
 * through a callback. That callback drops results whose source is no longer current, then sets the
 * composition and replays the last stored action. Every event is sent under the name "topChange"
 * and carries an action key.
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
import org.libpag.PAGImageView;

public class MORNPAGImageView extends PAGImageView {
  public static String TAG = "MORNPAGImageView";

  /**
   * The resolved path currently being loaded or shown, or null for none; setSource uses it to skip
   * repeats, and the load callback uses it to spot stale results.
   */
  public String source;
  public String action;
  private boolean animationUpdateEventEnabled;

  public MORNPAGImageView(Context context) {
    super(context);

    // A repeat count of 0 matches the value the view manager sends when the repeatCount prop is
    // unset.
    this.setRepeatCount(0);
    this.initEvents();
  }

  protected void initEvents() {
    final MORNPAGImageView self = this;
    this.addListener(new PAGImageViewListener() {
      @Override
      public void onAnimationStart(PAGImageView view) {
        self.emitEvent2Js("onStart");
      }

      @Override
      public void onAnimationEnd(PAGImageView view) {
        self.emitEvent2Js("onEnd");
      }

      @Override
      public void onAnimationCancel(PAGImageView view) {
        self.emitEvent2Js("onCancel");
      }

      @Override
      public void onAnimationRepeat(PAGImageView view) {
        self.emitEvent2Js("onRepeat");
      }

      @Override
      public void onAnimationUpdate(PAGImageView view) {
        // Per-frame events are sent only after JavaScript turns them on through the
        // animationUpdateEventEnabled prop.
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
   * is downloaded, a leading "/" is a file path, and anything else is an asset name. Exceptions
   * are printed and reported to the callback as a null result.
   */
  protected void parseSource(final String source, final String finalDstSource, final Callback<PAGFile> callback) {
    try {
      Context context = this.getContext();
      String lowerDstSource = finalDstSource.toLowerCase();
      if (lowerDstSource.startsWith("http://") || lowerDstSource.startsWith("https://")) {
        URL url = new URL(finalDstSource);
        FileUtil.download(url, new FileUtil.DownloadOpt(), new Callback<ByteArrayOutputStream>() {
          @Override
          protected void onHandler(Msg err, ByteArrayOutputStream stream) {
            if (err != null) {
              Log.e(TAG, "MORNPAGImageView error: " + source + "[" + finalDstSource + "]");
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
              Log.e(TAG, "MORNPAGImageView get bytes from remote error: " + source + "[" + finalDstSource + "]");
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
      // Forget the failed source so the same source can be loaded again.
      if (finalDstSource.equals(this.source)) {
        this.source = null;
      }
    }
  }

  public void setSource(String source) {
    String finalDstSource = FileUtil.resolvePath(this.getContext(), source);
    if (finalDstSource != null && !finalDstSource.equals("")) {
      // Setting the same resolved path again does nothing, so repeated prop updates do not restart
      // a load.
      if (finalDstSource.equals(this.source)) {
        return;
      }
      this.source = finalDstSource;
      final MORNPAGImageView self = this;
      this.parseSource(source, finalDstSource, new Callback<PAGFile>() {
        @Override
        protected void onHandler(Msg err, PAGFile pagFile) {
          // A result for a source that was replaced or cleared while loading is dropped.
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
              // Re-applies the stored action now that a composition exists; setAction ignores a
              // null action.
              self.setAction(self.action);
            }
          }
        }
      });
    } else {
      // clear
      this.source = null;
    }
  }

  public void setAction(String action) {
    if (action == null) {
      return;
    }
    // Stored before the composition check, so an action that arrives while loading is kept for the
    // replay in setSource.
    this.action = action;
    PAGFile pagFile = this.getComposition();
    if (pagFile == null) {
      return;
    }
    if (action.equals("play") || action.equals("resume")) {
      this.play();
    } else if (action.equals("stop") || action.equals("pause")) {
      this.pause();
    } else if (action.equals("start")) {
      // Here "start" plays from the current progress, just as "play" does.
      this.play();
    } else if (action.equals("clear")) {
      // Only forgets the source and leaves the current composition in place, so setting the same
      // source again afterwards reloads it.
      this.source = null;
    }
  }
}
