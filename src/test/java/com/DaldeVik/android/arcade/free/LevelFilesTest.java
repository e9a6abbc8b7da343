/*
 * For each of levels 1 to 11, builds the level twice from the same arguments, at difficulty 0 and
 * 1, and compares the image names each collects. Easy must contain the item its help shows, hard
 * must hold all of easy's names plus more, and every column size must be positive in both.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The level files: every level builds from both, holds what its help shows, and Hard holds more. */
@RunWith(RobolectricTestRunner.class)
public class LevelFilesTest {

	@Test
	public void everyLevelBuildsFromBothFilesWithItsHelpItemAndHardHoldsMore() {
		Context context = RuntimeEnvironment.getApplication();
		// One name per level, at index level - 1; garlic_box and steak_box each serve two levels
		// in a row.
		String[] shown = { "scientist", "brain_box", "speed_box", "tree", "garlic_box", "garlic_box", "v_nose_plug",
				"mystery_box", "car", "steak_box", "steak_box" };
		for (int level = 1; level <= 11; level++) {
			LevelBuilder easy = new LevelBuilder(level, 0, 45, 100, context);
			LevelBuilder hard = new LevelBuilder(level, 1, 45, 100, context);
			assertTrue("level " + level, easy.scene.imageNames.contains(shown[level - 1]));
			assertTrue("level " + level, hard.scene.imageNames.containsAll(easy.scene.imageNames));
			assertTrue("level " + level, hard.scene.imageNames.size() > easy.scene.imageNames.size());
			// The bound comes from easy, so hard.sizes must have at least as many columns or
			// indexing fails.
			for (int column = 0; column < easy.sizes.length; column++) {
				assertTrue("level " + level + " column " + column, easy.sizes[column] > 0 && hard.sizes[column] > 0);
			}
		}
	}
}
