/*
 * Flat set of public boolean and int settings that read false or 0 when unset, never null;
 * InitBean and QueryPackageBean both embed it.
 */
package com.lorriria.driverlibrary.bean;

public class NativeConfigBean {
  public boolean showFPS;
  public int fpsLogTime;
  public boolean immersiveMode;
  public boolean useCutout;
  public boolean disableNativeRender;
  public boolean isShowGameLog;
  public boolean isShowLoginLog;
  public boolean clearCache;
  public int loadingTimeout;
  public boolean androidBtnBack;
}
