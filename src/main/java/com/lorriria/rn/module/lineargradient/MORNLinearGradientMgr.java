/*
 * Each prop setter converts its React value into a plain array or point and hands it to
 * LinearGradientView, whose setters store it and rebuild the shader. The shader is built in pixels
 * from the fractional start and end, so onSizeChanged rebuilds it once the view has a size. onDraw
 * paints the whole view only while a shader exists, so invalid props leave the view drawing
 * nothing of its own.
 */
package com.lorriria.rn.module.lineargradient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * React Native manager of a view filled with a linear gradient. Props: colors (processed color
 * ints), locations (0..1, one per color, optional), start and end ({x, y} as fractions of the
 * view; default top to bottom).
 */
public class MORNLinearGradientMgr extends SimpleViewManager<MORNLinearGradientMgr.LinearGradientView> {

    public static final String REACT_CLASS = "MORNLinearGradient";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected LinearGradientView createViewInstance(ThemedReactContext reactContext) {
        return new LinearGradientView(reactContext);
    }

    @ReactProp(name = "colors")
    public void setColors(LinearGradientView view, ReadableArray colors) {
        // A null array is passed on as null, which clears the gradient in updateShader.
        int[] list = null;
        if (colors != null) {
            list = new int[colors.size()];
            for (int i = 0; i < list.length; i++) {
                list[i] = colors.getInt(i);
            }
        }
        view.setColors(list);
    }

    @ReactProp(name = "locations")
    public void setLocations(LinearGradientView view, ReadableArray locations) {
        float[] list = null;
        if (locations != null) {
            list = new float[locations.size()];
            for (int i = 0; i < list.length; i++) {
                // Doubles are narrowed to float, as LinearGradient takes float positions.
                list[i] = (float) locations.getDouble(i);
            }
        }
        view.setLocations(list);
    }

    @ReactProp(name = "start")
    public void setStart(LinearGradientView view, ReadableMap start) {
        if (start != null) {
            view.setStart((float) start.getDouble("x"), (float) start.getDouble("y"));
        } else {
            // A removed start prop resets to the top-left corner (0, 0).
            view.setStart(0, 0);
        }
    }

    @ReactProp(name = "end")
    public void setEnd(LinearGradientView view, ReadableMap end) {
        if (end != null) {
            view.setEnd((float) end.getDouble("x"), (float) end.getDouble("y"));
        } else {
            // A removed end prop resets to (0, 1), the field default, so the gradient runs top to
            // bottom again.
            view.setEnd(0, 1);
        }
    }

    public static class LinearGradientView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int[] colors;
        private float[] locations;
        /**
         * Fractions of width and height, not pixels; updateShader multiplies them by the current
         * size.
         */
        private final float[] start = {0, 0};
        private final float[] end = {0, 1};

        public LinearGradientView(Context context) {
            super(context);
        }

        public void setColors(int[] colors) {
            this.colors = colors;
            // Every setter rebuilds at once, so props may arrive in any order; an in-between state
            // with mismatched lengths only clears the shader until the set is consistent.
            updateShader();
        }

        public void setLocations(float[] locations) {
            this.locations = locations;
            updateShader();
        }

        public void setStart(float x, float y) {
            start[0] = x;
            start[1] = y;
            updateShader();
        }

        public void setEnd(float x, float y) {
            end[0] = x;
            end[1] = y;
            updateShader();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateShader();
        }

        /** The gradient runs between start and end scaled to the view's size. */
        protected void updateShader() {
            // A gradient needs two colors, and locations, when given, must match them one to one.
            if (colors == null || colors.length < 2 || (locations != null && locations.length != colors.length)) {
                // With no shader onDraw skips drawing; for example one color, or three colors with
                // two locations, draws nothing.
                paint.setShader(null);
            } else {
                // Start (0,0) and end (1,0) on a 200×100 view give a gradient from (0,0) to
                // (200,0), left to right. Before layout the size is 0, so every point is (0,0)
                // until onSizeChanged rebuilds it.
                paint.setShader(new LinearGradient(start[0] * getWidth(), start[1] * getHeight(),
                        end[0] * getWidth(), end[1] * getHeight(), colors, locations, Shader.TileMode.CLAMP));
            }
            // Redraws after every change, including when the shader was cleared.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Without a shader nothing is drawn over what super.onDraw drew.
            if (paint.getShader() != null) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
        }
    }
}
