/*
 * Sets a GL surface view as the content and routes its size changes and frame draws to the
 * engine's native code on the view's render thread. It then loads the native library and starts
 * the engine with a context for this activity. Pause and resume are passed on, so the render
 * thread stops and restarts with the activity.
 */
package com.g5e;

import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.sourceforge.valbero.android.NativeInterface;

/**
 * Starts the engine: loads its library, hands it a KDNativeContext and owns the GL view it draws on.
 */
public class KDNativeActivity extends KDActivity {
	
	public GLSurfaceView GlView;
	
	static native void kdStartNative(KDNativeContext context);
	static native void kdSurfaceChangedNative(int width, int height);
	static native void kdDrawFrameNative();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass assigns NativeInterface.Activity before calling this.
		NativeInterface.AprilActivity = (KDNativeActivity)NativeInterface.Activity;
		
		GlView = new GLSurfaceView(this);
		GlView.setRenderer(new GLSurfaceView.Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}
			
			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				kdSurfaceChangedNative(width, height);
			}
			
			@Override
			public void onDrawFrame(GL10 gl) {
				kdDrawFrameNative();
			}
		});
		setContentView(GlView);
		
		// Must run before kdStartNative; the renderer's native calls wait for the view's surface,
		// which only exists after onCreate has returned.
		System.loadLibrary("main");
		kdStartNative(new KDNativeContext(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GlView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GlView.onPause();
	}
}
