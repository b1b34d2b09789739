/*
 * Holds the surface settings and connects the GL surface to native code: createView builds the
 * GameSurfaceView and adds it to the activity's root layout, setViewSettings stores colour and
 * depth bit sizes in static fields, and the native methods handle resize, per-frame step and touch
 * input.
 */
package com.jalveno.engine;

public class GL2JNILib {
    public static int alphaSize = 0;
    public static int blueSize = 0;
    public static int depthSize = 0;
    public static int greenSize = 16;
    public static int redSize = 16;

    /**
     * Needs the activity instance and its root layout to exist; both are reached through
     * getInstance without checks.
     */
    public static void createView() {
        MainActivity.getInstance().gameView = new GameSurfaceView(MainActivity.getInstance(), false);
        MainActivity.getInstance().getRootLayout().addView(MainActivity.getInstance().gameView);
    }

    public static void setViewSettings(int red, int green, int blue, int alpha, int depth) {
        redSize = red;
        greenSize = green;
        blueSize = blue;
        alphaSize = alpha;
        depthSize = depth;
    }

    public static native void getViewSettings();

    public static native void resize(int width, int height);

    public static boolean setCurrentContext(int contextId) {
        return MainActivity.getInstance().getGameView().makeCurrent(contextId);
    }

    public static native void step();

    public static native void touchEvent(String action, int index, int x, int y, int extra);
}
