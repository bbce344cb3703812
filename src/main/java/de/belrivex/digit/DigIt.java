/*
 * Central game object that owns the asset manager, the sounds, the level grid, the player's
 * inventory and the cached screens that the screens share. create() queues every asset and shows
 * the splash screen, initialize() blocks until those assets are loaded and then fetches them and
 * registers the controller listener, and selectLevel() fills the grid and the item list from a
 * level's JSON and TMX files. Input from the keyboard in render(), from controllers and from the
 * back key is turned into onButtonDown calls on the current StagedScreen. Screen changes go
 * through startScreen and the fade helpers, and inventory changes are written back to a
 * Base64-encoded local file.
 */
package de.belrivex.digit;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Json;

import de.belrivex.digit.component.InternalMusic;
import de.belrivex.digit.component.MusicManager;
import de.belrivex.digit.component.SoundManager;
import de.belrivex.digit.domain.Constants;
import de.belrivex.digit.domain.Diamond;
import de.belrivex.digit.domain.Inventory;
import de.belrivex.digit.domain.Item;
import de.belrivex.digit.domain.Level;
import de.belrivex.digit.domain.Player;
import de.belrivex.digit.domain.Sack;
import de.belrivex.digit.screens.BackListener;
import de.belrivex.digit.screens.GameInterface;
import de.belrivex.digit.screens.LevelScreen;
import de.belrivex.digit.screens.LevelSelectScreen;
import de.belrivex.digit.screens.MenuScreen;
import de.belrivex.digit.screens.ShopScreen;
import de.belrivex.digit.screens.SplashScreen;
import de.belrivex.digit.screens.StagedScreen;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts both as the libGDX Game driving the screens and as the BackListener and GameInterface that
 * the platform side calls into.
 */
public class DigIt extends Game implements BackListener, GameInterface {

	public static final String TAG = "DigIt";

	public static boolean doDebug = false;

	/**
	 * Work queued by consume() while the inventory is still null, replayed and emptied by
	 * applyRunAfterInit().
	 */
	protected List<Runnable> runAfterInit = new LinkedList<Runnable>();

	public TextureRegion panel;
	public TextureRegion heart;
	private Texture black;
	/**
	 * Screens created by getScreen(name), kept so each name maps to one instance for the game's
	 * lifetime.
	 */
	protected Map<String, StagedScreen> screenCache = new HashMap<String, StagedScreen>();
	public BitmapFont font;
	public Label.LabelStyle menuStyle;
	public Label.LabelStyle blackStyle;
	public Texture dirt;
	public Texture dirt1;
	public Texture dirt2;
	public Texture dirt3;
	/**
	 * Previous screen that render() keeps drawing after the current one during fadeOver, cleared
	 * when the fade action finishes.
	 */
	private StagedScreen oldStage;
	private I18NBundle msg;
	/**
	 * Level grid indexed [row][column] at twice the tile resolution; 1 is dirt and 0 is air, which
	 * is also the value getLvl reports outside the grid.
	 */
	public int[][] lvl;

	private AssetManager manager;
	private Level level;
	public Animation<TextureRegion> bjewel;
	public List<Item> items = new LinkedList<Item>();
	Random random = new Random();
	/**
	 * Grid size in doubled cells, not tiles; set by selectLevel and used as the bounds by getLvl
	 * and setLvl.
	 */
	private int levelWidth;
	private int levelHeight;

	private int lifes;
	private int score;
	private Sound sfxlost;
	private Sound sfxtoink;
	private Sound sfxexplo;
	private Sound sfxwin;
	private Sound sfxweapon0;
	private Sound sfxhitghost;
	private Sound sfxtreasure;
	private Sound[] sfxpoint;
	private Sound sfxlooselive;
	private Sound sfxhit;
	private Sound sfxdrop;
	private Sound sfxclick;
	private Sound sfxnohit;
	private Sound sfxaddlife;

	/**
	 * Weapon ids are only stored and returned here; nothing in this class reads them.
	 */
	private int weaponA;
	
	private int weaponB;
	private ControllerAdapter listener;

	/**
	 * Only runs when loadLevel finds and parses level/<level>.json; a missing or broken JSON
	 * leaves the grid, the items and the sizes from the previous level untouched.
	 */
	public void selectLevel(final int level) {
		if(loadLevel(level)) {
			
			currentLevel = level;

			String file = "level/" + level + ".tmx";
			TiledMap map = new TmxMapLoader().load(file);

			TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get(0);
			// Each tile becomes a 2x2 block, so a 10x8-tile map gives a 16-row, 20-column grid;
			// new int arrays start at 0, so empty and null cells are air without being written.
			lvl = new int[layer.getHeight()*2][layer.getWidth()*2];

			// Items from the previous level are dropped before the new map's diamonds and sacks
			// are added.
			items.clear();
			levelHeight = layer.getHeight()*2;
			levelWidth = layer.getWidth()*2;
			
			for (int y = 0; y < layer.getHeight(); y++) {
				for (int x = 0; x < layer.getWidth(); x++) {
					TiledMapTileLayer.Cell cell = layer.getCell(x, y);
					if (cell != null && cell.getTile() != null) {
						int id = cell.getTile().getId();
						// A dirt tile fills its top-left cell, and it fills the connecting cell
						// below or to the right only when that neighbour is also dirt. Dirt at
						// tiles (0,0) and (1,0) sets lvl[0][0], lvl[0][1] and lvl[0][2], so the
						// two blocks join, while lvl[1][1] stays 0.
						if (id == 1) { // dirt
							lvl[y*2][x*2] = 1;
							if(y < layer.getHeight() + 1) {
								TiledMapTileLayer.Cell cell2 = layer.getCell(x, y + 1);
								if (cell2 != null && cell2.getTile() != null) {
									if(cell2.getTile().getId() == 1) {
										lvl[y*2+1][x*2] = 1;
									}
								}
							}
							if(x < layer.getWidth() + 1) {
								TiledMapTileLayer.Cell cell2 = layer.getCell(x + 1, y);
								if (cell2 != null && cell2.getTile() != null) {
									if(cell2.getTile().getId() == 1) {
										lvl[y*2][x*2+1] = 1;
									}
								}
							}
						} else if (id == 2) { // diamond
							// Items are placed at the centre of a 200x174 cell, so tile (2,1) puts
							// a diamond at (500, 261); both item kinds share the one cached
							// "level" screen.
							items.add(new Diamond((LevelScreen) getScreen("level"), x * 200 + 100, y * 174 + 87));
						} else if (id == 3) { // sack
							items.add(new Sack((LevelScreen) getScreen("level"), x * 200 + 100, y * 174 + 87));
						} else { // air
							lvl[y*2][x*2] = 0;
						}
					}
				}
			}
			// The map is only needed to fill the grid, so it is disposed here; the grid and the
			// items keep no reference to it.
			map.dispose();
		}
	}

	/**
	 * Left-pads the decimal value with zeros up to digs characters, so lead(4, 7) gives "0007"; a
	 * value that is already long enough comes back unchanged, so lead(2, 123) gives "123".
	 */
	public String lead(int digs, int val) {
		StringBuilder s = new StringBuilder(Integer.toString(val));
		while(s.length() < digs) {
			s.insert(0, "0");
		}
		return s.toString();
	}

	/**
	 * Must run after create() has queued the assets: finishLoading blocks until every queued asset
	 * is loaded, and each later get or tr() call needs its asset to be loaded. The inventory is
	 * loaded first, so consume() stops queueing work from this point on.
	 */
	public void initialize() {
		loadInventory();

		manager.finishLoading();
		sfxclick = manager.get("sfx/click.ogg", Sound.class);
		sfxaddlife = manager.get("sfx/crystal.ogg", Sound.class);
		sfxlost = manager.get("sfx/levellost.wav", Sound.class);
		sfxhit = manager.get("sfx/hit.wav", Sound.class);
		sfxtoink = manager.get("sfx/toink.wav", Sound.class);
		sfxdrop = manager.get("sfx/drop.wav", Sound.class);
		sfxnohit = manager.get("sfx/nohit.wav", Sound.class);
		sfxexplo = manager.get("sfx/explosion.mp3", Sound.class);
		sfxpoint = new Sound[8];
		sfxpoint[0] = manager.get("sfx/c0.wav", Sound.class);
		sfxpoint[1] = manager.get("sfx/d.wav", Sound.class);
		sfxpoint[2] = manager.get("sfx/e.wav", Sound.class);
		sfxpoint[3] = manager.get("sfx/f.wav", Sound.class);
		sfxpoint[4] = manager.get("sfx/g.wav", Sound.class);
		sfxpoint[5] = manager.get("sfx/a.wav", Sound.class);
		sfxpoint[6] = manager.get("sfx/b.wav", Sound.class);
		sfxpoint[7] = manager.get("sfx/c1.wav", Sound.class);
		sfxlooselive = manager.get("sfx/baddrop.ogg", Sound.class);
		sfxwin = manager.get("sfx/win.ogg", Sound.class);
		sfxweapon0 = manager.get("sfx/barrel.mp3", Sound.class);
		sfxhitghost = manager.get("sfx/looseShield.mp3", Sound.class);
		sfxtreasure = manager.get("sfx/gain.ogg", Sound.class);

		black = manager.get("data/black.png", Texture.class);

		dirt = manager.get("data/dirt.jpg", Texture.class);
		dirt1 = manager.get("data/dirt1.png", Texture.class);
		dirt2 = manager.get("data/dirt2.png", Texture.class);
		dirt3 = manager.get("data/dirt3.png", Texture.class);
		
		font = manager.get("font/menu.fnt", BitmapFont.class);
		// NinePatch takes left, right, top and bottom border widths, so only the middle of each
		// image stretches when the drawable is resized.
		selector = new NinePatchDrawable(new NinePatch(tr("selector"), 41, 41, 3, 3));
		button = new NinePatchDrawable(new NinePatch(tr("button"), 50, 50, 5, 5));
		
		menuStyle = new Label.LabelStyle(font, new Color(1, 1, 0.6f, 1));
		blackStyle = new Label.LabelStyle(font, new Color(0.1f, 0.1f, 0.1f, 1));

		TextureAtlas textureAtlas = manager.get("data/coin.atlas", TextureAtlas.class);
		// Frames last 0.08 s; the coin loops forever, while the jewel below uses NORMAL and stops
		// on its last frame.
		coin = new Animation<TextureRegion>(0.08f, textureAtlas.getRegions());
		coin.setPlayMode(Animation.PlayMode.LOOP);

		TextureAtlas textureAtlas2 = manager.get("data/bjewel.pack", TextureAtlas.class);
		bjewel = new Animation<TextureRegion>(0.08f, textureAtlas2.getRegions());
		bjewel.setPlayMode(Animation.PlayMode.NORMAL);
		
		simpleCar = new TextureRegion(manager.get("data/Body.png", Texture.class));
		heart = tr("shopheart");
		
		// Translates controller input into the key codes the screens understand. Face buttons
		// become DPAD_CENTER or MEDIA_PLAY_PAUSE depending on the controller family picked from
		// its name, stick movement becomes DPAD directions, and every event is echoed to the menu
		// screen's key text once that screen exists.
		listener = new ControllerAdapter() {

			@Override
			public boolean buttonDown(Controller controller, int buttonIndex) {
				// A null controller comes from pressKey() and is always treated as
				// MEDIA_PLAY_PAUSE.
				if(controller == null) {
					((StagedScreen)getScreen()).onButtonDown(Keys.MEDIA_PLAY_PAUSE);
					return true;
				}
				if(doDebug) {
					Gdx.app.log(TAG, "Button " + buttonIndex + " from " + ((controller == null) ? "emu" : controller.getName()));
				}
				
				boolean handled = false;
				// Each branch reads the live state of fixed button numbers rather than
				// buttonIndex, so a button held down while another event arrives also counts. Only
				// the third branch maps 96, 109 and 106 together to the same action.
				if(controller.getName().startsWith("OUYA")) {
					boolean ouyaA = false;
					boolean ouyaB = false;
					
					if(controller.getButton(97)) {
						ouyaA = true;
					}
					if(controller.getButton(96)) {
						ouyaB = true;
					}
					
					if(ouyaA && getScreen() != null) {
						((StagedScreen)getScreen()).onButtonDown(Keys.DPAD_CENTER);
						handled = true;
					}
					if(ouyaB && getScreen() != null) {
						((StagedScreen)getScreen()).onButtonDown(Keys.MEDIA_PLAY_PAUSE);
						handled = true;
					}
				} else if(controller.getName().toLowerCase().contains("x-box") || controller.getName().toLowerCase().contains("xbox")) {
					boolean xboxA = controller.getButton(96);
					boolean xboxX = controller.getButton(97);
					if(xboxA && getScreen() != null) {
						((StagedScreen)getScreen()).onButtonDown(Keys.DPAD_CENTER);
						handled = true;
					}
					if(xboxX && getScreen() != null) {
						((StagedScreen)getScreen()).onButtonDown(Keys.MEDIA_PLAY_PAUSE);
						handled = true;
					}
				} else {
					boolean ps4A = false;
					if(controller.getButton(96)) {
						ps4A = true;
					}
					if(controller.getButton(109)) {
						ps4A = true;
					}
					if(controller.getButton(106)) {
						ps4A = true;
					}
					
					boolean ps4X = controller.getButton(97);
					if(ps4A && getScreen() != null) {
						((StagedScreen)getScreen()).onButtonDown(Keys.DPAD_CENTER);
						handled = true;
					}
					if(ps4X && getScreen() != null) {
						((StagedScreen)getScreen()).onButtonDown(Keys.MEDIA_PLAY_PAUSE);
						handled = true;
					}
				}
				
				// Anything not mapped above reaches the screen as the raw index. axisMoved relies
				// on this path: it passes Keys.DPAD_* as the index, and unless a mapped button is
				// held at that moment, the screen receives that DPAD code.
				if(getScreen() != null && !handled) {
					((StagedScreen)getScreen()).onButtonDown(buttonIndex);
				}
				
				if(menuScreen != null) {
					menuScreen.setKeyText(controller.getName() + "-" + Integer.toString(buttonIndex));
				}
				
				return true;
			}

			@Override
			public boolean buttonUp(Controller controller, int buttonIndex) {
				if(doDebug) {
					Gdx.app.log(TAG, "Button up " + buttonIndex + " from " + controller.getName());
				}
				if(getScreen() != null) {
					((StagedScreen)getScreen()).onButtonUp(buttonIndex);
				}

				return true;
			}

			// last axis values, so a stick held in one direction only repeats while moving further out
			private float oldx;
			private float oldy;

			@Override
			public boolean axisMoved(Controller controller, int axisIndex, float value) {
				// Deflections within ±0.5 are a dead zone and return early without touching oldx
				// or oldy. Because of that, the 0.2 thresholds below only decide the direction by
				// sign.
				if(value >= -0.5f && value <= 0.5f) {
					return super.axisMoved(controller, axisIndex, value);
				}
				if(menuScreen != null) {
					menuScreen.setKeyText(controller.getName() + "-" + Integer.toString(axisIndex) + ":" + value);
				}
				
				// This family gets no repeat filtering, so every event outside the dead zone sends
				// another DPAD press.
				if(controller.getName().startsWith("OUYA")) {
					if(axisIndex == 0 && value > 0.2f) {
						buttonDown(controller, Keys.DPAD_RIGHT);
					} else if(axisIndex == 0 && value < -0.2f) {
						buttonDown(controller, Keys.DPAD_LEFT);
					} else if(axisIndex == 1 && value > 0.2f) {
						buttonDown(controller, Keys.DPAD_DOWN);
					} else if(axisIndex == 1 && value < -0.2f) {
						buttonDown(controller, Keys.DPAD_UP);
					}
				} else if(controller.getName().toLowerCase().contains("x-box") || controller.getName().toLowerCase().contains("xbox")) {
					if((axisIndex == 0 || axisIndex == 8) && value > 0.2f) {
						// A step only fires while the stick moves further out or holds. Starting
						// from 0, the values 0.6 and then 0.8 each fire RIGHT, and a later 0.7
						// does not but still becomes the new reference.
						if(value >= oldx) {
							buttonDown(controller, Keys.DPAD_RIGHT);
						}
						oldx = value;
					} else if((axisIndex == 0 || axisIndex == 8) && value < -0.2f) {
						if(value <= oldx) {
							buttonDown(controller, Keys.DPAD_LEFT);
						}
						oldx = value;
					} else if((axisIndex == 1 || axisIndex == 9) && value > 0.2f) {
						if(value >= oldy) {
							buttonDown(controller, Keys.DPAD_DOWN);
						}
						oldy = value;
					} else if((axisIndex == 1 || axisIndex == 9) && value < -0.2f) {
						if(value <= oldy) {
							buttonDown(controller, Keys.DPAD_UP);
						}
						oldy = value;
					}										
				} else {
					// This family also accepts axes 4 to 7 for the same directions; the x and y
					// groups share oldx and oldy with each other.
					if((axisIndex == 0 || axisIndex == 4 || axisIndex == 8 || axisIndex == 6) && value > 0.2f) {
						if(value >= oldx) {
							buttonDown(controller, Keys.DPAD_RIGHT);
						}
						oldx = value;
					} else if((axisIndex == 0 || axisIndex == 4 || axisIndex == 8 || axisIndex == 6) && value < -0.2f) {
						if(value <= oldx) {
							buttonDown(controller, Keys.DPAD_LEFT);
						}
						oldx = value;
					} else if((axisIndex == 1 || axisIndex == 5 || axisIndex == 9 || axisIndex == 7) && value > 0.2f) {
						if(value >= oldy) {
							buttonDown(controller, Keys.DPAD_DOWN);
						}
						oldy = value;
					} else if((axisIndex == 1 || axisIndex == 5 || axisIndex == 9 || axisIndex == 7) && value < -0.2f) {
						if(value <= oldy) {
							buttonDown(controller, Keys.DPAD_UP);
						}
						oldy = value;
					}					
				}
				
				return super.axisMoved(controller, axisIndex, value);
			}

			@Override
			public boolean povMoved(Controller controller, int povIndex, PovDirection value) {
				if(menuScreen != null) {
					menuScreen.setKeyText(controller.getName() + "-pov:" + Integer.toString(povIndex) + ":" + value);
				}
				
				return super.povMoved(controller, povIndex, value);
			}
			
			@Override
			public boolean xSliderMoved(Controller controller, int sliderIndex, boolean value) {
				if(menuScreen != null) {
					menuScreen.setKeyText(controller.getName() + "-" + Integer.toString(sliderIndex) + ":" + value);
				}
				return super.xSliderMoved(controller, sliderIndex, value);
			}
		};
		// Registered once for all controllers; the same listener object is also reached through
		// pressKey().
		Controllers.addListener(listener);
	}

	/**
	 * Builds frames from numbered textures prefix0000.png onwards, start and end inclusive, so
	 * createArray("a/f", 1, 3) reads a/f0001.png to a/f0003.png into an array of length 3. Each
	 * texture must already be loaded by the manager.
	 */
	public TextureRegion[] createArray(String prefix, int start, int end) {
		TextureRegion[] regs = new TextureRegion[end - start + 1];
		for(int idx = start; idx <= end; idx++) {
			regs[idx - start] = new TextureRegion(getManager().get(prefix + lead(4, idx) + ".png", Texture.class));
		}
		return regs;
	}

	/**
	 * Platform callback supplying the volumes and ads, and the target of the getter used by the
	 * sound and music managers.
	 */
	private final ICallback googleServices;
	public final InternalMusic menuMusic;
	public final InternalMusic levelMusic;
	/**
	 * Time of the last diamond pickup in milliseconds, compared by playDiamond against the 1100 ms
	 * window.
	 */
	protected long lastDiamond = 0;
	protected int dicnt = 0;
	private SplashScreen splashScreen;
	public NinePatchDrawable selector;
	public NinePatchDrawable button;
	private Animation<TextureRegion> coin;

	/**
	 * Returns a new region over the shared managed texture data/<name>.png each call; the texture
	 * has to be among those queued in create().
	 */
	public TextureRegion tr(String name) {
		return new TextureRegion(manager.get("data/" + name + ".png", Texture.class));
	}

	public DigIt(ICallback callback) {
		googleServices = callback;
		
		menuMusic = new InternalMusic("sfx/Wrong Rite Theme.ogg");
		levelMusic = new InternalMusic("sfx/A Journey Awaits.ogg");
	}

	@Override
	public void create () {
		// Placeholders in the bundle's messages are then replaced by simple {0}-style
		// substitution.
		I18NBundle.setSimpleFormatter(true);
		msg = I18NBundle.createBundle(Gdx.files.internal("i18n/msg"));
		
		manager = new AssetManager();
		// Lets managed textures be reloaded through this manager after a graphics context loss.
		Texture.setAssetManager(manager);
		// Music starts and the splash screen shows before any asset below has loaded; the load
		// calls only queue work, which runs when the manager is updated or when initialize() calls
		// finishLoading.
		getMusicManager().play(menuMusic, true);
		setScreen(getSplashScreen());
		
		manager.load("sfx/click.ogg", Sound.class);
		manager.load("sfx/levellost.wav", Sound.class);
		manager.load("sfx/hit.wav", Sound.class);
		manager.load("sfx/drop.wav", Sound.class);
		manager.load("sfx/nohit.wav", Sound.class);
		
		manager.load("sfx/toink.wav", Sound.class);
		manager.load("sfx/explosion.mp3", Sound.class);
		
		manager.load("sfx/c0.wav", Sound.class);
		manager.load("sfx/d.wav", Sound.class);
		manager.load("sfx/e.wav", Sound.class);
		manager.load("sfx/f.wav", Sound.class);
		manager.load("sfx/baddrop.ogg", Sound.class);
		manager.load("sfx/g.wav", Sound.class);
		manager.load("sfx/a.wav", Sound.class);
		manager.load("sfx/b.wav", Sound.class);
		manager.load("sfx/c1.wav", Sound.class);
		manager.load("sfx/gain.ogg", Sound.class);
		manager.load("sfx/win.ogg", Sound.class);
		manager.load("sfx/crystal.ogg", Sound.class);
		manager.load("sfx/barrel.mp3", Sound.class);
		manager.load("sfx/looseShield.mp3", Sound.class);
		
		manager.load("data/star.png", Texture.class);

		manager.load("data/belrivex.png", Texture.class);
		manager.load("data/selector.png", Texture.class);
		manager.load("data/button.png", Texture.class);
		
		manager.load("data/t10.png", Texture.class);
		manager.load("data/t9.png", Texture.class);
		manager.load("data/t8.png", Texture.class);
		manager.load("data/t7.png", Texture.class);
		manager.load("data/t6.png", Texture.class);
		manager.load("data/t5.png", Texture.class);
		manager.load("data/t4.png", Texture.class);
		manager.load("data/t3.png", Texture.class);
		manager.load("data/t2.png", Texture.class);
		manager.load("data/t1.png", Texture.class);
		
		manager.load("data/shopheart.png", Texture.class);
		
		manager.load("data/hourglass.png", Texture.class);
		manager.load("data/black.png", Texture.class);

		manager.load("data/dirt.jpg", Texture.class);
		manager.load("data/dirt1.png", Texture.class);
		manager.load("data/dirt2.png", Texture.class);
		manager.load("data/dirt3.png", Texture.class);
		
		manager.load("font/menu.fnt", BitmapFont.class);

		manager.load("data/coin.atlas", TextureAtlas.class);
		
		manager.load("data/btn_left.png", Texture.class);
		manager.load("data/btn_lefth.png", Texture.class);
		manager.load("data/btn_no.png", Texture.class);
		manager.load("data/btn_rate.png", Texture.class);
		manager.load("data/btn_rateh.png", Texture.class);
		manager.load("data/btn_right.png", Texture.class);
		manager.load("data/btn_righth.png", Texture.class);
		manager.load("data/btn_shop.png", Texture.class);
		manager.load("data/btn_shoph.png", Texture.class);
		manager.load("data/btn_social.png", Texture.class);
		manager.load("data/btn_up.png", Texture.class);
		manager.load("data/btn_yes.png", Texture.class);
		
		manager.load("data/btn_facebook.png", Texture.class);
		manager.load("data/btn_help.png", Texture.class);
		
		manager.load("data/btn_switch.png", Texture.class);
		
		manager.load("data/Body.png", Texture.class);
		manager.load("data/Wheel.png", Texture.class);

		manager.load("data/boy.png", Texture.class);
		manager.load("data/girl.png", Texture.class);

		manager.load("data/boybody.png", Texture.class);
		manager.load("data/girlbody.png", Texture.class);
		
		manager.load("data/Switch_Dpad.png", Texture.class);
		manager.load("data/Switch_Dpad_Left.png", Texture.class);
		manager.load("data/Switch_Dpad_Right.png", Texture.class);
		manager.load("data/Switch_Dpad_Up.png", Texture.class);
		manager.load("data/Switch_Dpad_Down.png", Texture.class);
		manager.load("data/Switch_A.png", Texture.class);
		manager.load("data/Switch_B.png", Texture.class);
		manager.load("data/Switch_Ah.png", Texture.class);
		manager.load("data/Switch_Bh.png", Texture.class);
		
		manager.load("data/bjewel.pack", TextureAtlas.class);
		
		manager.load("data/bag.png", Texture.class);
		manager.load("data/goldpile.png", Texture.class);
		
		manager.load("data/blue.png", Texture.class);
		manager.load("data/red.png", Texture.class);
		
		manager.load("data/ghost.png", Texture.class);
		manager.load("data/ninja.png", Texture.class);
		manager.load("data/punk.png", Texture.class);
		
		manager.load("data/fullcar.png", Texture.class);
		
		manager.load("data/splatter.party", ParticleEffect.class);
		manager.load("data/explosion.party", ParticleEffect.class);
		manager.load("data/star.party", ParticleEffect.class);
		manager.load("data/shot.party", ParticleEffect.class);
		
		manager.load("data/hint1.png", Texture.class);
		manager.load("data/hint2.png", Texture.class);
		manager.load("data/hint3.png", Texture.class);
		manager.load("data/hint4.png", Texture.class);
		manager.load("data/hint5.png", Texture.class);
		manager.load("data/bubble2.png", Texture.class);
		
		manager.load("data/gameover.png", Texture.class);
		manager.load("data/win.png", Texture.class);
		
		manager.load("data/loadback.png", Texture.class);
		manager.load("data/loading.png", Texture.class);
		
		manager.load("data/bomb.png", Texture.class);
		manager.load("data/spec1.png", Texture.class);
		manager.load("data/spec2.png", Texture.class);
		manager.load("data/spec5.png", Texture.class);
	}

	public void initEarly() {
		
	}

	/**
	 * Clears to black, then forwards any of these keys pressed this frame to the current screen
	 * before the screen renders.
	 */
	@Override
	public void render () {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(Gdx.input.isKeyJustPressed(Keys.DPAD_DOWN)) {
			((StagedScreen)getScreen()).onButtonDown(Keys.DPAD_DOWN);
		}
		if(Gdx.input.isKeyJustPressed(Keys.DPAD_UP)) {
			((StagedScreen)getScreen()).onButtonDown(Keys.DPAD_UP);
		}
		if(Gdx.input.isKeyJustPressed(Keys.DPAD_LEFT)) {
			((StagedScreen)getScreen()).onButtonDown(Keys.DPAD_LEFT);
		}
		if(Gdx.input.isKeyJustPressed(Keys.DPAD_RIGHT)) {
			((StagedScreen)getScreen()).onButtonDown(Keys.DPAD_RIGHT);
		}
		if(Gdx.input.isKeyJustPressed(Keys.DPAD_CENTER)) {
			((StagedScreen)getScreen()).onButtonDown(Keys.DPAD_CENTER);
		}
		if(Gdx.input.isKeyJustPressed(Keys.BUTTON_A)) {
			((StagedScreen)getScreen()).onButtonDown(Keys.BUTTON_A);
		}
		if(Gdx.input.isKeyJustPressed(Keys.BUTTON_B)) {
			((StagedScreen)getScreen()).onButtonDown(Keys.BUTTON_B);
		}
		if(Gdx.input.isKeyJustPressed(Keys.MEDIA_PLAY_PAUSE)) {
			((StagedScreen)getScreen()).onButtonDown(Keys.MEDIA_PLAY_PAUSE);
		}
		// The old stage is drawn after the current screen, so during fadeOver it stays on top
		// while the new screen fades in from transparent.
		super.render();
		
		if(oldStage != null) {
			oldStage.render(Gdx.graphics.getDeltaTime());
		}
	}

	/**
	 * Runs each queued task once and then empties the list, so calling it again does nothing until
	 * consume() queues more work.
	 */
	public void applyRunAfterInit() {
		for(Runnable run: runAfterInit) {
			run.run();
		}
		runAfterInit.clear();
	}

	@Override
	public void dispose () {
		super.dispose();
		// Frees every asset loaded through the manager after the base class has hidden the current
		// screen.
		manager.dispose();
	}

	public ICallback getGoogleServices() {
		return googleServices;
	}

	public AssetManager getManager() {
		return manager;
	}

	public I18NBundle getMsg() {
		return msg;
	}

	private MusicManager musicManager;

	/**
	 * Created on first use with the volume from the callback, so the callback must be set first;
	 * the constructor assigns it before create() runs.
	 */
	public MusicManager getMusicManager() {
		if(musicManager == null) {
			musicManager = new MusicManager();
			musicManager.setVolume(getGoogleServices().getMusicVolume());
		}
		return musicManager;
	}

	private SoundManager soundManager;

	private MenuScreen menuScreen;

	public SoundManager getSoundManager() {
		if(soundManager == null) {
			soundManager = new SoundManager();
			soundManager.setVolume(getGoogleServices().getSfxVolume());
		}
		return soundManager;
	}
	
	private Screen getSplashScreen() {
		if(splashScreen == null) {
			splashScreen = new SplashScreen(this);
		}
		return splashScreen;
	}

	/**
	 * Creates each screen at most once per name. An unknown name caches and returns null. Creating
	 * "menu" also sets menuScreen, which the controller listener checks before writing key text.
	 */
	public StagedScreen getScreen(String name) {
		if(screenCache.containsKey(name)) {
			return screenCache.get(name);
		}
		
		StagedScreen toAdd = null;
		if("menu".equals(name)) {
			toAdd = menuScreen = new MenuScreen(this);
		} else if("level".equals(name)) {
			toAdd = new LevelScreen(this);
		} else if("shop".equals(name)) {
			toAdd = new ShopScreen(this);
		} else if("select".equals(name)) {
			toAdd = new LevelSelectScreen(this);
		}
		screenCache.put(name, toAdd);
		return toAdd;
	}

	/**
	 * Order matters: the outgoing screen gets onEnd, the target gets onStart, and only then does
	 * it become the current screen. The screen field must already hold a StagedScreen.
	 */
	public void startScreen(String name) {
		((StagedScreen)screen).onEnd();
		StagedScreen scr = getScreen(name);
		scr.onStart();
		setScreen(scr);
	}

	/**
	 * The old screen keeps rendering via oldStage while the new root fades from alpha 0 to 1 over
	 * one second. The final action restores the old root's colour so that screen is opaque if
	 * shown again, then stops drawing it.
	 */
	public void fadeOver(StagedScreen oldScreen, String name) {
		oldStage = oldScreen;
		
		startScreen(name);
		
		((StagedScreen)getScreen()).getStage().getRoot().setColor(0, 0, 0, 0);
		((StagedScreen)getScreen()).getStage().getRoot().addAction(
				Actions.sequence(
						Actions.fadeIn(1f),
						Actions.run(new Runnable() {
							
							@Override
							public void run() {
								oldStage.getStage().getRoot().setColor(1,1,1,1);
								oldStage = null;
							}
						})
						));
		
	}
	
	/**
	 * The black overlay fades in over one second, and the delay of the same length means the
	 * switch happens once the screen is fully black. Leaving a LevelScreen this way also shows an
	 * ad.
	 */
	public void fadeThenEnd(final StagedScreen screen, final String name) {
		fadeOut(screen.getStage());
		screen.getStage().addAction(Actions.sequence(Actions.delay(1f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
			    if(screen instanceof LevelScreen) {
			        getGoogleServices().showAd();
			    }
				startScreen(name);
				screen.onEnd();
			}
		}))
		);
	}

	/**
	 * Covers the whole stage with a black image that goes from transparent to opaque over one
	 * second and then stays on the stage.
	 */
	public void fadeOut(Stage stage) {
		Image image = new Image(black);
		image.setWidth(stage.getWidth());
		image.setHeight(stage.getHeight());
		image.getColor().a = 0;
		image.setColor(image.getColor());
		image.addAction(Actions.fadeIn(1f));
		if(image.getParent() != null) {
			image.remove();
		}
		stage.addActor(image);

	}

	/**
	 * The opposite of fadeOut: the overlay starts opaque, fades out over one second and then
	 * removes itself from the stage.
	 */
	public void fadeIn(Stage stage) {
		final Image image = new Image(black);
		image.setWidth(stage.getWidth());
		image.setHeight(stage.getHeight());
		image.getColor().a = 1;
		image.setColor(image.getColor());
		image.addAction(
				Actions.sequence(
						Actions.fadeOut(1f),
						Actions.run(new Runnable() {

							@Override
							public void run() {
								image.remove();
							}
						})
						));
		stage.addActor(image);
	}

	/**
	 * True means the back press was consumed, either by the screen itself or by scheduling a fade
	 * to the menu. Only on the menu screen, when the screen declines, does it return false.
	 */
	@Override
	public boolean onBackPressed() {
		if(getScreen() == null) {
			return false;
		}
		if (((StagedScreen)getScreen()).onBackPressed()) {
			playClick();
			return true;
		} else if (getScreen() != screenCache.get("menu")) {
			// Posted to the render thread because the fade touches stages and screens; the current
			// screen is read again when the task runs.
			Gdx.app.postRunnable(new Runnable() {
				
				@Override
				public void run() {
					getSoundManager().play(sfxclick);
					fadeThenEnd((StagedScreen)getScreen(), "menu");
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Overwrites the whole file with the Base64-encoded text and returns 0 once the write
	 * succeeds.
	 */
	public long writeFile(String path, String contents) {
		FileHandle file = Gdx.files.local(path);
		file.writeString(Base64Coder.encodeString(contents), false);
		return 0;
	}

	/**
	 * Returns the decoded text, or "" when the file is missing or empty, which is what
	 * loadInventory treats as having no saved data.
	 */
	public String readFile(String path) {
		FileHandle file = Gdx.files.local(path);
		if(file != null) {
			if(file.exists()) {
				String result = file.readString();
				if (!result.isEmpty()) {
					return Base64Coder.decodeString(result);
				}
			}
		}
		if(doDebug) {
			Gdx.app.log(TAG, "could not load " + path);
		}
		return "";
	}

	public void playClick() {
		getSoundManager().play(sfxclick);
	}

	public void playStar() {
	}

	public void playSplatter() {
	}

	private TextureRegion simpleCar;

	/**
	 * Every player kind gets the same Body.png region that initialize() loaded.
	 */
	public TextureRegion getCar(Player.PlayerKind playerKind) {
		return simpleCar;
	}

	/**
	 * Only BOY gets the boy textures; any other kind, null included, gets the girl ones.
	 */
	public TextureRegion getBody(Player.PlayerKind playerKind) {
		if(playerKind == Player.PlayerKind.BOY) {
			return tr("boybody");
		}
		return tr("girlbody");
	}

	public TextureRegion getHead(Player.PlayerKind playerKind) {
		if(playerKind == Player.PlayerKind.BOY) {
			return tr("boy");
		}
		return tr("girl");
	}

	private int currentLevel;

	/**
	 * Returns true only when the JSON parses; a treasures value that is absent defaults to "1".
	 * currentLevel changes on parse success or failure, but not when the file is missing.
	 */
	public boolean loadLevel(int i) {
		if(doDebug) {
			Gdx.app.log(TAG, "Loading level " + i);
		}
		
		FileHandle file = Gdx.files.internal("level/" + i + ".json");
		if(file.exists()) {
			try {
				Level lev = new Json().fromJson(Level.class, file.readString());
				if(lev.treasures == null) {
					lev.treasures = "1";
				}
				if(lev != null) {
					setLevel(lev);
				}
				currentLevel = i;
				return true;
			} catch(Exception e) {
				if(doDebug) {
					Gdx.app.log(TAG, e.getMessage(), e);
				}
				currentLevel = i;
				return false;
			}
		}
		return false;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * nextInt(5) + 1 gives 1 to 5, matching hint1 to hint5 queued in create().
	 */
	public TextureRegion getHint() {
		int nr = random.nextInt(5) + 1;
		return tr("hint" + nr);
	}

	public TextureRegion getWheel(Player.PlayerKind playerKind) {
		return tr("Wheel");
	}

	public void setLevel(Level level) {
		this.level = level;
	}
	
	public Level getLevel() {
		return level;
	}

	/**
	 * Starts a new run at level 1 with score 0 and 3 lives; the grid is not touched until
	 * selectLevel.
	 */
	public void initPlay() {
		score = 0;
		lifes = 3;
		currentLevel = 1;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int i) {
		score = i;
	}

	public int getLifes() {
		return lifes;
	}

	public void setLifes(int i) {
		lifes = i;
	}

	public int getLevelHeight() {
		return levelHeight;
	}
	
	public int getLevelWidth() {
		return levelWidth;
	}
	
	public void playLoose() {
		getSoundManager().play(sfxlooselive);
	}

	public int getWeaponA() {
		return weaponA;
	}
	
	public void setWeaponA(int id) {
		weaponA = id;
	}
	
	public int getWeaponB() {
		return weaponB;
	}
	
	public void setWeaponB(int id) {
		weaponB = id;
	}

	public void playWeapon0() {
		getSoundManager().play(sfxweapon0);
	}

	public void playTreasure() {
		getSoundManager().play(sfxtreasure);
	}

	public void playLevelLost() {
		getSoundManager().play(sfxlost);
	}

	public void playToink() {
		getSoundManager().play(sfxtoink);
	}

	public void playExplosion() {
		getSoundManager().play(sfxexplo);
	}

	public void playWin() {
		getSoundManager().play(sfxwin);
	}

	public void playAddLife() {
		getSoundManager().play(sfxaddlife);
	}

	public void playHit() {
		getSoundManager().play(sfxhit);
	}

	public void playDrop() {
		getSoundManager().play(sfxdrop);
	}

	public void playHitGhost() {
		getSoundManager().play(sfxhitghost);
	}
	
	public void playNohit() {
		getSoundManager().play(sfxnohit);
	}
	
	/**
	 * Diamonds picked up less than 1100 ms apart step up the scale in sfxpoint; a longer gap
	 * starts again at the first note. The eighth in a row (dicnt 7) adds 100 points, and the next
	 * one wraps to 0, so dicnt always stays a valid index 0..7. Since lastDiamond starts at 0, the
	 * first pickup always starts a new run.
	 */
	public void playDiamond() {
		if(System.currentTimeMillis() - lastDiamond > 1100) {
			dicnt = 0;
		} else {
			dicnt++;
		}
		if(dicnt == 7) {
			score += 100;
		}
		if(dicnt > 7) {
			dicnt = 0;
		}
		getSoundManager().play(sfxpoint[dicnt]);
		lastDiamond = System.currentTimeMillis();
	}

	/**
	 * Failures are swallowed, so a failed save leaves the in-memory inventory changed but the file
	 * as before.
	 */
	public void saveInventory() {
		try {
			writeFile("inv.dat", new Json().toJson(inventory));
		} catch (Exception e) {
			if(doDebug) {
				Gdx.app.log(TAG, e.getMessage(), e);
			}
		}
	}
	
	public static final String SKU_DIG1 = "dig1";
	public static final String SKU_DIG2 = "dig2";
	public static final String SKU_DIG3 = "dig3";
	private Inventory inventory;
	
	/**
	 * With no saved data, a fresh inventory is written out at once. Unparseable data also gives a
	 * fresh inventory, but that one is not saved until the next change.
	 */
	public void loadInventory() {
		String invStr = readFile("inv.dat");
		if(!"".equals(invStr)) {
			try {
				Inventory loadInv = new Json().fromJson(Inventory.class, invStr);
				inventory = (loadInv == null?new Inventory():loadInv);
			} catch(Exception e) {
				if(doDebug) {
					Gdx.app.log(TAG, e.getMessage(), e);
				}
				inventory = new Inventory();
			}
		} else {
			inventory = new Inventory();
			saveInventory();
		}
	}

	/**
	 * Takes (row, column), the reverse of setLvl's (column, row). Any position outside the grid
	 * reads as 0, so callers can probe neighbours past the edges without checks.
	 */
	public int getLvl(int i, int j) {
		if(i < 0) {
			return 0;
		}
		if(j < 0) {
			return 0;
		}
		if(j >= levelWidth) {
			return 0;
		}
		if(i >= levelHeight) {
			return 0;
		}
		return lvl[i][j];
	}

	/**
	 * Only bomb and shield ids change a count, but the inventory is saved for any id.
	 */
	public void addInventory(Integer itemId) {
		if(itemId.equals(Constants.ADDBOMB)) {
			inventory.bombs++;
		} else if(itemId.equals(Constants.ADDSHIELD)) {
			inventory.shield++;
		}
		saveInventory();
	}
	
	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * Decrements the matching counter, including the level tickets 2002 to 2008, and saves even
	 * when the id matches nothing.
	 */
	public void reduceInventory(Integer itemId) {
		if(itemId.equals(Constants.ADDBOMB)) {
			inventory.bombs--;
		} else if(itemId.equals(Constants.ADDSHIELD)) {
			inventory.shield--;
		} else if(itemId == 2002) {
			inventory.levelTicket2--;
		} else if(itemId == 2003) {
			inventory.levelTicket3--;
		} else if(itemId == 2004) {
			inventory.levelTicket4--;
		} else if(itemId == 2005) {
			inventory.levelTicket5--;
		} else if(itemId == 2006) {
			inventory.levelTicket6--;
		} else if(itemId == 2007) {
			inventory.levelTicket7--;
		} else if(itemId == 2008) {
			inventory.levelTicket8--;
		}
		saveInventory();
	}
	
	@Override
	public boolean isDebug() {
		return doDebug;
	}

	/**
	 * A purchase that arrives before initialize() has loaded the inventory is queued and applied
	 * again by applyRunAfterInit.
	 */
	@Override
	public void consume(final String sku) {
		if(inventory == null) {
			runAfterInit.add(new Runnable() {
				
				@Override
				public void run() {
					consume(sku);
				}
			});
			return;
		}
		if(SKU_DIG1.equals(sku)) {
			inventory.bombs += 5;
			saveInventory();
		} else if(SKU_DIG2.equals(sku)) {
			inventory.shield += 5;
			saveInventory();
		} else if(SKU_DIG3.equals(sku)) {
			inventory.shield += 10;
			inventory.bombs += 10;
			
			// nextInt(7) + 2 gives 2 to 8, each with one chance in seven; the final else covers 8.
			int pick = random.nextInt(7) + 2;
			if(pick == 2) {
				inventory.levelTicket2++;
			} else if(pick == 3) {
				inventory.levelTicket3++;
			} else if(pick == 4) {
				inventory.levelTicket4++;
			} else if(pick == 5) {
				inventory.levelTicket5++;
			} else if(pick == 6) {
				inventory.levelTicket6++;
			} else if(pick == 7) {
				inventory.levelTicket7++;
			} else {
				inventory.levelTicket8++;
			}
			saveInventory();
		}
		playStar();
	}

	/**
	 * Only '1' does anything; it simulates a press from a null controller, which buttonDown turns
	 * into MEDIA_PLAY_PAUSE.
	 */
	@Override
	public void pressKey(char c) {
		if(c == '1') {
			listener.buttonDown(null, Keys.NUM_1);
		}
	}

	/**
	 * Takes (column, row), unlike getLvl. Writes outside the grid are ignored, so setLvl(3, 1, 0)
	 * clears lvl[1][3], which getLvl(1, 3) then reads back.
	 */
	public void setLvl(int i, int j, int value) {
		if(i < 0) {
			return;
		}
		if(j < 0) {
			return;
		}
		if(i >= levelWidth) {
			return;
		}
		if(j >= levelHeight) {
			return;
		}
		lvl[j][i] = value;
	}
}
