package com.lorriria.view.floatingview;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 小窗接口
 */
public interface IFloatingView {

    /**
     * 设置消息角标数字
     * 
     * @param count 消息数量
     * @return 当前消息数量
     */
    int setMsgCount(int count);
    
    /**
     * 远程移除小窗
     * 
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView remove();

    /**
     * 创建小窗（暂时不添加到容器）
     * 
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView add();

    /**
     * 将小窗添加到指定的 Activity 容器中
     * 
     * @param activity Activity
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView attach(Activity activity);

    /**
     * 将小窗添加到指定的 FrameLayout 容器中
     * 
     * @param container FrameLayout 容器
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView attach(FrameLayout container);

    /**
     * 将小窗从指定的 Activity 容器中移除
     * 
     * @param activity Activity
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView detach(Activity activity);

    /**
     * 将小窗从指定的 FrameLayout 容器中移除
     * 
     * @param container FrameLayout 容器
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView detach(FrameLayout container);
    
    /**
     * 获取浮动视图实例
     * 
     * @return EnFloatingView 实例，可能为 null
     */
    EnFloatingView getView();
    
    /**
     * 设置小窗图标
     * 
     * @param iconImage 图标资源ID
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView icon(int iconImage);
    
    /**
     * 设置小窗布局参数
     * 
     * @param params 布局参数
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView layoutParams(ViewGroup.LayoutParams params);
    
    /**
     * 设置小窗视图监听器
     * 
     * @param listener 监听器
     * @return FloatingView 实例，可用于链式调用
     */
    FloatingView listener(MagnetViewListener listener);
}
