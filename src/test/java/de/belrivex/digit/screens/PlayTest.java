/*
 * Drives the digger through level 1 and puts an enemy on it to check digging, diamond points and
 * lost lives. After a catch, play pauses for about three seconds and then resumes with the digger
 * back at x 500 and no enemies; losing the last life shows the score screen, which leads back to
 * the menu.
 */
package de.belrivex.digit.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.belrivex.digit.screens.MenuScreen;

/** Job 11: playing a level. */
public class PlayTest extends LevelTest {

	@Test
	public void theDiggerDigsWhereItDrivesAndADiamondGivesFiftyPoints() throws Exception {
		startLevel();
		assertEquals(0, game().lvl[10][6]);
		drive(300, 200, 1f);
		// One second of holding right moves the digger to about x 700, digs cells (10, 5) and (10,
		// 6) and collects one diamond.
		assertEquals(700, s.player.getX(), 10);
		assertEquals(1, game().lvl[10][5]);
		assertEquals(1, game().lvl[10][6]);
		assertEquals(50, game().getScore());
		assertEquals(7, s.diamonds);
		assertNotNull(label("50"));
	}

	@Test
	public void beingCaughtCostsALifeAndTheLastOneEndsTheGame() throws Exception {
		startLevel();
		enemyOnDigger();
		d.frames(1);
		assertEquals(2, game().getLifes());
		assertFalse(s.running);
		d.seconds(2.9f);
		assertFalse(s.running);
		d.seconds(0.2f);
		assertTrue(s.running);
		assertEquals(500, s.player.getX(), 0);
		assertEquals(0, s.getVisEnemies().size);

		game().setLifes(1);
		enemyOnDigger();
		d.seconds(3.2f);
		assertNotNull(label("Score:"));
		assertNotNull(label("Back to Menu"));
		tap("Back to Menu");
		waitFor(MenuScreen.class);
	}
}
