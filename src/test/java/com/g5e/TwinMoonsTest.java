/*
 * Checks the TwinMoons activity after a full Robolectric setup: what its start hands to the engine
 * and the push module, the keyboard report on each layout pass, the lifecycle and new-intent calls
 * the push module receives, and message box answers reaching the engine on the GL thread. The
 * controller is kept, so tests can pause, resume and deliver intents.
 */
package com.g5e;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.g5e.twinmoons.android.TwinMoons;

import engine.Engine;

import net.sourceforge.valbero.android.DialogListener.No;
import net.sourceforge.valbero.android.DialogListener.Ok;
import net.sourceforge.valbero.android.DialogListener.Yes;
import net.sourceforge.valbero.android.NativeInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class TwinMoonsTest {
	
	ActivityController<TwinMoons> controller;
	TwinMoons activity;
	
	@Before
	public void start() {
		controller = Robolectric.buildActivity(TwinMoons.class).setup();
		activity = controller.get();
	}
	
	@Test
	public void startHandsTheEngineItsContextAndRegistersPush() {
		// Engine.context is the KDNativeContext passed to kdStartNative, which holds the activity.
		assertSame(activity, Engine.context.m_Activity);
		assertSame(activity, NativeInterface.Activity);
		assertSame(activity, NativeInterface.AprilActivity);
		assertEquals("YOUR_PUSH_APP_ID", com.cateia.cags.push.android.NativeInterface.appId);
		assertEquals("YOUR_SENDER_ID", com.cateia.cags.push.android.NativeInterface.senderId);
	}
	
	@Test
	public void layoutPassReportsKeyboardAndHiddenShare() {
		View decorView = activity.getWindow().getDecorView();
		Engine.received.clear();
		// dispatchOnGlobalLayout runs the activity's layout listener directly; at the start
		// nothing is hidden, so it reports false and 0.0.
		decorView.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals("onVirtualKeyboardChanged false 0.0", Engine.received.poll());
		
		// A keyboard over the lower half leaves half of the screen visible.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decorView.getHeight() / 2);
		decorView.getViewTreeObserver().dispatchOnGlobalLayout();
		// With the display at half the decor view's height, half the view counts as hidden, 0.5,
		// and the keyboard is reported shown.
		assertEquals("onVirtualKeyboardChanged true 0.5", Engine.received.poll());
	}
	
	@Test
	public void lifecycleAndPushMessageReachThePushModule() {
		// The push module sees the foreground after setup's resume and follows each pause and
		// resume.
		assertTrue(com.cateia.cags.push.android.NativeInterface.foreground);
		controller.pause();
		assertFalse(com.cateia.cags.push.android.NativeInterface.foreground);
		controller.resume();
		assertTrue(com.cateia.cags.push.android.NativeInterface.foreground);
		
		controller.newIntent(new Intent().putExtra("message", "A new moon has risen"));
		// Runs any main-thread work the intent's delivery posted before the push module's alert is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A new moon has risen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
	
	@Test
	public void messageBoxAnswersReachTheEngineOnTheGlThread() throws InterruptedException {
		Engine.received.clear();
		// Each answer reaches the engine on the GL view's render thread, which GLSurfaceView names
		// GLThread, so the line comes from another thread and is awaited up to five seconds.
		new Ok().onClick(null, 0);
		assertTrue(Engine.received.poll(5, SECONDS).startsWith("onDialogOk on GLThread"));
		new Yes().onClick(null, 0);
		assertTrue(Engine.received.poll(5, SECONDS).startsWith("onDialogYes on GLThread"));
		new No().onClick(null, 0);
		assertTrue(Engine.received.poll(5, SECONDS).startsWith("onDialogNo on GLThread"));
	}
}
