package de.belrivex.digit.component;

import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves its actor along a path over the duration. The path is taken relative to where the actor
 * stands when the action begins, so a path from (0, 0) starts right there.
 */
public class MoveAlongAction extends TemporalAction {

	private Path<Vector2> path;
	private float startX;
	private float startY;
	private final Vector2 point = new Vector2();

	/**
	 * Taken from the action pool, like the actions of Actions.
	 */
	public static MoveAlongAction obtain(Path<Vector2> path, float duration) {
		MoveAlongAction action = Actions.action(MoveAlongAction.class);
		action.path = path;
		action.setDuration(duration);
		return action;
	}

	@Override
	protected void begin() {
		startX = target.getX();
		startY = target.getY();
	}

	@Override
	protected void update(float percent) {
		path.valueAt(point, percent);
		target.setPosition(startX + point.x, startY + point.y);
	}

	@Override
	public void reset() {
		super.reset();
		path = null;
	}
}
