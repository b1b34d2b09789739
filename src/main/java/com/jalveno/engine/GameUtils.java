/*
 * Declares native utility entry points and wraps a few platform helpers around them. init and
 * releaseEngine only forward to the private native initJNI and releaseJNI, while purge queues the
 * release onto the game view's GL thread instead of running it on the caller's thread.
 * handleSystemCmd hands numbered commands to EngineBridge, and isAssetFileExist probes the
 * packaged assets by opening a file.
 */
package com.jalveno.engine;

import java.io.IOException;
import java.io.InputStream;

public class GameUtils {
    public static native void ap(int code, String text, int value, String extra);

    public static native boolean bp();

    public static native void ca();

    public static native void cc(int code, String first, String second);

    public static native void cp(String text);

    public static native void cr();

    public static native void cs(String first, String second);

    private static native void initJNI();

    private static native void releaseJNI();

    public static native void sa(int code, int value, String text);

    public static native void op();

    static void releaseEngine() {
        releaseJNI();
    }

    public static void init() {
        initJNI();
    }

    public static boolean handleSystemCmd(int command, String args) {
        return EngineBridge.getInstance().handleCommand(command, args);
    }

    /**
     * Existence is tested by actually opening the asset; any IOException, including a missing
     * file, yields false.
     */
    public static boolean isAssetFileExist(String file) {
        InputStream inputStream = null;
        try {
            inputStream = MainActivity.getInstance().getAssets().open(file);
            if (inputStream == null) {
                return false;
            }
            inputStream.close();
            // Cleared after the close so the finally block does not close the stream a second
            // time.
            inputStream = null;
            return true;
        } catch (IOException exception) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public static void purge() {
        MainActivity.getInstance().getGameView().queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                GameUtils.releaseEngine();
            }
        });
    }
}
