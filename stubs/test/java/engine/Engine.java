/*
 * Stand-in for the game engine, the native library that the start activity loads: Robolectric
 * shadows of every native method. Each prints what it received and keeps it for the tests.
 */
package engine;

import com.g5e.KDNativeActivity;
import com.g5e.KDNativeContext;
import com.g5e.KDNativeFacebook;
import com.g5e.KDNativeStore;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.sourceforge.valbero.android.NativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Shadows the native methods of four classes; each builds one line from its name and any arguments
 * for receive, which prints it and adds it to the shared received queue in arrival order.
 * kdStartNative also keeps its context, the dialog callbacks name the calling thread, and
 * onEndPurchaseNative always returns true.
 */
public class Engine {
	
	public static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	public static KDNativeContext context;
	
	static void receive(String line) {
		System.out.println("[engine] " + line);
		received.add(line);
	}
	
	@Implements(KDNativeActivity.class)
	public static class Activity extends ShadowActivity {
		@Implementation
		protected static void kdStartNative(KDNativeContext nativeContext) {
			context = nativeContext;
			receive("kdStartNative " + nativeContext);
		}
		
		@Implementation
		protected static void kdSurfaceChangedNative(int width, int height) {
			receive("kdSurfaceChangedNative " + width + "x" + height);
		}
		
		@Implementation
		protected static void kdDrawFrameNative() {
			receive("kdDrawFrameNative");
		}
	}
	
	@Implements(NativeInterface.class)
	public static class Interface {
		@Implementation
		protected static void onVirtualKeyboardChanged(boolean visible, float ratioOfScreen) {
			receive("onVirtualKeyboardChanged " + visible + " " + ratioOfScreen);
		}
		
		@Implementation
		protected static void onDialogOk() {
			receive("onDialogOk on " + Thread.currentThread().getName());
		}
		
		@Implementation
		protected static void onDialogYes() {
			receive("onDialogYes on " + Thread.currentThread().getName());
		}
		
		@Implementation
		protected static void onDialogNo() {
			receive("onDialogNo on " + Thread.currentThread().getName());
		}
	}
	
	@Implements(KDNativeStore.class)
	public static class Store {
		@Implementation
		protected static boolean onEndPurchaseNative(int nativeHandle, Object transaction, String productID, int state) {
			receive("onEndPurchaseNative " + nativeHandle + " " + transaction + " " + productID + " " + state);
			return true;
		}
	}
	
	@Implements(KDNativeFacebook.class)
	public static class Facebook {
		@Implementation
		protected static void kdFacebookEndLogin(int nativeHandle, boolean connected) {
			receive("kdFacebookEndLogin " + nativeHandle + " " + connected);
		}
		
		@Implementation
		protected static void kdFacebookEndLogout(int nativeHandle, boolean disconnected) {
			receive("kdFacebookEndLogout " + nativeHandle + " " + disconnected);
		}
		
		@Implementation
		protected static void kdFacebookEndDialog(int nativeHandle, boolean succeeded) {
			receive("kdFacebookEndDialog " + nativeHandle + " " + succeeded);
		}
		
		@Implementation
		protected static void kdFacebookEndUpload(int nativeHandle, boolean succeeded) {
			receive("kdFacebookEndUpload " + nativeHandle + " " + succeeded);
		}
	}
}
