/*
 * The start: runs the start activity under Robolectric as Android does (create, start, resume, a
 * layout pass, pause), with the engine stand-in in place of the native library.
 */
package engine;

import com.g5e.twinmoons.android.TwinMoons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	
	@Test
	public void start() {
		// visible() attaches the window and lays it out: the layout pass.
		Robolectric.buildActivity(TwinMoons.class).create().start().resume().visible().pause();
	}
}
