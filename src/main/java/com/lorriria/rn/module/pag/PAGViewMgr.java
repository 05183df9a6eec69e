/*
 * Registers MORNPAGView with React Native under the name in REACT_CLASS and passes each prop
 * straight to the matching view setter.
 */
package com.lorriria.rn.module.pag;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.lorriria.util.ClassUtil;

public class PAGViewMgr extends SimpleViewManager<MORNPAGView> {
  public static String TAG = "PAGViewMgr";

  public static final String REACT_CLASS = "MORNPAGView";

  /**
   * Asks ClassUtil.isClassExists about org.libpag.PAGView, so a caller can skip this manager when
   * libpag is absent.
   */
  public static boolean isEnabled() {
    return ClassUtil.isClassExists("org.libpag.PAGView");
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public MORNPAGView createViewInstance(ThemedReactContext context) {
    return new MORNPAGView(context);
  }

  @ReactProp(name = "source")
  public void setSource(MORNPAGView view, String dstSource) {
    view.setSource(dstSource);
  }

  @ReactProp(name = "repeatCount", defaultInt = 0)
  public void setRepeatCount(MORNPAGView view, int repeatCount) {
    view.setRepeatCount(repeatCount);
  }

  /**
   * Like repeatCount, this prop falls back to 0 when it is unset or removed.
   */
  @ReactProp(name = "scaleMode", defaultInt = 0)
  public void setScaleMode(MORNPAGView view, int scaleMode) {
    view.setScaleMode(scaleMode);
  }

  /**
   * Actions may carry a progress suffix such as "start:0.25", which the view parses.
   */
  @ReactProp(name = "action")
  public void setAction(MORNPAGView view, String action) {
    view.setAction(action);
  }

  @ReactProp(name = "animationUpdateEventEnabled")
  public void setAnimationUpdateEventEnabled(MORNPAGView view, boolean enabled) {
    view.setAnimationUpdateEventEnabled(enabled);
  }
}
