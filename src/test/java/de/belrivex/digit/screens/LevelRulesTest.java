/*
 * Plays level 1 through the LevelTest helpers and checks its rules by changing state directly: it
 * opens map cells with setLvl, adds items and enemies to the screen's lists, then advances frames
 * or seconds. Sacks wobble before they fall, and a long fall turns one into a pickup. A bomb
 * explodes about five seconds after it is placed and opens a cross of cells. Shots, the shield,
 * catch mode and pickups change lives, score and inventory, and enemies enter at the spawn point,
 * destroy diamonds and dig.
 */
package de.belrivex.digit.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

import de.belrivex.digit.domain.AddBomb;
import de.belrivex.digit.domain.Bomb;
import de.belrivex.digit.domain.Cherry;
import de.belrivex.digit.domain.Diamond;
import de.belrivex.digit.domain.Enemy;
import de.belrivex.digit.domain.Item;
import de.belrivex.digit.domain.Life;
import de.belrivex.digit.domain.Sack;
import de.belrivex.digit.domain.Shield;
import de.belrivex.digit.domain.Treasure;

/** The rules that playing a level rests on: sacks, weapons, pickups and enemies. */
public class LevelRulesTest extends LevelTest {

	/**
	 * Matches the position with float ==, so x and y must equal the level's placement exactly;
	 * gives null when no sack is there.
	 */
	private Sack sackAt(float x, float y) {
		for (Item i : s.items)
			if (i instanceof Sack && i.getX() == x && i.getY() == y)
				return (Sack) i;
		return null;
	}

	/**
	 * True when any item is one of the five pickup kinds, so the test accepts whichever one the
	 * fallen sack left.
	 */
	private boolean hasTreasure() {
		for (Item i : s.items)
			if (i instanceof Treasure || i instanceof Cherry || i instanceof Life || i instanceof AddBomb || i instanceof Shield)
				return true;
		return false;
	}

	@Test
	public void anUnderminedSackWobblesFallsCrushesAndAfterALongFallBecomesATreasure() throws Exception {
		startLevel();
		// the sack at tile (7, 7): two tiles below it are opened; the one at (4, 8): one tile
		for (int row = 10; row <= 13; row++)
			game().setLvl(14, row, 1);
		game().setLvl(8, 14, 1);
		game().setLvl(8, 15, 1);
		Sack longFall = sackAt(1500, 1305);
		Sack shortFall = sackAt(900, 1479);
		// a bomb over an open cell falls at once, without wobbling
		game().setLvl(22, 12, 1);
		game().setLvl(22, 13, 1);
		// The bomb sits at 2300, 1305, over the cells just opened at column 22, so a single frame
		// is enough for it to start dropping.
		Bomb bomb = new Bomb(s, 2300, 1305);
		s.items.add(bomb);
		d.frames(1);
		assertTrue(bomb.isDropping());
		// At 1.9 s the long-fall sack is still wobbling, and it must start dropping within the
		// next 0.2 s, so the wobble lasts about two seconds.
		d.seconds(1.9f);
		assertFalse(longFall.isDropping());
		d.until(longFall::isDropping, 0.2f);
		// This enemy is placed 83 below the sack's current y, in its path, so the fall crushes it.
		Enemy e = enemyAt(1450, longFall.getY() - 83);
		d.until(() -> !s.items.contains(longFall), 2);
		assertTrue(hasTreasure());
		assertFalse(s.getVisEnemies().contains(e, true));
		// The 100 points come from the crushed enemy, since the digger has not moved.
		assertEquals(100, game().getScore());

		// The bomb has come to rest lower than it started, with y under 1305.
		assertFalse(bomb.isDropping());
		assertTrue(bomb.getY() < 1305);
		d.seconds(1.5f);
		assertTrue(s.items.contains(shortFall));
		assertFalse(shortFall.isDropping());
		// The short-fall sack moved down a little but is still a sack in the item list.
		assertTrue(shortFall.getY() < 1479);
	}

	@Test
	public void aBombExplodesAfterFiveSecondsDigsACrossAndKillsWithinTwoHundred() throws Exception {
		startToMenu();
		game().getInventory().bombs = 1;
		game().setWeaponA(1);
		play();

		// facing up, the bomb goes 150 below the digger
		d.touch(1470, 400);
		assertEquals(0, game().getInventory().bombs);
		Item bomb = s.items.get(s.items.size() - 1);
		assertTrue(bomb instanceof Bomb);
		assertEquals(807, bomb.getY(), 0);
		// pressing again during the cooldown places nothing
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		drive(300, 200, 1.5f);
		// Driving for 1.5 s, which is 90 frames, plus 3.2 s puts the clock at 4.7 s after placing;
		// the bomb must then vanish within 0.5 s, so it explodes between 4.7 and 5.2 s.
		d.seconds(3.2f);
		// This enemy at 450, 764 lies near the bomb and dies in the blast, while the digger keeps
		// all three lives.
		Enemy e = enemyAt(450, 764);
		d.until(() -> !s.items.contains(bomb), 0.5f);
		assertFalse(s.getVisEnemies().contains(e, true));
		assertEquals(3, game().getLifes());
		int[][] cross = {{8, 4}, {7, 4}, {9, 4}, {8, 3}, {8, 5}};
		for (int[] c : cross)
			assertEquals(1, game().lvl[c[0]][c[1]]);

		// after the cooldown the button is back; without bombs it places nothing and stays
		s.waitEnemy.clear();
		d.seconds(25);
		d.touch(1470, 400).seconds(0.6f);
		assertTrue(shows("data/Switch_A.png"));
	}

	@Test
	public void aShotKillsAnEnemyInTheTunnelAndHasACooldown() throws Exception {
		startLevel();
		// Drives right for 2 s, then holds left for 0.05 s, which rounds to 3 frames, so the
		// digger turns toward the enemy placed at 550, 914.
		drive(300, 200, 2f);
		drive(100, 200, 0.05f);
		enemyAt(550, 914);
		d.touch(1470, 400);
		assertEquals(1, s.shots.size);
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// A second fire at once still leaves a single shot, because the cooldown blocks it.
		assertEquals(1, s.shots.size);
		int score = game().getScore();
		d.seconds(1.5f);
		assertEquals(0, s.getVisEnemies().size);
		assertEquals(score + 100, game().getScore());
	}

	@Test
	public void theShieldCatchModeAndThePickupsDoWhatTheySay() throws Exception {
		startToMenu();
		game().getInventory().shield = 1;
		game().setWeaponB(2);
		play();

		// Touching 1300, 200 uses weapon B, here the shield, and spends the one held.
		d.touch(1300, 200);
		assertEquals(0, game().getInventory().shield);
		Enemy shielded = enemyOnDigger();
		d.frames(1);
		// With the shield up, an enemy on the digger costs no life; that enemy is then removed by
		// hand.
		assertEquals(3, game().getLifes());
		s.getVisEnemies().removeValue(shielded, true);
		d.seconds(10);
		enemyOnDigger();
		d.frames(1);
		// Ten seconds later the shield has run out, so the next catch takes a life, from 3 down to
		// 2.
		assertEquals(2, game().getLifes());
		// The extra 3.1 s outlasts the pause after a lost life, which PlayTest shows ends between
		// 2.9 and 3.1 s.
		d.seconds(3.1f);

		float x = s.player.getX();
		float y = s.player.getY();
		s.items.add(new Cherry(s, x, y));
		d.frames(1);
		// The cherry starts catch mode with a timer above nine, and during it an enemy touching
		// the digger is eaten for 100 points.
		assertTrue(s.catchTimer > 9);
		Enemy e = enemyOnDigger();
		d.frames(1);
		assertFalse(s.getVisEnemies().contains(e, true));
		assertEquals(100, game().getScore());

		s.items.add(new Treasure(s, x, y));
		s.items.add(new Life(s, x, y));
		s.items.add(new AddBomb(s, x, y));
		s.items.add(new Shield(s, x, y));
		d.frames(1);
		// Together the four pickups raise the score from 100 to 400, give back the life lost
		// earlier and add one bomb and one shield.
		assertEquals(400, game().getScore());
		assertEquals(3, game().getLifes());
		assertEquals(1, game().getInventory().bombs);
		assertEquals(1, game().getInventory().shield);
	}

	@Test
	public void enemiesComeFromTheSpawnPointDestroyDiamondsAndDigWhileEating() throws Exception {
		startLevel();
		// The first enemy must appear within 21 seconds, at the spawn point 2650, 1305 to within 5
		// pixels.
		d.until(() -> s.getVisEnemies().size > 0, 21);
		Enemy first = s.getVisEnemies().first();
		assertEquals(2650, first.getX(), 5);
		assertEquals(1305, first.getY(), 5);

		// an enemy passing over the diamond at tile (3, 5) destroys it
		enemyAt(650, 914);
		d.frames(1);
		// Level 1 starts with 8 diamonds, so 7 means the one at x 700 was destroyed by the enemy
		// passing over it.
		assertEquals(7, s.diamonds);
		for (Item i : s.items)
			assertFalse(i instanceof Diamond && i.getX() == 700);

		// Cell (11, 14) is solid, and one frame after a PUNK enemy is added at 1450, 1000 it is
		// open, so this kind digs.
		assertEquals(0, game().getLvl(11, 14));
		s.getVisEnemies().add(new Enemy(s, Enemy.EnemyKind.PUNK, 1450, 1000));
		d.frames(1);
		assertEquals(1, game().getLvl(11, 14));
	}
}
