/*
 * Runs one level of a tunnel-digging game. onStart rebuilds the player, the items, the enemy
 * queue, the hearts and the HUD from the game's current level and sets a two-second intro zoom.
 * render then advances the timers, movement, spawning and collisions each frame, and draws the
 * dirt, the tunnels, the actors, the catch overlay and the stage in that order. Items, enemies and
 * shots receive this screen in their constructors, and its public methods (addPoints, killEnemy,
 * removeItem, explode, reduceLife) change the same lists render is walking, so several loops
 * re-check indexes after each call. Losing a life pauses play for three seconds and then either
 * respawns or ends the game, while taking the last diamond calls win.
 */
package de.belrivex.digit.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import de.belrivex.digit.DigIt;
import de.belrivex.digit.component.Dpad;
import de.belrivex.digit.component.ExtendedCamera;
import de.belrivex.digit.component.MoveAlongAction;
import de.belrivex.digit.component.ParticleEffectActor;
import de.belrivex.digit.domain.AddBomb;
import de.belrivex.digit.domain.Bomb;
import de.belrivex.digit.domain.Cherry;
import de.belrivex.digit.domain.Constants;
import de.belrivex.digit.domain.Diamond;
import de.belrivex.digit.domain.Enemy;
import de.belrivex.digit.domain.Item;
import de.belrivex.digit.domain.Life;
import de.belrivex.digit.domain.Player;
import de.belrivex.digit.domain.Sack;
import de.belrivex.digit.domain.Shield;
import de.belrivex.digit.domain.Shot;
import de.belrivex.digit.domain.Treasure;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class LevelScreen extends StagedScreen {

  /**
   * Built around the player so followPlayer can centre on it; its viewport is widened during the
   * intro zoom in render.
   */
  private final ExtendedCamera camera;
  private final SpriteBatch batch;
  private final ShapeRenderer shapeBatch;
  /**
   * Shared scratch rectangle for the canMoveTo checks; each call overwrites it.
   */
  protected Rectangle rect = new Rectangle();
  /**
   * Copied from game.items in onStart and then changed freely here: pickups, treasures and bombs
   * are added, and consumed or destroyed items are removed.
   */
  protected List<Item> items = new LinkedList<Item>();
  /**
   * Particle actors drawn with the world batch; render removes each one once isFinished reports
   * true.
   */
  protected Array<ParticleEffectActor> effects = new Array<ParticleEffectActor>();
  /**
   * Floating score labels in world coordinates; render drops each label once its fade-and-rise
   * actions have ended.
   */
  protected Array<Label> pointLabels = new Array<Label>();
  private Color yellow = new Color(1.0f, 0.85f, 0.2f, 1.0f);
  private final Dpad dpad;

  /**
   * Enemies on the field, which act, collide and draw each frame.
   */
  protected Array<Enemy> visEnemy = new Array<Enemy>();
  /**
   * Enemies waiting to spawn; render pops from the end, so the last queued enemy appears first,
   * and killed enemies are pushed back here.
   */
  protected Array<Enemy> waitEnemy = new Array<Enemy>();
  protected Array<Shot> shots = new Array<Shot>();

  private final Image buttonA;
  private final Image buttonB;
  private final Image layer;
  private final Label scoreLabel;
  private final Array<Image> hearts;
  private final Image timeimg;
  /**
   * Seconds until the next spawn; it counts down only while catchTimer is not positive. render
   * does not restart it after a spawn, so while it stays at or below zero one waiting enemy is
   * released per frame.
   */
  protected float spawnTimer;

  /**
   * Diamonds still on the field; render calls win once this drops below one while running.
   */
  protected int diamonds = 0;

  /**
   * When the level is being started the camera makes a zoom to the game. While
   * this is happening the timer is running.
   */
  private float startTimer;

  /**
   * Seconds of catch mode set by startCatch; while positive, touching an enemy kills it, spawning
   * pauses and an hourglass digit is drawn.
   */
  public float catchTimer;

  /**
   * Cooldown in seconds of weapon 0 (shot), set to 20 on use; the button is hidden until it runs
   * out.
   */
  private float weapon0Timer;

  /**
   * Cooldown of weapon 1 (bomb), set to 30 on use.
   */
  private float weapon1Timer;

  /**
   * Cooldown of weapon 2 (shield), set to 40 on use.
   */
  private float weapon2Timer;

  /**
   * Gates all game logic: false during the intro zoom, the death animation and after win or loose.
   */
  protected boolean running = false;

  /**
   * Bubble drawn over the player at 70% alpha while shieldTimer is positive.
   */
  private final TextureRegion shield;

  /**
   * Seconds of shield left; while positive, enemy contact costs nothing.
   */
  protected float shieldTimer;

  protected Random random = new Random();

  /**
   * Hourglass digits for catch mode: index 0 holds "t1", so index n shows the digit n+1.
   */
  protected TextureRegion[] timer = new TextureRegion[10];

  /**
   * Reused blast area for explode.
   */
  protected Circle circle = new Circle();

  protected Player player;

  /** When set, button A runs this instead of using a weapon. */
  private Runnable aListener;

  /**
   * Creates the HUD actors once; onStart clears the stage and re-adds them on every start. The
   * 1600 by 960 ortho size is the normal play view that the intro zoom shrinks back to.
   */
  public LevelScreen(DigIt game) {
    super(game);

    player = new Player(game, this, Player.PlayerKind.BOY);

    camera = new ExtendedCamera(player);
    camera.setToOrtho(false, 1600f, 960f);
    batch = new SpriteBatch();
    shapeBatch = new ShapeRenderer();

    dpad = new Dpad(game);
    buttonA = new Image(game.tr("Switch_A"));
    buttonB = new Image(game.tr("Switch_B"));
    buttonA.setScale(1.5f);
    buttonB.setScale(1.5f);
    buttonA.setColor(1, 1, 1, 0.8f);
    buttonB.setColor(1, 1, 1, 0.8f);
    dpad.setColor(1, 1, 1, 0.8f);
    buttonA.setPosition(1400, 300);
    buttonB.setPosition(1200, 100);
    buttonA.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        buttonAPressed();
      }
    });
    buttonB.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        buttonBPressed();
      }
    });
    dpad.setPosition(50, 50);
    layer = new Image(game.tr("black"));
    // A 100-unit band across the stage top behind the score and the hearts.
    layer.setWidth(getStage().getWidth());
    layer.setHeight(100);
    layer.setColor(1, 1, 1, 0.7f);
    layer.setPosition(0, stage.getHeight() - layer.getHeight());
    scoreLabel = new Label("", game.menuStyle);
    scoreLabel.setPosition(100, stage.getHeight() - 50);
    hearts = new Array<Image>();
    timeimg = new Image(game.tr("hourglass"));
    timeimg.setPosition(700, 860);

    // Loads t1 to t10 into indexes 0 to 9.
    for (int i = 0; i < 10; i++)
      timer[i] = game.tr("t" + (i + 1));
    shield = game.tr("bubble2");
  }

  /**
   * Resets everything for a fresh attempt. It must run before render, because it fills the enemy
   * queue, counts the diamonds and sets the intro timer.
   */
  @Override
  public void onStart() {
    super.onStart();

    // win and loose set this to route button A to their continue action; clearing it makes button
    // A fire weapons again.
    aListener = null;

    // Leaves level music running if it is already the current track, so restarting a level does
    // not restart the song.
    if (game.getMusicManager().getCurrentMusic() != game.levelMusic) {
      game.getMusicManager().play(game.levelMusic, true);
    }

    weapon0Timer = 0f;
    weapon1Timer = 0f;
    weapon2Timer = 0f;

    game.getGoogleServices().hideSmartBanner();

    player.reset();
    // Level cells are 200 by 174 units and the player starts at the cell centre; for example
    // startx 2 and starty 1 give (500, 261).
    player.setPosition(game.getLevel().startx * 200 + 100, game.getLevel().starty * 174 + 87);
    player.direction = Player.DIR_UP;

    shots.clear();
    items.clear();
    items.addAll(game.items);
    // Removes the overlays left by win, loose or a death animation; the HUD actors are added back
    // just below.
    stage.clear();
    diamonds = 0;
    for (Item item : items) {
      if (item instanceof Diamond)
        diamonds++;
    }

    dpad.setDirection(0);
    stage.addActor(dpad);
    stage.addActor(layer);
    stage.addActor(scoreLabel);
    stage.addActor(buttonA);
    stage.addActor(buttonB);

    hearts.clear();
    for (int i = 0; i < game.getLifes(); i++) {
      Image heart = new Image(game.heart);
      // The first heart sits at x = 1510 minus its width, and each further heart is 150 units
      // further left, along the top edge.
      heart.setPosition(1510f - heart.getWidth() - hearts.size * 150, stage.getHeight() - heart.getHeight());
      hearts.add(heart);
      stage.addActor(heart);
    }

    visEnemy.clear();
    waitEnemy.clear();

    // The first enemy appears once the level's spawntime has elapsed after the intro.
    spawnTimer = game.getLevel().spawntime;

    // Each character '1' to '4' in the level's monsters string queues one enemy of that kind at
    // the spawn cell centre; any other character is skipped.
    for (int i = 0; i < getGame().getLevel().monsters.length(); i++) {
      char c = getGame().getLevel().monsters.charAt(i);
      if (c == '1') {
        waitEnemy.add(new Enemy(this, Enemy.EnemyKind.BLUE, game.getLevel().spawnx * 200 + 100, game.getLevel().spawny
            * 174 + 87));
      } else if (c == '2') {
        waitEnemy.add(new Enemy(this, Enemy.EnemyKind.GREEN, game.getLevel().spawnx * 200 + 100,
            game.getLevel().spawny * 174 + 87));
      } else if (c == '3') {
        waitEnemy.add(new Enemy(this, Enemy.EnemyKind.PUNK, game.getLevel().spawnx * 200 + 100,
            game.getLevel().spawny * 174 + 87));
      } else if (c == '4') {
        waitEnemy.add(new Enemy(this, Enemy.EnemyKind.NINJA, game.getLevel().spawnx * 200 + 100,
            game.getLevel().spawny * 174 + 87));
      }
    }

    // Touch and keys go to the stage, whose actors (dpad, buttons, labels) hold the listeners.
    Gdx.input.setInputProcessor(stage);
    scoreLabel.setText(Integer.toString(game.getScore()));

    running = false;
    // Two seconds of intro zoom before running becomes true.
    startTimer = 2;
  }

  @Override
  public void resize(int width, int height) {
    super.resize(width, height);
  }

  /**
   * Each frame runs the game logic only while running, then draws the world with the level camera
   * and the HUD with the stage.
   */
  @Override
  public void render(float delta) {
    super.render(delta);
    Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // Timers only count down during play, so pauses freeze cooldowns, shield and catch time.
    if (running) {
      if (catchTimer > 0)
        catchTimer -= delta;
      if (shieldTimer > 0)
        shieldTimer -= delta;

      if (weapon0Timer > 0) {
        weapon0Timer -= delta;
        // Only the frame in which a cooldown crosses zero calls updateButtons, so the hidden
        // button comes back once.
        if (weapon0Timer <= 0)
          updateButtons();
      }
      if (weapon1Timer > 0) {
        weapon1Timer -= delta;
        if (weapon1Timer <= 0)
          updateButtons();
      }
      if (weapon2Timer > 0) {
        weapon2Timer -= delta;
        if (weapon2Timer <= 0)
          updateButtons();
      }

      if (dpad.getDirection() == Dpad.LEFT) {
        player.moveLeft();
      } else if (dpad.getDirection() == Dpad.RIGHT) {
        player.moveRight();
      } else if (dpad.getDirection() == Dpad.UP) {
        player.moveUp();
      } else if (dpad.getDirection() == Dpad.DOWN) {
        player.moveDown();
      } else {
        player.stop();
      }
      player.act(delta);

      if (catchTimer <= 0)
        spawnTimer -= delta;
      if (spawnTimer <= 0) {
        if (waitEnemy.size > 0) {
          Enemy e = waitEnemy.pop();
          // Respawns at the spawn cell's x + 50 rather than its centre, and clears the enemy's
          // state through reset.
          e.reset(game.getLevel().spawnx * 200 + 50, game.getLevel().spawny * 174 + 87);
          visEnemy.add(e);
          if (e.getKind() == Enemy.EnemyKind.BLUE)
            addSplatterEffect(e.getX(), e.getY(), Color.BLUE);
        }
      }
    }

    // In the intro, the viewport shrinks linearly from the whole level to 1600 by 960. With a
    // 32-column level, startTimer 2 gives a width of 1600 + 1600 * 1 = 3200, startTimer 1 gives
    // 2400, and at 0 the normal view is restored.
    if (running)
      camera.followPlayer();
    else if (startTimer > 0) {
      startTimer -= delta;
      if (startTimer <= 0) {
        running = true;
        camera.viewportWidth = 1600f;
        camera.viewportHeight = 960f;
        camera.followPlayer();
      } else {
        camera.viewportWidth = 1600f + (((game.getLevelWidth() * 100 - 1600) * startTimer / 2));
        camera.viewportHeight = 960f + (((game.getLevelHeight() * 87 - 960) * (startTimer / 2)));
        camera.followPlayer();
      }
    }

    camera.update();

    batch.setProjectionMatrix(camera.combined);
    batch.begin();

    // The level's dirt value 1, 2 or 3 picks an alternate texture; any other value keeps the
    // default.
    Texture dirt = game.dirt;
    if (game.getLevel().dirt == 1)
      dirt = game.dirt1;
    else if (game.getLevel().dirt == 2)
      dirt = game.dirt2;
    else if (game.getLevel().dirt == 3)
      dirt = game.dirt3;

    // Tiles a 16 by 14 grid of 200 by 174 cells; j starts at -1 so the strip below row 0 is
    // covered too.
    for (int i = 0; i < 16; i++)
      for (int j = -1; j < 13; j++)
        batch.draw(dirt, i * 200, j * 87 * 2, 200, 174);
    batch.end();

    shapeBatch.setProjectionMatrix(camera.combined);
    shapeBatch.begin(ShapeRenderer.ShapeType.Filled);
    shapeBatch.setColor(0f, 0f, 0f, 0.9f);
    // Tunnels live in game.lvl[row][column], a 22 by 32 grid of 100 by 87 cells. Each open cell
    // gets a radius-88 black disc centred at (i*100 + 100, j*87 + 86); for example i 3 and j 2
    // give (400, 260).
    for (int i = 0; i < 32; i++)
      for (int j = 0; j < 22; j++)
        if (game.lvl[j][i] == 1) {
          shapeBatch.circle(i * 100 + 50 + 50, j * 87 + 43 + 43, 88);
          // Open neighbours above (j+1) or to the right get an extra disc shifted 22 up or 50
          // right, so adjacent discs merge into a tunnel. The j < 21 and i < 31 checks keep the
          // neighbour index inside the grid.
          if (j < 21) {
            if (game.lvl[j + 1][i] == 1)
              shapeBatch.circle(i * 100 + 50 + 50, j * 87 + 65 + 43, 88);
          }
          if (i < 31) {
            if (game.lvl[j][i + 1] == 1)
              shapeBatch.circle(i * 100 + 50 + 50 + 50, j * 87 + 43 + 43, 88);
          }
        }
    shapeBatch.end();
    // The shape renderer and the sprite batch each need their own begin/end, so the sprite batch
    // is reopened only after shapeBatch.end.
    batch.begin();
    player.draw(batch);

    // A shot's act can remove shots through killShot, so the size is re-checked before each
    // access.
    for (int i = 0; i < shots.size; i++) {
      if (i < shots.size)
        shots.get(i).act(delta);
    }
    for (int i = 0; i < shots.size; i++) {
      shots.get(i).draw(batch);
    }

    // Collisions are tested only while running; reduceLife sets running false, so the remaining
    // enemies this frame are drawn but do not act.
    for (int i = 0; i < visEnemy.size; i++) {
      if (running) {
        visEnemy.get(i).act(delta);
        if (visEnemy.get(i).hits(player.getBounds())) {
          if (shieldTimer <= 0) {
            if (catchTimer <= 0) {
              reduceLife();
            } else {
              // killEnemy removes this enemy from visEnemy, so i steps back; the i >= 0 check
              // below then skips the draw when the first entry was removed.
              killEnemy(getVisEnemies().get(i));
              i--;
              getGame().playHitGhost();
            }
          }
        }
      }
      if (i >= 0)
        visEnemy.get(i).draw(batch);
    }

    // performHit returning true means the player consumed the item, which is then removed here.
    // When it returns false the item keeps acting and drawing, and the size checks guard against
    // act removing it.
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).hits(player.getBounds())) {
        if (running) {
          if (items.get(i).performHit()) {
            if (items.get(i) instanceof Diamond)
              diamonds--;
            items.remove(i);
            i--;
          } else {
            items.get(i).act(delta);
            if (i < items.size())
              items.get(i).draw(batch);
          }
        } else {
          if (i < items.size())
            items.get(i).draw(batch);
        }
      } else {
        // The break after a removal matters: the loop must stop touching items.get(i) once that
        // entry is gone.
        boolean enemyHit = false;
        // enemies passing over a diamond destroy it
        if (items.get(i) instanceof Diamond && running) {
          for (Enemy e : visEnemy) {
            if (e.hits(items.get(i).bounds)) {
              if (items.get(i) instanceof Diamond)
                diamonds--;
              items.remove(i);
              i--;
              enemyHit = true;
              break;
            }
          }
        }
        if (!enemyHit) {
          if (running)
            items.get(i).act(delta);
          if (i < items.size())
            items.get(i).draw(batch);
        }
      }
    }
    // Labels are removed after their actions end, which is one second after addPointLabel.
    for (int i = 0; i < pointLabels.size; i++) {
      pointLabels.get(i).act(delta);
      if (!pointLabels.get(i).hasActions()) {
        pointLabels.removeIndex(i);
        i--;
      } else {
        pointLabels.get(i).draw(batch, 1f);
      }
    }
    for (int i = 0; i < effects.size; i++) {
      effects.get(i).act(delta);
      if (effects.get(i).isFinished()) {
        effects.removeIndex(i);
        i--;
      } else
        effects.get(i).draw(batch, 1f);
    }
    // The bubble is centred on the player; resetting the batch colour keeps later draws from
    // inheriting the 0.7 alpha.
    if (shieldTimer > 0) {
      batch.setColor(1, 1, 1, 0.7f);
      batch
          .draw(shield, player.getX() - shield.getRegionWidth() / 2, player.getY() - shield.getRegionHeight() / 2);
      batch.setColor(1, 1, 1, 1);
    }
    batch.end();

    // The digit is drawn with the stage camera so it stays at screen centre (800, 450) whatever
    // the level camera shows.
    if (catchTimer > 0) {
      Camera cam = stage.getViewport().getCamera();
      cam.update();
      Batch b = stage.getBatch();
      b.setProjectionMatrix(cam.combined);
      b.begin();

      // Truncates the remaining seconds: 7.6 gives 7, which shows t8; the cap turns the initial 10
      // into index 9 (t10).
      int which = (int) catchTimer;
      if (which > 9)
        which = 9;
      b.setColor(1, 1, 1, 0.4f);
      b.draw(timer[which], 800 - timer[which].getRegionWidth() / 2, 450 - timer[which].getRegionHeight() / 2);
      b.setColor(1, 1, 1, 1f);
      b.end();
    }
    // HUD actors are drawn last so they sit over the world.
    getStage().draw();

    // win sets running false, so this fires only once.
    if (diamonds < 1 && running)
      win();

  }

  /**
   * Re-adds the button of every weapon whose cooldown is over, whichever of A or B that weapon is
   * assigned to; adding an actor that is already on the stage only moves it to the top.
   */
  private void updateButtons() {
    if (weapon0Timer <= 0 && game.getWeaponA() == 0)
      stage.addActor(buttonA);
    if (weapon0Timer <= 0 && game.getWeaponB() == 0)
      stage.addActor(buttonB);
    if (weapon1Timer <= 0 && game.getWeaponA() == 1)
      stage.addActor(buttonA);
    if (weapon1Timer <= 0 && game.getWeaponB() == 1)
      stage.addActor(buttonB);
    if (weapon2Timer <= 0 && game.getWeaponA() == 2)
      stage.addActor(buttonA);
    if (weapon2Timer <= 0 && game.getWeaponB() == 2)
      stage.addActor(buttonB);
  }

  /**
   * Centres the text on x and lets it rise 100 units while fading over one second; render removes
   * it once the actions end.
   */
  public void addPointLabel(float x, float y, String points) {
    Label l = new Label(points, game.menuStyle);
    l.setPosition(x - l.getWidth() / 2, y);
    l.addAction(Actions.parallel(Actions.fadeOut(1f), Actions.moveBy(0, 100f, 1f)));
    pointLabels.add(l);
  }

  public void addStarEffect(float x, float y) {
    ParticleEffectActor e = new ParticleEffectActor(game, "star");
    e.setPosition(x, y);
    e.start();
    effects.add(e);
  }

  public void addSplatterEffect(float x, float y, Color color) {
    ParticleEffectActor e = new ParticleEffectActor(game, "splatter");
    e.setPosition(x, y);
    e.setColor(color);
    e.start();
    effects.add(e);
  }

  public DigIt getGame() {
    return game;
  }

  /**
   * Adds to the game score, restarts the score pulse, and marks the spot with a label and a star
   * burst.
   */
  public void addPoints(float x, float y, int points) {
    game.setScore(game.getScore() + points);
    scoreLabel.setText(Integer.toString(game.getScore()));
    scoreLabel.clearActions();
    scoreLabel.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
    addPointLabel(x, y, Integer.toString(points));
    addStarEffect(x, y);
  }

  public void removeItem(Item item) {
    items.remove(item);
  }

  /**
   * Picks one character of the level's treasures string uniformly, so repeats weight the odds:
   * with "1125", a Treasure is chosen half the time. The string must not be empty, because
   * Random.nextInt(0) throws. An unknown character adds no item, but the yellow splatter still
   * plays.
   */
  public void addTreasure(float x, float y) {
    char ch = getGame().getLevel().treasures.charAt(random.nextInt(getGame().getLevel().treasures.length()));
    if (ch == '1')
      items.add(new Treasure(this, x, y));
    else if (ch == '2')
      items.add(new Cherry(this, x, y));
    else if (ch == '3')
      items.add(new Life(this, x, y));
    else if (ch == '4')
      items.add(new AddBomb(this, x, y));
    else if (ch == '5')
      items.add(new Shield(this, x, y));
    addSplatterEffect(x, y, yellow);
  }

  /**
   * Only sacks and bombs that are not dropping block the rectangle; every other item and any
   * falling sack or bomb lets the move pass.
   */
  public boolean canMoveTo(float x, float y, float w, float h) {
    rect.set(x, y, w, h);
    for (Item i : items) {
      if ((i instanceof Sack) && !((Sack) i).isDropping() && i.hits(rect)) {
        return false;
      }
      if ((i instanceof Bomb) && !((Bomb) i).isDropping() && i.hits(rect)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Pushes a resting sack or bomb that lies left of x and overlaps the rectangle, setting its x to
   * x minus half its width. If that item's x is already below 88 the move is refused. The push
   * happens inside the check, so a true result means items may have moved.
   */
  public boolean canMoveToLeft(float x, float y, float w, float h) {
    rect.set(x, y, w, h);
    for (Item i : items) {
      if ((i instanceof Sack) && (i.getX() < x) && !((Sack) i).isDropping() && i.hits(rect)) {
        if (i.getX() < 88)
          return false;
        i.setX(x - i.getWidth() / 2);
      }
      if ((i instanceof Bomb) && (i.getX() < x) && !((Bomb) i).isDropping() && i.hits(rect)) {
        if (i.getX() < 88)
          return false;
        i.setX(x - i.getWidth() / 2);
      }
    }
    return true;
  }

  /**
   * Mirror of canMoveToLeft: a resting sack or bomb right of x is moved to x + w plus half its
   * width, and the move is refused once that item's x exceeds 3100.
   */
  public boolean canMoveToRight(float x, float y, float w, float h) {
    rect.set(x, y, w, h);
    for (Item i : items) {
      if ((i instanceof Sack) && (i.getX() > x) && !((Sack) i).isDropping() && i.hits(rect)) {
        if (i.getX() > 3100)
          return false;
        i.setX(x + w + i.getWidth() / 2);
      }
      if ((i instanceof Bomb) && (i.getX() > x) && !((Bomb) i).isDropping() && i.hits(rect)) {
        if (i.getX() > 3100)
          return false;
        i.setX(x + w + i.getWidth() / 2);
      }
    }
    return true;
  }

  /**
   * Places the new heart one slot left of the last, using the same spacing as onStart. It joins
   * the stage only when a level is selected; onStart rebuilds the hearts either way.
   */
  public void addLife() {
    game.setLifes(game.getLifes() + 1);
    Image heart = new Image(game.heart);
    heart.setPosition(1510f - heart.getWidth() - hearts.size * 150, stage.getHeight()
        - heart.getHeight());
    hearts.add(heart);
    if (game.getLevel() != null)
      stage.addActor(heart);
  }

  /**
   * Starts the death sequence. Play stops at once, the car, the head and two wheels fly off for
   * two seconds, and three seconds later the game either ends or restarts at the level start.
   */
  public void reduceLife() {
    // If popping a heart fails, the life count is left unchanged and the death sequence still
    // runs.
    try {
      final Image h = hearts.pop();
      game.setLifes(game.getLifes() - 1);
      h.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f), Actions.scaleTo(3, 3, 0.5f)), Actions
          .run(new Runnable() {

            public void run() {
              h.remove();
            }
          })));
    } catch (Exception e) {
    }
    running = false;
    player.dying = true;
    final Image car = new Image(player.car);
    car.setOrigin(player.car.getRegionWidth() / 2, player.car.getRegionHeight() / 2);
    car.setScale(0.25f);
    // Converts the world position to stage coordinates. project gives screen coordinates with y
    // up, unproject treats its input as y down, and the subtraction from the stage height undoes
    // that flip.
    Vector3 p = new Vector3(player.getX() - player.car.getRegionWidth() / 4,
        player.getY() - player.car.getRegionWidth() / 8, 0);
    if (DigIt.doDebug)
      Gdx.app.log(DigIt.TAG, "Game coords:" + p.x + "," + p.y);
    camera.project(p);
    if (DigIt.doDebug)
      Gdx.app.log(DigIt.TAG, "Screen coords:" + p.x + "," + p.y);
    stage.getCamera().unproject(p);
    p.y = stage.getHeight() - p.y;
    if (DigIt.doDebug)
      Gdx.app.log(DigIt.TAG, "Stage coords:" + p.x + "," + p.y);
    car.setPosition(p.x, p.y);
    stage.addActor(car);

    // The car flies away from the camera centre; the head and the first wheel use the opposite
    // test and the second wheel matches the car, so the pieces scatter in both directions.
    float off = camera.position.x > player.getX() ? 600f : -600f;
    // In a non-continuous Catmull-Rom spline the first and last points only steer the ends, so the
    // path runs from the origin up to (off/2, 500) and on to (off, -250).
    Vector2[] positions = {new Vector2(0, 0), new Vector2(0, 0), new Vector2(off * 0.5f, 500),
        new Vector2(off, -250), new Vector2(off * 1.5f, -500)};

    car.addAction(Actions.sequence(Actions.parallel(
        MoveAlongAction.obtain(new CatmullRomSpline(positions, false), 2f), Actions.rotateBy(720f, 2f),
        Actions.fadeOut(2f)), Actions.run(new Runnable() {

      public void run() {
        car.remove();
      }
    })));

    final Image head = new Image(player.head);
    head.setScale(0.25f);
    head.setOrigin(head.getWidth() / 2f, head.getHeight() / 2f);
    p = new Vector3(player.getX() - player.car.getRegionWidth() / 4,
        player.getY() - player.car.getRegionWidth() / 8, 0);
    camera.project(p);
    stage.getCamera().unproject(p);
    p.y = stage.getHeight() - p.y;
    head.setPosition(p.x, p.y);
    stage.addActor(head);

    off = camera.position.x < player.getX() ? 200f : -200f;
    Vector2[] headp = {new Vector2(0, 0), new Vector2(0, 0), new Vector2(off * 0.5f, 500), new Vector2(off, -250),
        new Vector2(off * 1.5f, -500)};

    head.addAction(Actions.sequence(Actions.parallel(
        MoveAlongAction.obtain(new CatmullRomSpline(headp, false), 2f), Actions.rotateBy(-720f, 2f),
        Actions.fadeOut(2f)), Actions.run(new Runnable() {

      public void run() {
        head.remove();
      }
    })));

    final Image wheel = new Image(player.wheel);
    wheel.setOrigin(wheel.getWidth() / 2f, wheel.getHeight() / 2f);
    wheel.setPosition(player.getX(), player.getY());
    wheel.setScale(0.25f);
    p = new Vector3(player.getX() - player.car.getRegionWidth() / 4,
        player.getY() - player.car.getRegionWidth() / 8, 0);
    camera.project(p);
    stage.getCamera().unproject(p);
    p.y = stage.getHeight() - p.y;
    wheel.setPosition(p.x, p.y);

    stage.addActor(wheel);
    off = camera.position.x < player.getX() ? 300f : -300f;

    Vector2[] wheelp = {new Vector2(0, 0), new Vector2(0, 0), new Vector2(off * 0.5f, 200), new Vector2(off, -100),
        new Vector2(off * 1.5f, -200)};

    wheel.addAction(Actions.sequence(
        Actions.parallel(MoveAlongAction.obtain(new CatmullRomSpline(wheelp, false), 2f), Actions.rotateBy(-720f, 2f),
            Actions.fadeOut(2f)), Actions.run(new Runnable() {

          public void run() {
            wheel.remove();
          }
        })));

    final Image wheel2 = new Image(player.wheel);
    wheel2.setOrigin(wheel2.getWidth() / 2f, wheel2.getHeight() / 2f);
    wheel2.setPosition(player.getX(), player.getY());
    wheel2.setScale(0.25f);
    p = new Vector3(player.getX() - player.car.getRegionWidth() / 4,
        player.getY() - player.car.getRegionWidth() / 8, 0);
    camera.project(p);
    stage.getCamera().unproject(p);
    p.y = stage.getHeight() - p.y;
    wheel2.setPosition(p.x, p.y);

    stage.addActor(wheel2);

    off = camera.position.x > player.getX() ? 800f : -800f;
    Vector2[] wheel2p = {new Vector2(0, 0), new Vector2(0, 0), new Vector2(off * 0.5f, 600), new Vector2(off, -300),
        new Vector2(off * 1.5f, -600)};
    wheel2.addAction(Actions.sequence(Actions.parallel(
        MoveAlongAction.obtain(new CatmullRomSpline(wheel2p, false), 2f), Actions.rotateBy(-720f, 2f),
        Actions.fadeOut(2f)), Actions.run(new Runnable() {

      public void run() {
        wheel2.remove();
      }
    })));

    game.playLoose();

    // The three-second delay outlasts the two-second flight of the pieces.
    stage.addAction(Actions.sequence(Actions.delay(3f), Actions.run(new Runnable() {
      public void run() {
        if (game.getLifes() < 1)
          loose();
        else {
          // On respawn every visible enemy goes back to the queue, every item is undropped and the
          // next enemy comes after one second.
          running = true;
          player.setPosition(game.getLevel().startx * 200 + 100, game.getLevel().starty * 174 + 87);
          player.reset();
          waitEnemy.addAll(visEnemy);
          for (Item item : items)
            item.undrop();
          visEnemy.clear();
          spawnTimer = 1;
        }
      }
    })));
  }

  /**
   * Awards 100 points and sends the enemy back to the queue so it can spawn again. An expired
   * spawnTimer is restarted to the level's spawntime; a countdown still running is left alone.
   */
  public void killEnemy(Enemy enemy) {
    addPoints(enemy.getX(), enemy.getY(), 100);
    visEnemy.removeValue(enemy, true);
    waitEnemy.add(enemy);
    if (spawnTimer <= 0)
      spawnTimer = getGame().getLevel().spawntime;

  }

  public Player getPlayer() {
    return player;
  }

  /**
   * Returns the live array that render iterates, so removing from it during play shifts render's
   * indexes.
   */
  public Array<Enemy> getVisEnemies() {
    return visEnemy;
  }

  /**
   * Freezes play and lays the result overlay over the HUD. The highscore check reads the stored
   * value before postHighscore sends the new score.
   */
  public void win() {
    running = false;
    game.playWin();

    Image img = new Image(game.tr("black"));
    img.setColor(1, 1, 1, 0.6f);
    img.setScale(2f);
    stage.addActor(img);

    Label label = new Label("Score:", game.menuStyle);
    label.setPosition(500, 400);
    stage.addActor(label);

    label = new Label(Integer.toString(game.getScore()), game.menuStyle);
    label.setPosition(900, 400);
    stage.addActor(label);

    img = new Image(game.tr("win"));
    img.setPosition(800f - img.getWidth() / 2, 600);
    stage.addActor(img);

    if (game.getScore() > game.getGoogleServices().getHighscore()) {
      label = new Label("New Highscore !!", game.menuStyle);
      label.setPosition(800f - label.getWidth() / 2, 300);
      stage.addActor(label);
    }
    game.getGoogleServices().finishLevel(game.getCurrentLevel());
    game.getGoogleServices().postHighscore(game.getScore());
    game.getGoogleServices().showSmartBanner();

    label = new Label(game.getMsg().get("Proceed"), game.menuStyle);
    label.setPosition(800f - label.getWidth() / 2, 100);
    stage.addActor(label);
    label.addListener(new ClickListener() {

      @Override
      public void clicked(InputEvent ev, float x, float y) {
        game.playClick();
        game.selectLevel(game.getLevel().next);
        game.fadeThenEnd(LevelScreen.this, "select");
      }
    });
    // Button A and the Proceed label both advance to the next level; button B keeps calling
    // useWeapon.
    aListener = new Runnable() {

      public void run() {
        game.playClick();
        game.selectLevel(game.getLevel().next);
        game.fadeThenEnd(LevelScreen.this, "select");
      }
    };
  }

  /**
   * Same overlay as win but with no level finish; both the label and button A fade back to the
   * menu.
   */
  public void loose() {
    running = false;

    Image img = new Image(game.tr("black"));
    img.setColor(1, 1, 1, 0.6f);
    img.setScale(2f);
    stage.addActor(img);

    Label label = new Label("Score:", game.menuStyle);
    label.setPosition(500, 400);
    stage.addActor(label);

    label = new Label(Integer.toString(game.getScore()), game.menuStyle);
    label.setPosition(900, 400);
    stage.addActor(label);
    img = new Image(game.tr("gameover"));
    img.setPosition(800f - img.getWidth() / 2, 600);
    stage.addActor(img);

    if (game.getScore() > game.getGoogleServices().getHighscore()) {
      label = new Label("New Highscore !!", game.menuStyle);
      label.setPosition(800f - label.getWidth() / 2, 300);
      stage.addActor(label);
    }
    game.getGoogleServices().postHighscore(game.getScore());
    game.getGoogleServices().showSmartBanner();

    label = new Label("Back to Menu", game.menuStyle);
    label.setPosition(800f - label.getWidth() / 2, 100);
    stage.addActor(label);
    label.addListener(new ClickListener() {

      @Override
      public void clicked(InputEvent ev, float x, float y) {
        game.fadeThenEnd(LevelScreen.this, "menu");
      }
    });
    game.playLevelLost();

    aListener = new Runnable() {

      public void run() {
        game.fadeThenEnd(LevelScreen.this, "menu");
      }
    };
  }

  /**
   * Shows the pressed image for half a second. After win or loose, aListener takes the press
   * instead of a weapon.
   */
  private void buttonAPressed() {
    buttonA.setDrawable(new TextureRegionDrawable(game.tr("Switch_Ah")));

    buttonA.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {

      public void run() {
        buttonA.setDrawable(new TextureRegionDrawable(game.tr("Switch_A")));
      }
    })));

    if (aListener != null)
      aListener.run();
    else
      useWeapon(game.getWeaponA());
  }

  private void buttonBPressed() {
    buttonB.setDrawable(new TextureRegionDrawable(game.tr("Switch_Bh")));

    buttonB.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {

      public void run() {
        buttonB.setDrawable(new TextureRegionDrawable(game.tr("Switch_B")));
      }
    })));
    useWeapon(game.getWeaponB());
  }

  /**
   * Fires only when the chosen weapon's cooldown is over. A bomb or shield also needs stock, and
   * one unit is removed from the inventory on use.
   */
  private void useWeapon(int weapon) {
    // Shots start one cell ahead (100 sideways or 87 vertically) and move 200 or 174 units in that
    // direction.
    if (weapon == 0 && weapon0Timer <= 0) {
      if (player.direction == Player.DIR_UP) {
        Shot shot = new Shot(this, player.getX(), player.getY() + 87, 0, 174);
        shots.add(shot);
        ParticleEffectActor pe = new ParticleEffectActor(getGame(), "shot");
        shot.effect = pe;
        pe.start();
        effects.add(pe);
      } else if (player.direction == Player.DIR_DOWN) {
        Shot shot = new Shot(this, player.getX(), player.getY() - 87, 0, -174);
        shots.add(shot);
        ParticleEffectActor pe = new ParticleEffectActor(getGame(), "shot");
        shot.effect = pe;
        pe.start();
        effects.add(pe);
      } else if (player.direction == Player.DIR_LEFT) {
        Shot shot = new Shot(this, player.getX() - 100, player.getY(), -200, 0);
        shots.add(shot);
        ParticleEffectActor pe = new ParticleEffectActor(getGame(), "shot");
        shot.effect = pe;
        pe.start();
        effects.add(pe);
      } else if (player.direction == Player.DIR_RIGHT) {
        Shot shot = new Shot(this, player.getX() + 100, player.getY(), 200, 0);
        shots.add(shot);
        ParticleEffectActor pe = new ParticleEffectActor(getGame(), "shot");
        shot.effect = pe;
        pe.start();
        effects.add(pe);
      }
      game.playWeapon0();
      weapon0Timer = 20;
    } else if (weapon == 1 && game.getInventory().bombs > 0 && weapon1Timer <= 0) {
      game.reduceInventory(Constants.ADDBOMB);
      weapon1Timer = 30;
      if (player.direction == Player.DIR_UP || player.direction == Player.DIR_DOWN) {
        // Bombs go 150 below when facing up or down, and 160 behind the player when facing left or
        // right.
        Bomb bomb = new Bomb(this, player.getX(), player.getY() - 150);
        items.add(bomb);
      } else if (player.direction == Player.DIR_LEFT) {
        Bomb bomb = new Bomb(this, player.getX() + 160, player.getY());
        items.add(bomb);
      } else if (player.direction == Player.DIR_RIGHT) {
        Bomb bomb = new Bomb(this, player.getX() - 160, player.getY());
        items.add(bomb);
      }
      game.playWeapon0();
    } else if (weapon == 2 && game.getInventory().shield > 0 && weapon2Timer <= 0) {
      game.reduceInventory(Constants.ADDSHIELD);
      weapon2Timer = 40;
      // The shield protects for 10 seconds, while the button stays hidden for the 40-second
      // cooldown.
      shieldTimer = 10;
      game.playWeapon0();
    } else
      return;

    // Takes the button of the weapon that fired off stage during its cooldown. updateButtons
    // restores it when the timer drops to zero.
    if (game.getWeaponA() == weapon)
      buttonA.remove();
    if (game.getWeaponB() == weapon)
      buttonB.remove();
  }

  /**
   * Lets the trail effect wind down instead of vanishing; render drops it from effects once it
   * reports finished.
   */
  public void killShot(Shot shot) {
    shots.removeValue(shot, true);
    if (shot.effect != null)
      shot.effect.allowCompletion();
  }

  @Override
  public void onButtonDown(int keyCode) {
    // Keys.UNKNOWN also counts as button A, as do the DPAD centre and gamepad A.
    if (keyCode == Keys.UNKNOWN || keyCode == Keys.DPAD_CENTER || keyCode == Keys.BUTTON_A) {
      buttonAPressed();
    } else if (keyCode == Keys.SOFT_LEFT || keyCode == Keys.BUTTON_B || keyCode == Keys.NUM_0
        || keyCode == Keys.BUTTON_START || keyCode == Keys.SOFT_RIGHT || keyCode == Keys.NUM_1
        || keyCode == Keys.NUMPAD_1 || keyCode == Keys.DEL || keyCode == Keys.MEDIA_PLAY_PAUSE) {
      buttonBPressed();
    } else if (keyCode == Keys.DPAD_DOWN) {
      dpad.setDirection(Dpad.DOWN);
    } else if (keyCode == Keys.DPAD_UP) {
      dpad.setDirection(Dpad.UP);
    } else if (keyCode == Keys.DPAD_LEFT) {
      dpad.setDirection(Dpad.LEFT);
    } else if (keyCode == Keys.DPAD_RIGHT) {
      dpad.setDirection(Dpad.RIGHT);
    } else
      super.onButtonDown(keyCode);
  }

  @Override
  public void onButtonUp(int keyCode) {
    super.onButtonUp(keyCode);
  }

  /**
   * Ten seconds of catch mode, which also drives the hourglass overlay index.
   */
  public void startCatch() {
    catchTimer = 10;
  }

  public void addBomb() {
    game.addInventory(Constants.ADDBOMB);
  }

  /**
   * Removes the bomb, kills every visible enemy whose bounds overlap a 200-radius circle, costs a
   * life if the player overlaps it, and opens five tunnel cells.
   */
  public void explode(Bomb bomb) {
    ParticleEffectActor pe = new ParticleEffectActor(getGame(), "explosion");
    pe.setPosition(bomb.getX(), bomb.getY());
    pe.start();
    effects.add(pe);
    game.playExplosion();
    removeItem(bomb);

    circle.set(bomb.getX(), bomb.getY(), 200);
    // backwards, since killEnemy removes from visEnemy
    for (int i = visEnemy.size - 1; i >= 0; i--) {
      Enemy e = visEnemy.get(i);
      if (Intersector.overlaps(circle, e.bounds)) {
        killEnemy(e);
      }
    }
    if (Intersector.overlaps(circle, player.getBounds()))
      reduceLife();
    // Opens a plus of cells around x/100 - 1 and y/87 - 1. A bomb at (750, 500) gives a centre of
    // (6, 4) and neighbours (5, 4), (7, 4), (6, 3) and (6, 5).
    game.setLvl((int) (bomb.getX() / 100 - 2), (int) (bomb.getY() / 87) - 1, 1);
    game.setLvl((int) (bomb.getX() / 100) - 1, (int) (bomb.getY() / 87) - 1, 1);
    game.setLvl((int) (bomb.getX() / 100) - 1, (int) (bomb.getY() / 87) - 2, 1);
    game.setLvl((int) (bomb.getX() / 100) - 1, (int) (bomb.getY() / 87), 1);
    game.setLvl((int) (bomb.getX() / 100), (int) (bomb.getY() / 87) - 1, 1);
  }

  public void addShield() {
    game.addInventory(Constants.ADDSHIELD);
  }

  /**
   * Outside play it returns the base result. During play it asks for confirmation and reports the
   * press as handled.
   */
  @Override
  public boolean onBackPressed() {
    boolean a = super.onBackPressed();
    if (!running)
      return a;
    else {

      game.getGoogleServices().confirmExit(new Runnable() {

        public void run() {
          // postRunnable moves the confirmed exit onto the rendering thread, where screen changes
          // run.
          Gdx.app.postRunnable(new Runnable() {

            public void run() {
              game.playClick();
              game.fadeThenEnd((StagedScreen) game.getScreen(), "menu");

            }
          });
        }
      });
      return true;
    }
  }
}
