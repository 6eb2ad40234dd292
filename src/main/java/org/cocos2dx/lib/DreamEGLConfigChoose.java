/*
 * Picks an EGL configuration for an OpenGL ES 2 surface. It first asks EGL for configs matching an
 * RGB 565, 16-bit depth, stencil-1 attribute list, then filters them itself: color and alpha sizes
 * must match exactly, and depth and stencil must be at least the wanted sizes. When the display
 * reports no candidates, or the filter rejects them all, it resets the fields to fallback values
 * without stencil and repeats the query and filter. The fields are shared between the attribute
 * list and the filter, and the fallback values stay set for later calls.
 */
package org.cocos2dx.lib;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 自己选择 EGLConfig 显示
 */

class DreamEGLConfigChoose implements GLSurfaceView.EGLConfigChooser {
    /**
     * These fields go into the requested attribute list and also serve as thresholds for the
     * filter. mAlphaSize stays zero, so only configs with no alpha pass.
     */
    private int mRedSize = 5;
    private int mGreenSize = 6;
    private int mBlueSize = 5;
    private int mAlphaSize;
    private int mDepthSize = 16;
    private int mStencilSize = 1;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)  {

        int[] num_config = new int[1];

        int[] conflist = {EGL10.EGL_RED_SIZE, mRedSize, EGL10.EGL_GREEN_SIZE,
                mGreenSize, EGL10.EGL_BLUE_SIZE,
                mBlueSize, EGL10.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_DEPTH_SIZE,
                mDepthSize, EGL10.EGL_STENCIL_SIZE,
                mStencilSize,0x30E2, 0,
                EGL10.EGL_NONE};

        int[] defaultConf = {EGL10.EGL_RED_SIZE,
                5, EGL10.EGL_GREEN_SIZE,
                6, EGL10.EGL_BLUE_SIZE,
                5, EGL10.EGL_RENDERABLE_TYPE,EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_DEPTH_SIZE,
                16, EGL10.EGL_NONE };

        EGLConfig[] conf;
        // The first call passes a null array only to learn the number of matches in num_config.
        // The second call fills an array of that size.
        egl.eglChooseConfig(display, conflist, null, 0, num_config);
        Log.d("dream", "conflist eglChooseConfig num 1:" + num_config[0]);
        if (num_config[0] != 0){
            conf = new EGLConfig[num_config[0]];
            try {
                if (egl.eglChooseConfig(display, conflist, conf, num_config[0], num_config)){
                    EGLConfig config = chooseConfig(egl, display, conf);
                    if (config == null) {
                        // Thrown so that the catch below runs the fallback query when the filter
                        // rejects every candidate.
                        throw new IllegalArgumentException("dreamEGLConfigChoose: config is null");
                    }

                    return config;
                }
            }catch (Exception e) {
                Log.e("dream", e.getMessage());
                e.printStackTrace();
                // Resets the fields for the fallback list, which requests no stencil, so the
                // filter accepts configs without one; alpha must still be zero.
                setDefaultConf();
                egl.eglChooseConfig(display, defaultConf, null, 0, num_config);
                Log.d("dream", "conflist eglChooseConfig num 2: " + num_config[0]);
                conf = new EGLConfig[num_config[0]];
                try {
                    if (egl.eglChooseConfig(display, defaultConf, conf, num_config[0], num_config)) {
                        return chooseConfig(egl, display, conf);
                    }
                }catch (Exception e1){
                    Log.e("dream", e1.getMessage());
                    e1.printStackTrace();
                }

            }
        }else{
            // The preferred list found zero candidates, so this goes straight to the fallback
            // list, which asks for no stencil.
            setDefaultConf();
            egl.eglChooseConfig(display, defaultConf, null, 0, num_config);
            Log.d("dream", "conflist eglChooseConfig num 3:" + num_config[0]);
            conf = new EGLConfig[num_config[0]];
            try {
                if (egl.eglChooseConfig(display, defaultConf, conf, num_config[0], num_config)) {
                    return chooseConfig(egl, display, conf);
                }
            }catch (Exception e) {
                Log.e("dream", e.getMessage());
                e.printStackTrace();
            }
        }
        // Reached when a filling call returns false or the fallback path throws, and the caller
        // then receives null.
        return null;
    }

    private void setDefaultConf() {
        mRedSize = 5;
        mGreenSize = 6;
        mBlueSize = 5;
        mAlphaSize = 0;
        mDepthSize = 16;
        // This stays zero for any later call, so a rebuilt conflist and the filter would both ask
        // for no stencil.
        mStencilSize = 0;
    }

    /**
     * Returns the first config, in the order EGL gave, that passes the filter. For example, depth
     * 24, stencil 8, RGB 5/6/5 and alpha 0 is accepted because 24 >= 16 and 8 >= 1. RGB 8/8/8 is
     * rejected because color sizes must match exactly. Returns null when none pass or the array is
     * empty.
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            Log.d("dream", "EGL_DEPTH_SIZE: " + d);
            Log.d("dream", "EGL_STENCIL_SIZE: " + s);
            if (d >= mDepthSize && s >= mStencilSize) {
                int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if (r == mRedSize && g == mGreenSize && b == mBlueSize && a == mAlphaSize) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * Reads one attribute of a config and returns defaultValue when the query fails. Callers pass
     * 0, so an unreadable depth always fails the filter, and an unreadable stencil passes only
     * once the stencil threshold is zero.
     */
    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        int[] value = new int[1];
        if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
            return value[0];
        }else{
            return defaultValue;
        }

    }
}
