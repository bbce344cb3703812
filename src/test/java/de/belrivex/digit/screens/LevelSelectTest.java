package de.belrivex.digit.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import de.belrivex.digit.DeviceTest;
import de.belrivex.digit.R;
import de.belrivex.digit.domain.Inventory;

/** Job 10: level select. */
public class LevelSelectTest extends DeviceTest {

	private void toSelect() throws Exception {
		tap("Level Game");
		waitFor(LevelSelectScreen.class);
	}

	private String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void aNewGameOffersLevelOneWithNormalWeaponsAndStartOpensIt() throws Exception {
		startToMenu();
		toSelect();
		assertNotNull(label("Level 1"));
		assertNotNull(label("Highscore:0"));
		assertNotNull(label("Normal"));
		// the switch buttons tell that there is no level chooser and no weapons
		d.touch(1300, 620);
		assertEquals(d.activity.getString(R.string.noLevelChooser), dialogText());
		d.touch(1350, 420);
		assertEquals(d.activity.getString(R.string.noWeapons), dialogText());

		tap("Start");
		assertTrue(shows("data/loadback.png"));
		waitFor(LevelScreen.class);
		assertEquals(1, game().getLevel().id);
		assertEquals(8, ((LevelScreen) game().getScreen()).diamonds);
		// loading a level leaves none of its map's textures behind
		int textures = Texture.getNumManagedTextures();
		game().selectLevel(1);
		assertEquals(textures, Texture.getNumManagedTextures());
	}

	@Test
	public void ticketLevelsAndWeaponsAreOfferedAndStartSpendsTheTicket() throws Exception {
		startToMenu();
		Inventory inv = game().getInventory();
		inv.levelTicket3 = 1;
		inv.levelTicket5 = 1;
		inv.bombs = 2;
		inv.shield = 1;
		toSelect();
		// level arrows: 1 -> 3 -> 5 -> 1, and left from 1 wraps to 5
		d.touch(1440, 630);
		assertNotNull(label("Level 3"));
		d.touch(1440, 630).touch(1440, 630);
		assertNotNull(label("Level 1"));
		d.touch(140, 630);
		assertNotNull(label("Level 5"));
		// weapon A by touch, weapon B by keys (up selects row B, right steps to the next weapon)
		d.touch(1440, 430);
		assertNotNull(label("Bombs (2)"));
		d.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertNotNull(label("Shield (1)"));
		assertEquals(1, game().getWeaponA());
		assertEquals(2, game().getWeaponB());

		tap("Start");
		waitFor(LevelScreen.class);
		assertEquals(5, game().getCurrentLevel());
		assertEquals(5, game().getLevel().id);
		assertEquals(0, inv.levelTicket5);
		assertEquals(1, inv.levelTicket3);
	}
}
