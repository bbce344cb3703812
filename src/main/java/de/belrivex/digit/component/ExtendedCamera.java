package de.belrivex.digit.component;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;

import de.belrivex.digit.domain.Player;

/**
 * The level's camera. It follows the player but keeps its view inside the level, which is 32
 * cells of 100 wide and 22 cells of 87 high.
 */
public class ExtendedCamera extends OrthographicCamera {

	private static final float LEVEL_WIDTH = 32 * 100;
	private static final float LEVEL_HEIGHT = 22 * 87;

	private final Player player;

	public ExtendedCamera(Player player) {
		this.player = player;
	}

	/**
	 * Centres the view on the player. Near an edge the view stops at the edge; a view as large as
	 * the level (the start of the zoom) shows the whole level.
	 */
	public void followPlayer() {
		position.x = clamp(player.getX(), viewportWidth, LEVEL_WIDTH);
		position.y = clamp(player.getY(), viewportHeight, LEVEL_HEIGHT);
	}

	private static float clamp(float centre, float view, float level) {
		if (view >= level)
			return level / 2;
		return MathUtils.clamp(centre, view / 2, level - view / 2);
	}
}
