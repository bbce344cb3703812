/*
 * A player car on a grid of cells 100 units wide and 87 units high. The screen calls the moveX
 * methods to set a wish direction. Each act call first nudges or detours the car onto the grid
 * line for that direction, then digs out the cell it is in, then moves it if the LevelScreen
 * allows it. Afterwards it restores the wish direction. draw renders the car, body, head and two
 * wheels at quarter scale, using the last direction actually moved. Dying or dropping freezes act,
 * and reset clears both.
 */
package de.belrivex.digit.domain;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

import de.belrivex.digit.DigIt;
import de.belrivex.digit.screens.LevelScreen;

public class Player implements Droppable{

	public enum PlayerKind {
		BOY, GIRL
	}
	

	/**
	 * These values are also stored in moveDir.
	 */
	public static final int DIR_RIGHT = 0;
	public static final int DIR_UP = 1;
	public static final int DIR_LEFT = 2;
	public static final int DIR_DOWN = 3;

	/**
	 * This is the inset used when the 143-unit collision box is placed relative to the car in act.
	 */
	protected static final int BORDER = 8;

	public static final Color brown = new Color(0.9f, 0.5f, 0.05f, 1);
	
	protected float x;
	protected float y;
	protected PlayerKind kind;
	/**
	 * One of the DIR_ constants, or -1 after stop(). It holds the requested direction, which act
	 * may swap for one frame.
	 */
	protected int moveDir;
	protected Rectangle bounds = new Rectangle();
	/**
	 * This is the direction of the last successful move. Only draw reads it, to choose the sprite
	 * orientation.
	 */
	public int direction;

	public boolean dying = false;

	/**
	 * The wheel rotation angle in degrees, advanced only while moveDir is set and wrapped back
	 * below 360.
	 */
	protected float wheelDegree;

	public TextureRegion bdy;
	public TextureRegion head;
	public TextureRegion wheel;
	public final TextureRegion car;

	protected boolean flippedX = false;
	protected boolean flippedY = false;
	protected LevelScreen screen;
	protected DigIt game;
	private boolean dropping;

	public Player(DigIt game, LevelScreen screen, PlayerKind kind) {
		this.screen = screen;
		this.bdy = game.getBody(kind);
		this.head = game.getHead(kind);
		this.wheel = game.getWheel(kind);
		this.car = game.getCar(kind);

		this.game = game;
		this.kind = kind;

	}

	/**
	 * This sets the collision box to a fixed 143 by 143 at the given corner. Until act runs, the
	 * box is not offset by BORDER.
	 */
	public void setPosition( int x, int y) {
		this.x = x;
		this.y = y;
		this.bounds.setPosition(x, y);
		this.bounds.setWidth(143f);
		this.bounds.setHeight(143f);
	}


	public void stop() {
		this.moveDir = -1;
	}

	public void act(float delta){
		if (!dying && !dropping) {

			// These are the offsets from the nearest lower grid line. For example, x = 250 gives
			// dx = 250 - 200 = 50, and y = 130 gives dy = 130 - 87 = 43. Zero means aligned.
			float dx = getX() - (int) (getX() / 100) * 100;
			float dy = getY() - (int) (getY() / 87) * 87;

			// erst mal das machen, was in der anderen richtung was macht

			int cacheDir = -1;
			// Horizontal travel needs row alignment. Within 10 units the car snaps, for example y
			// = 92 gives dy = 5, so y becomes 87. Otherwise it drives vertically for this frame,
			// while cacheDir keeps the wish.
			if ((moveDir == DIR_RIGHT || moveDir== DIR_LEFT) && dy != 0f) {
				if (dy != 0f && (dy < 10 && dy > -10)) {
					y -= dy;
				} else {
					// 87 / 4 is integer division, giving 21. With a small positive dy the car goes
					// down. An upward detour is used only when dy is negative and the screen
					// allows moving up.
					if (Math.abs(dy) < 87 / 4) {
						if (dy < 0 && screen.canMoveTo(bounds.getX(), bounds.getY()
								+ delta * 2 * 87 - 10, bounds.getWidth(),
								bounds.getHeight())) {
							cacheDir = moveDir;
							moveDir = DIR_UP;
						} else {
							cacheDir = moveDir;
							moveDir  = DIR_DOWN;
						}
					} else {
						// With a larger offset, such as dy = 43, the car moves up if the screen
						// allows it and down otherwise.
						if (dy < 0) {
							cacheDir = moveDir;
							moveDir = DIR_DOWN;
						} else {
							if (screen.canMoveTo(bounds.getX(), bounds.getY()
									+ delta * 2 * 87 - 10, bounds.getWidth(),
									bounds.getHeight())) {
								cacheDir = moveDir;
								moveDir  = DIR_UP;
							} else {
								cacheDir = moveDir;
								moveDir  = DIR_DOWN;
							}
						}
					}
				}
			} else if ((moveDir == DIR_UP || moveDir==DIR_DOWN) && dx != 0f) {
				if (dx != 0f && (dx < 10 && dx > -10)) {
					x -= dx;
				} else {
					if (Math.abs(dx) < 100 / 4) {
						cacheDir = moveDir;
						if (dx < 0) {
							moveDir  = DIR_RIGHT;
						} else {
							moveDir  = DIR_LEFT;
						}
					} else {
						cacheDir = moveDir;
						if (dx < 0) {
							moveDir  = DIR_LEFT;
						} else {
							moveDir  = DIR_RIGHT;
						}
					}
				}
			}

			// These clamps keep the row and column indices below from going negative.
			if ((y - 43) < 0) {
				y = 43;
			}

			if ((x - 50) < 0) {
				x = 50;
			}

			// The level grid is indexed as [row][col], with row = (y-43)/87 and col = (x-50)/100.
			// A 0 cell is dug: it gets a brown splatter at its edge in the travel direction and a
			// sound, then it is set to 1 so the effect fires once.
			if (game.lvl[(int) (y - 43) / 87][(int) (x - 50) / 100] == 0) {
				if (moveDir == DIR_LEFT) {
					// For example, moving left at x = 250, y = 130 gives row 1 and col 2, and the
					// splatter lands at (250, 174).
					screen.addSplatterEffect((int) (x - 50) / 100 * 100
							+ 100 * 0 + 50, (int) (y - 43) / 87 * 87 + 87 * 1, brown);
				game.playNohit();
				} else if (moveDir == DIR_RIGHT) {
					screen.addSplatterEffect((int) (x - 50) / 100 * 100
							+ 100 * 1 + 50, (int) (y - 43) / 87 * 87 + 87 * 1, brown);
				game.playNohit();
				} else if (moveDir == DIR_DOWN) {
					screen.addSplatterEffect((int) (x - 50) / 100 * 100
							+ 100, (int) (y - 43) / 87 * 87 + 43, brown);
				game.playNohit();
				} else if (moveDir == DIR_UP) {
					screen.addSplatterEffect((int) (x - 50) / 100 * 100
							+ 100, (int) (y - 43) / 87 * 87 + 43 + 87, brown);
				game.playNohit();
				}
				game.lvl[(int) (y - 43) / 87][(int) (x - 50) / 100] = 1;
			}
			// jetzt das tun was bis dahin eingestellt wurde zB lauf nach oben
			if (moveDir >= 0) {
				// The wheel turns at 270 degrees per second, independent of whether the move below
				// succeeds.
				wheelDegree += 3 * 90 * delta;
				if (wheelDegree > 360) {
					wheelDegree -= 360;
				}
				if (moveDir == DIR_LEFT) {
					// The speed is two columns, or 200 units, per second. The screen checks the
					// box shifted by this frame's step before x changes, and x is then held at 100
					// or more.
					if (screen.canMoveToLeft(bounds.getX() - delta * 2 * 100, bounds.getY(),
							bounds.getWidth(), bounds.getHeight())) {
						direction = DIR_LEFT;
						x -= delta * 2 * 100;
						if(x < 100) x = 100;
					}
				} else if (moveDir == DIR_RIGHT) {
					// At the same speed to the right, x is capped at 3000.
					if (screen.canMoveToRight(bounds.getX() + delta * 2 * 100, bounds.getY(),
							bounds.getWidth(), bounds.getHeight())) {
						direction = DIR_RIGHT;
						x += delta * 2 * 100;
						if(x > 3000) x = 3000;
					}
				} else if (moveDir == DIR_UP) {
					// The vertical speed is two rows, or 174 units, per second. y is capped at
					// 1740 going up and held at 87 or more going down.
					if (screen.canMoveTo(bounds.getX(), bounds.getY() + delta*2*87  - 10,  bounds.getWidth(),  bounds.getHeight())) {
						direction = DIR_UP;
						y += delta * 2 * 87;
						if(y > 1740) y= 1740;
				}} else if (moveDir == DIR_DOWN) {
					if (screen.canMoveTo(bounds.getX(), bounds.getY() - delta*2*87  - 10,  bounds.getWidth(),  bounds.getHeight() -10)) {
						direction = DIR_DOWN;
						y -= delta * 2 * 87;
						if(y < 87) y= 87;
				}}

			}

			// This restores the wish direction, so an alignment detour lasts only for the current
			// frame.
			if (cacheDir != -1) {
				moveDir = cacheDir;
			}

			// Both axes subtract the car's width, not its height, divided by BORDER, then add
			// BORDER back.
			bounds.setPosition(x - car.getRegionWidth() / BORDER + BORDER, y
					- car.getRegionWidth() / BORDER + BORDER);

		}
	}
	
	/**
	 * Clears the two flags that make act do nothing, so the player can move again.
	 */
	public void reset(){
		this.dying = false;
		this.dropping = false;
	}

	
	public void moveLeft(){
		this.moveDir = DIR_LEFT;
	}

	public void moveRight(){
		if(this.x < screen.getGame().getLevelWidth()*100){
			moveDir = DIR_RIGHT;
		} else{
			moveDir = DIR_RIGHT;
		}
	}
	/**
	 * At or above the level's top row the car stops instead of moving up.
	 */
	public void moveUp(){
		if(this.y < screen.getGame().getLevelHeight()*87){
			moveDir = DIR_UP;
		} else{
			stop();
		}
	}
	public void moveDown(){
		this.moveDir = DIR_DOWN;
	}
	
	public boolean isDropping(){
		return dropping;
	}

	public float getX() {
		return x;
	}
	
	@Override
	public float getY() {
		return y;
	}
	
	@Override
	public void setY (float y) {
		// The position is truncated to whole units, and the collision box is rebuilt through
		// setPosition.
		setPosition((int)getX(),(int)y);
	}
	
	@Override
	public void die() {
		screen.reduceLife();
	}
	
	/**
	 * Guarded so that repeated calls shift the car up by half a row, 43 units, only once. While
	 * dropping is set, act does nothing.
	 */
	@Override
	public void startDropping () {
		if (!dropping) {
			dropping = true;
			y += 43;
		}
	}
	
	/**
	 * All parts are drawn at 0.25 scale. Because flip changes the shared TextureRegion, each
	 * branch sets the flip state explicitly every frame.
	 */
	public void draw(Batch batch) {
		if(dying ) return;
		
		if (direction == DIR_RIGHT) {
			// With quarter scale, subtracting width/8 centres the car horizontally on x.
			float carx = getX() - car.getRegionWidth() / 8;
			float cary = getY() - car.getRegionHeight() / 8 - 22;

			if (car.isFlipX())
				car.flip(true, false);
			batch.draw(car, carx, cary, 0, 0, car.getRegionWidth(),
					car.getRegionHeight(), 0.25f, 0.25f, 0f);

			float bdyx = carx + car.getRegionWidth() / 8 - 6;
			float bdyy = cary + 44;
			if (bdy.isFlipX())
				bdy.flip(true, false);
			if (bdy.isFlipY())
				bdy.flip(false, true);
			if (head.isFlipX())
				head.flip(true, false);
			if (head.isFlipY())
				head.flip(false, true);

			batch.draw(bdy, bdyx - bdy.getRegionWidth() / 8, bdyy, 0, 0,
					bdy.getRegionWidth(), bdy.getRegionHeight(), 0.25f, 0.25f,
					0f);

			bdyy += (bdy.getRegionHeight()/4 - 3);
			bdyx = carx + car.getRegionWidth() / 8  - 6 - (head.getRegionWidth() / 8);
			
			batch.draw(head, bdyx, bdyy, 0, 0,
					head.getRegionWidth(), head.getRegionHeight(), 0.25f, 0.25f,
					0f);

			// The wheels sit 40 and 108 units along the car and turn about their centres by minus
			// wheelDegree.
			batch.draw(wheel, carx + 40 - wheel.getRegionWidth() / 2, cary + 4
					- wheel.getRegionHeight() / 2, wheel.getRegionWidth() / 2,
					wheel.getRegionHeight() / 2, wheel.getRegionWidth(),
					wheel.getRegionHeight(), 0.25f, 0.25f, -wheelDegree);

			batch.draw(wheel, carx + 108 - wheel.getRegionWidth() / 2, cary + 4
					- wheel.getRegionHeight() / 2, wheel.getRegionWidth() / 2,
					wheel.getRegionHeight() / 2, wheel.getRegionWidth(),
					wheel.getRegionHeight(), 0.25f, 0.25f, -wheelDegree);

		} else if (direction == Player.DIR_LEFT) {
			float carx = getX() - car.getRegionWidth() / 8;
			float cary = getY() - car.getRegionHeight() / 8 - 22;

			// Facing left mirrors the car, body and head, and turns the wheels the opposite way.
			if (!car.isFlipX())
				car.flip(true, false);
			batch.draw(car, carx, cary, 0, 0, car.getRegionWidth(),
					car.getRegionHeight(), 0.25f, 0.25f, 0f);

			float bdyx = carx + car.getRegionWidth() / 8 - 6;
			float bdyy = cary + 44;
			if (!bdy.isFlipX())
				bdy.flip(true, false);
			if (bdy.isFlipY())
				bdy.flip(false, true);
			if (!head.isFlipX())
				head.flip(true, false);
			if (head.isFlipY())
				head.flip(false, true);

			batch.draw(bdy, bdyx - bdy.getRegionWidth() / 8, bdyy, 0, 0,
					bdy.getRegionWidth(), bdy.getRegionHeight(), 0.25f, 0.25f,
					0f);

			bdyy += (bdy.getRegionHeight()/4 - 3);
			bdyx = carx + car.getRegionWidth() / 8  - 6 - (head.getRegionWidth() / 8);
			
			batch.draw(head, bdyx, bdyy, 0, 0,
					head.getRegionWidth(), head.getRegionHeight(), 0.25f, 0.25f,
					0f);

			batch.draw(wheel, carx + 40 - wheel.getRegionWidth() / 2, cary + 4
					- wheel.getRegionHeight() / 2, wheel.getRegionWidth() / 2,
					wheel.getRegionHeight() / 2, wheel.getRegionWidth(),
					wheel.getRegionHeight(), 0.25f, 0.25f, wheelDegree);

			batch.draw(wheel, carx + 108 - wheel.getRegionWidth() / 2, cary + 4
					- wheel.getRegionHeight() / 2, wheel.getRegionWidth() / 2,
					wheel.getRegionHeight() / 2, wheel.getRegionWidth(),
					wheel.getRegionHeight(), 0.25f, 0.25f, wheelDegree);

		} else if (direction == Player.DIR_UP) {
			// Facing up rotates every part by 90 degrees. Because of the rotation, the offsets use
			// the car's height for x and its width for y.
			float carx = getX() + car.getRegionHeight() / 8 + 20;
			float cary = getY() - car.getRegionWidth() / 8;

			if (car.isFlipX())
				car.flip(true, false);
			if (car.isFlipY())
				car.flip(false, true);
			batch.draw(car, carx, cary, 0, 0, car.getRegionWidth(),
					car.getRegionHeight(), 0.25f, 0.25f, 90f);

			float bdyx = carx - 44;
			float bdyy = cary - 6;
			if (bdy.isFlipX())
				bdy.flip(true, false);
			if (bdy.isFlipY())
				bdy.flip(false, true);
			if (head.isFlipX())
				head.flip(true, false);
			if (head.isFlipY())
				head.flip(false, true);

			batch.draw(bdy, bdyx, bdyy + bdy.getRegionWidth() / 4 + 10, 0, 0,
					bdy.getRegionWidth(), bdy.getRegionHeight(), 0.25f, 0.25f,
					90f);

			bdyx = carx - car.getRegionHeight() / 8 - 3 - head.getRegionHeight() / 8 ;
			bdyy += bdy.getRegionWidth() / 4 - 3;

			batch.draw(head, bdyx + 12, bdyy - 14, 0, 0, head.getRegionWidth(),
					head.getRegionHeight(), 0.25f, 0.25f, 90f);

			batch.draw(wheel, carx + 4 - wheel.getRegionWidth() / 2, cary + 40
					- wheel.getRegionHeight() / 2, wheel.getRegionWidth() / 2,
					wheel.getRegionHeight() / 2, wheel.getRegionWidth(),
					wheel.getRegionHeight(), 0.25f, 0.25f, -wheelDegree);

			batch.draw(wheel, carx + 4 - wheel.getRegionWidth() / 2, cary + 108
					- wheel.getRegionWidth() / 2, wheel.getRegionWidth() / 2,
					wheel.getRegionHeight() / 2, wheel.getRegionWidth(),
					wheel.getRegionHeight(), 0.25f, 0.25f, -wheelDegree);

		} else if (direction == Player.DIR_DOWN) {
			float carx = getX() + car.getRegionHeight() / 8 + 20;
			float cary = getY() - car.getRegionWidth() / 8;

			// Facing down uses the same 90-degree rotation as up, but mirrored on X, with the
			// wheels turning the opposite way.
			if (!car.isFlipX())
				car.flip(true, false);
			if (car.isFlipY())
				car.flip(false, true);
			batch.draw(car, carx, cary, 0, 0, car.getRegionWidth(),
					car.getRegionHeight(), 0.25f, 0.25f, 90f);

			float bdyx = carx - 44;
			float bdyy = cary - 6;
			if (!bdy.isFlipX())
				bdy.flip(true, false);
			if (bdy.isFlipY())
				bdy.flip(false, true);
			if (!head.isFlipX())
				head.flip(true, false);
			if (head.isFlipY())
				head.flip(false, true);

			batch.draw(bdy, bdyx, bdyy + bdy.getRegionWidth() / 4 + 16, 0, 0,
					bdy.getRegionWidth(), bdy.getRegionHeight(), 0.25f, 0.25f,
					90f);

			bdyx = carx - car.getRegionHeight() / 8 - 3 - head.getRegionHeight() / 8 ;
			bdyy += bdy.getRegionWidth() / 4 - 3;

			batch.draw(head, bdyx + 10, bdyy, 0, 0, head.getRegionWidth(),
					head.getRegionHeight(), 0.25f, 0.25f, 90f);

			batch.draw(wheel, carx + 4 - wheel.getRegionWidth() / 2, cary + 40
					- wheel.getRegionHeight() / 2, wheel.getRegionWidth() / 2,
					wheel.getRegionHeight() / 2, wheel.getRegionWidth(),
					wheel.getRegionHeight(), 0.25f, 0.25f, wheelDegree);

			batch.draw(wheel, carx + 4 - wheel.getRegionWidth() / 2, cary + 108
					- wheel.getRegionWidth() / 2, wheel.getRegionWidth() / 2,
					wheel.getRegionHeight() / 2, wheel.getRegionWidth(),
					wheel.getRegionHeight(), 0.25f, 0.25f, wheelDegree);
		}
	
	}

	/**
	 * This returns the live rectangle that act moves each frame, not a copy.
	 */
	public Rectangle getBounds() {
		return bounds;
	}

}
