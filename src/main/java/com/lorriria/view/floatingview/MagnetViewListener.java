package com.lorriria.view.floatingview;

/**
 * 小窗视图监听器
 * <p>
 * 用于处理小窗的点击和移除事件
 * <p>
 * 使用示例：
 * FloatingView.get().listener(new MagnetViewListener() {
 *     public void onClick(FloatingMagnetView magnetView) {
 *         // 点击小窗的处理
 *     }
 *     
 *     public void onRemove(FloatingMagnetView magnetView) {
 *         // 移除小窗的处理
 *     }
 * })
 */
public interface MagnetViewListener {
    /**
     * 小窗被点击时调用
     * 
     * @param magnetView 被点击的小窗视图
     */
    void onClick(FloatingMagnetView magnetView);

    /**
     * 请求移除小窗时调用
     * 
     * @param magnetView 要移除的小窗视图
     */
    void onRemove(FloatingMagnetView magnetView);
}
