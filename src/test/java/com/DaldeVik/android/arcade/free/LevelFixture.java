/*
 * Base class for tests that open a level. Host.prepare runs before each test, and each test
 * instance gets a fresh Screen. Subclasses set activity, and tearDown stops that activity's
 * threads, or only quits the loopers if none was opened. Native graphics lets the Screen's bitmap
 * receive real drawing.
 */
package com.DaldeVik.android.arcade.free;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** What the tests that open a level share: the host's part, a surface with a canvas, and stopping the level's threads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LevelFixture {

	protected ZvVLevelActivity activity;
	protected final Host.Screen screen = new Host.Screen();

	@Before
	public void setUp() {
		Host.prepare();
	}

	@After
	public void tearDown() {
		// activity stays null when a test fails before opening its level.
		Host.stop(activity == null ? null : activity.gameView);
	}
}
