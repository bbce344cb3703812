/*
 * Checks gamepad and key input by sending events straight to the one controller listener the game
 * registers, using a hand-made Pad whose name selects the game's button and axis mapping. press
 * keeps a button held while buttonDown is delivered and released before buttonUp, then runs one
 * frame so the game acts on it. The axis values show when a stick step counts.
 */
package de.belrivex.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import de.belrivex.digit.dialogs.OptionsDialog;
import de.belrivex.digit.screens.MenuScreen;
import de.belrivex.digit.screens.ShopScreen;

import java.util.HashSet;
import java.util.Set;

/** Job 15: gamepads and the key '1'. */
public class PadTest extends DeviceTest {

	/** A pad as the pad manager reports it: its name and the buttons held down. */
	static class Pad implements Controller {
		final String name;
		/**
		 * Buttons reported as down through getButton, for code that polls instead of listening.
		 */
		final Set<Integer> held = new HashSet<Integer>();

		Pad(String name) {
			this.name = name;
		}

		@Override public boolean getButton(int buttonCode) { return held.contains(buttonCode); }
		@Override public float getAxis(int axisCode) { return 0; }
		@Override public PovDirection getPov(int povCode) { return PovDirection.center; }
		@Override public boolean getSliderX(int sliderCode) { return false; }
		@Override public boolean getSliderY(int sliderCode) { return false; }
		@Override public Vector3 getAccelerometer(int accelerometerCode) { return Vector3.Zero; }
		@Override public void setAccelerometerSensitivity(float sensitivity) { }
		@Override public String getName() { return name; }
		@Override public void addListener(ControllerListener listener) { }
		@Override public void removeListener(ControllerListener listener) { }
	}

	private ControllerListener listener() {
		// Exactly one listener must be registered; otherwise events could reach the wrong one.
		assertEquals(1, Controllers.getListeners().size);
		return Controllers.getListeners().first();
	}

	/** A button pressed: held while the manager reports it, then released. */
	private void press(Pad pad, int button) {
		pad.held.add(button);
		listener().buttonDown(pad, button);
		pad.held.remove(button);
		listener().buttonUp(pad, button);
		// One frame lets the game loop act on the press before the test asserts.
		d.frames(1);
	}

	@Test
	public void anOuyaPadsStickAndButtonsDriveTheMenuAndItsBackButtonIsTheLevelsButtonB() throws Exception {
		startToMenu();
		Pad ouya = new Pad("OUYA Game Controller");
		listener().axisMoved(ouya, 1, 0.9f);
		// For this pad two identical stick reports make two steps down, from Level Game past
		// Ranking to Options.
		listener().axisMoved(ouya, 1, 0.9f);
		press(ouya, 97);
		assertTrue(ShadowDialog.getLatestDialog() instanceof OptionsDialog);
		ShadowDialog.getLatestDialog().dismiss();
		listener().axisMoved(ouya, 0, -0.9f);
		press(ouya, 97);
		waitFor(ShopScreen.class);
		// The shop's selector starts on the back row, so the same button returns to the menu.
		press(ouya, 97);
		waitFor(MenuScreen.class);

		game().getInventory().bombs = 1;
		game().setWeaponB(1);
		playFromMenu();
		// Weapon B is set to slot 1 with one bomb, so this button firing weapon B drops the count
		// from 1 to 0.
		press(ouya, 96);
		assertEquals(0, game().getInventory().bombs);
	}

	@Test
	public void anXboxStickRepeatsOnlyWhileMovingFurtherOut() throws Exception {
		startToMenu();
		Pad xbox = new Pad("Xbox 360 Wireless Receiver");
		listener().axisMoved(xbox, 1, 0.6f);
		listener().axisMoved(xbox, 1, 0.9f);
		// Moving from 0.6 to 0.9 steps twice and going back to 0.7 does not, so the selector stops
		// on Options.
		listener().axisMoved(xbox, 1, 0.7f);
		press(xbox, 96);
		assertTrue(ShadowDialog.getLatestDialog() instanceof OptionsDialog);
	}

	@Test
	public void otherPadsConfirmWithTheirButtons() throws Exception {
		startToMenu();
		Pad other = new Pad("Generic USB Joystick");
		// A negative value on axis 4 moves left to the shop, as DPAD_LEFT does in MenuTest.
		listener().axisMoved(other, 4, -0.9f);
		press(other, 109);
		waitFor(ShopScreen.class);
		// This button leaves the shop for the menu.
		press(other, 106);
		waitFor(MenuScreen.class);
	}

	@Test
	public void theKeyOneActsAsBackInALevel() throws Exception {
		startToMenu();
		game().getInventory().bombs = 1;
		game().setWeaponB(1);
		playFromMenu();
		d.key(KeyEvent.KEYCODE_1);
		// the level's back/pause button B fires weapon B
		assertEquals(0, game().getInventory().bombs);
	}
}
