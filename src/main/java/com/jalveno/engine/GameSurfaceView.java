/*
 * A GLSurfaceView that is its own renderer. It asks for an OpenGL ES 2 context whose colour and
 * depth sizes come from GL2JNILib, passes resize and per-frame draw callbacks to GL2JNILib, and
 * turns touch events into GL2JNILib calls queued on the GL thread. onSurfaceCreated records the
 * renderer's EGL display, surface, context and config. makeCurrent later uses these to bind either
 * that context or extra contexts that share its objects. On detach it waits briefly for earlier
 * queued work to run.
 */
package com.jalveno.engine;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

// The engine's view: its GL thread is the game thread, where every call into the engine runs.
public class GameSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * The EGL attribute key for the client API version. makeCurrent pairs it with 2 so shared
     * contexts are ES 2, like the renderer's.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface;
    /**
     * Keyed by context id. Each shared context gets a 1x1 pbuffer, stored under the same id in
     * sharedSurfaces, because eglMakeCurrent needs a surface to bind.
     */
    private final SparseArray<EGLContext> sharedContexts = new SparseArray<EGLContext>();
    private final SparseArray<EGLSurface> sharedSurfaces = new SparseArray<EGLSurface>();

    public GameSurfaceView(MainActivity activity, boolean translucent) {
        super(activity);
        setEGLContextClientVersion(2);
        // The chooser set next copies the five GL2JNILib sizes at this moment, with stencil 0.
        // Later changes to those sizes therefore reach only views built afterwards.
        GL2JNILib.getViewSettings();
        setEGLConfigChooser(GL2JNILib.redSize, GL2JNILib.greenSize, GL2JNILib.blueSize,
                GL2JNILib.alphaSize, GL2JNILib.depthSize, 0);
        if (translucent) {
            // A translucent surface format lets what lies behind the view show through wherever
            // the frame's alpha is below one.
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // GLSurfaceView accepts the context version and config chooser only before setRenderer,
        // which starts the GL thread, so this call must come last.
        setRenderer(this);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // This runs on the GL thread with the renderer's context current, so the current display,
        // draw surface and context are the renderer's own. They are read again each time the
        // surface is recreated.
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetCurrentDisplay();
        surface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        context = egl.eglGetCurrentContext();
        config = eglConfig;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GL2JNILib.resize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GL2JNILib.step();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final String action;
        // Secondary-pointer down and up share the names used for the first finger; the pointer id
        // tells the fingers apart. Any other masked action, such as hover, returns false so the
        // view does not consume it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                action = "down";
                break;
            case MotionEvent.ACTION_MOVE:
                action = "move";
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                action = "up";
                break;
            case MotionEvent.ACTION_CANCEL:
                action = "cancel";
                break;
            default:
                return false;
        }
        // Index, id and coordinates are copied now because a MotionEvent may be recycled before
        // the queued task runs. Only the acting pointer is sent, along with the total pointer
        // count. For example, a one-finger tap at (10, 20) becomes touchEvent("down", 0, 10, 20,
        // 1). The int casts truncate fractional coordinates.
        final int index = event.getActionIndex();
        final int pointerId = event.getPointerId(index);
        final int x = (int) event.getX(index);
        final int y = (int) event.getY(index);
        final int pointerCount = event.getPointerCount();
        queueOnGLThread(new Runnable() {
            @Override
            public void run() {
                GL2JNILib.touchEvent(action, pointerId, x, y, pointerCount);
            }
        });
        return true;
    }

    /**
     * This method and runOnGameThread both put the task on the GL thread's queue, in order with
     * frames and touch events.
     */
    public void queueOnGLThread(Runnable task) {
        queueEvent(task);
    }

    public void runOnGameThread(Runnable task) {
        queueEvent(task);
    }

    // the game thread runs what it was given (such as the engine's release) before it stops
    @Override
    protected void onDetachedFromWindow() {
        // The latch task runs after everything queued before it, so its countdown means those
        // tasks have run. The wait is capped at one second so the UI thread is not held
        // indefinitely; an interrupt also just proceeds to detach.
        final CountDownLatch drained = new CountDownLatch(1);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                drained.countDown();
            }
        });
        try {
            drained.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        super.onDetachedFromWindow();
    }

    /**
     * pauseRendering and resumeRendering wrap GLSurfaceView's onPause and onResume, which stop and
     * restart the GL thread's rendering.
     */
    public void pauseRendering() {
        onPause();
    }

    public void resumeRendering() {
        onResume();
    }

    // Context 0 is the renderer's; any other id gets a context sharing its objects, made on first use.
    public boolean makeCurrent(int contextId) {
        // Before the first onSurfaceCreated there is no context to bind, so the method answers
        // false for every id.
        if (context == null) {
            return false;
        }
        if (contextId == 0) {
            return egl.eglMakeCurrent(display, surface, surface, context);
        }
        EGLContext shared = sharedContexts.get(contextId);
        if (shared == null) {
            // The renderer's context is passed as the share context, so textures and buffers made
            // in either context are visible to both. The attribute list asks for client version 2.
            shared = egl.eglCreateContext(display, config, context, new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
            sharedContexts.put(contextId, shared);
            sharedSurfaces.put(contextId, egl.eglCreatePbufferSurface(display, config,
                    new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE}));
        }
        EGLSurface sharedSurface = sharedSurfaces.get(contextId);
        // Binds the pbuffer as both draw and read surface on the calling thread. The result is
        // EGL's success flag.
        return egl.eglMakeCurrent(display, sharedSurface, sharedSurface, shared);
    }
}
