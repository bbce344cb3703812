package de.belrivex.digit.screens;

import static org.junit.Assert.assertTrue;

import de.belrivex.digit.DeviceTest;
import de.belrivex.digit.domain.Enemy;

/** Starts level 1 from the menu and waits through the zoom; helpers for playing it. */
public abstract class LevelTest extends DeviceTest {
	protected LevelScreen s;

	protected LevelScreen startLevel() throws Exception {
		startToMenu();
		return play();
	}

	protected LevelScreen play() throws InterruptedException {
		playFromMenu();
		s = (LevelScreen) game().getScreen();
		assertTrue(s.running);
		return s;
	}

	/** Holds the on-screen pad in one of its triangles: (300, 200) right, (100, 200) left. */
	protected void drive(float x, float y, float seconds) {
		d.press(x, y, Math.round(seconds * 60));
	}

	protected Enemy enemyAt(float x, float y) {
		Enemy e = new Enemy(s, Enemy.EnemyKind.BLUE, x, y);
		s.getVisEnemies().add(e);
		return e;
	}

	/** An enemy on the digger, placed so that its bounds overlap the digger's. */
	protected Enemy enemyOnDigger() {
		return enemyAt(s.player.getX() - 50, s.player.getY() - 43);
	}
}
