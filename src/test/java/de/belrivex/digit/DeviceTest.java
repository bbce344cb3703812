package de.belrivex.digit;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.belrivex.digit.screens.LevelScreen;
import de.belrivex.digit.screens.LevelSelectScreen;
import de.belrivex.digit.screens.MenuScreen;
import de.belrivex.digit.screens.StagedScreen;
import devicestub.Device;

/** Runs the game from its start on the stand-in device and acts on it as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
	protected Device d;

	@After
	public void finishDevice() throws Exception {
		if (d != null && !d.activity.isDestroyed())
			d.finish();
	}

	protected Device startToMenu() throws Exception {
		d = Device.start();
		return toMenu();
	}

	/** Through the splash, which loads every asset, to the menu. */
	protected Device toMenu() throws InterruptedException {
		return d.until(() -> d.game().getScreen() instanceof MenuScreen, 120);
	}

	protected DigIt game() {
		return d.game();
	}

	protected Stage stage() {
		return ((StagedScreen) d.game().getScreen()).getStage();
	}

	protected void waitFor(Class<? extends StagedScreen> screen) throws InterruptedException {
		d.until(() -> screen.isInstance(d.game().getScreen()), 10);
	}

	/** From the menu through level select into level 1, past its zoom. */
	protected void playFromMenu() throws InterruptedException {
		tap("Level Game");
		waitFor(LevelSelectScreen.class);
		tap("Start");
		waitFor(LevelScreen.class);
		d.seconds(2.1f);
	}

	/** Whether an image of this texture is on the stage. */
	protected boolean shows(String texture) {
		Texture t = d.game().getManager().get(texture, Texture.class);
		for (Actor a : stage().getActors())
			if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture() == t)
				return true;
		return false;
	}

	/** The shown label with this text, or null. */
	protected Label label(String text) {
		return find(stage().getRoot(), text);
	}

	private static Label find(Group group, String text) {
		for (Actor a : group.getChildren()) {
			if (a instanceof Label && text.contentEquals(((Label) a).getText()))
				return (Label) a;
			if (a instanceof Group) {
				Label l = find((Group) a, text);
				if (l != null)
					return l;
			}
		}
		return null;
	}

	/** A touch on the middle of the actor. */
	protected void tap(Actor a) {
		Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		d.touch(c.x, c.y);
	}

	protected void tap(String labelText) {
		Label l = label(labelText);
		if (l == null)
			throw new AssertionError("no label '" + labelText + "' on " + d.game().getScreen());
		tap(l);
	}
}
