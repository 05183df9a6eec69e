/*
 * Exposes MORNPAGImageView to React Native under the component name in REACT_CLASS. It creates one
 * view per component instance and forwards each prop to the view's own setter.
 */
package com.lorriria.rn.module.pag;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.lorriria.util.ClassUtil;

public class PAGImageViewMgr extends SimpleViewManager<MORNPAGImageView> {
  public static String TAG = "PAGImageViewMgr";

  public static final String REACT_CLASS = "MORNPAGImageView";

  /**
   * Passes the name of libpag's PAGImageView class to ClassUtil.isClassExists, so a caller can
   * check for the library before registering this manager.
   */
  public static boolean isEnabled() {
    return ClassUtil.isClassExists("org.libpag.PAGImageView");
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public MORNPAGImageView createViewInstance(ThemedReactContext context) {
    return new MORNPAGImageView(context);
  }

  @ReactProp(name = "source")
  public void setSource(MORNPAGImageView view, String dstSource) {
    view.setSource(dstSource);
  }

  /**
   * When the prop is unset or removed, React Native passes the defaultInt value of 0.
   */
  @ReactProp(name = "repeatCount", defaultInt = 0)
  public void setRepeatCount(MORNPAGImageView view, int repeatCount) {
    view.setRepeatCount(repeatCount);
  }

  @ReactProp(name = "scaleMode", defaultInt = 0)
  public void setScaleMode(MORNPAGImageView view, int scaleMode) {
    view.setScaleMode(scaleMode);
  }

  /**
   * An action set before the source finishes loading is stored by the view and applied once the
   * composition loads.
   */
  @ReactProp(name = "action")
  public void setAction(MORNPAGImageView view, String action) {
    view.setAction(action);
  }

  @ReactProp(name = "animationUpdateEventEnabled")
  public void setAnimationUpdateEventEnabled(MORNPAGImageView view, boolean enabled) {
    view.setAnimationUpdateEventEnabled(enabled);
  }
}
