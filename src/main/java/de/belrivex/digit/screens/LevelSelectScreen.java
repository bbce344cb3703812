/*
 * Builds a libGDX scene2d menu where the player picks a level and fills two weapon slots before a
 * level starts. onStart rebuilds the whole stage on every visit. It fills the levels and weapons
 * maps from the inventory and adds either arrow buttons or a switch button for each row, depending
 * on how many entries the maps hold. Touch handlers and onButtonDown route into the same stepping
 * methods, which change selected or the game's weapon slots and then refresh the labels.
 * pressStart disables input, shows loading images and after a two-second delay passes control to
 * the "level" screen.
 */
package de.belrivex.digit.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.belrivex.digit.DigIt;
import de.belrivex.digit.domain.Inventory;

import java.util.HashMap;
import java.util.Map;

public class LevelSelectScreen extends StagedScreen {

	/**
	 * Level number being shown; it is used as a key into levels and starts at the game's current
	 * level on each onStart.
	 */
	private int selected;
	private Label lvl;
	/**
	 * Level number to display text, rebuilt in onStart; the current level is always present, and 2
	 * to 8 are added only when their ticket count is positive and the current level is 1.
	 */
	private Map<Integer, String> levels = new HashMap<Integer, String>();
	/**
	 * Weapon id to display text; id 0 is always present, while ids 1 and 2 are added with their
	 * remaining counts only when bombs or shield are above zero.
	 */
	private Map<Integer, String> weapons = new HashMap<Integer, String>();
	private Label wa;
	private Label wb;
	private final Image backImg;
	/**
	 * Cursor row from 0 to 3: 0 is Start, 1 is weapon slot B, 2 is weapon slot A and 3 is the
	 * level row, matching the y positions 95, 245, 395 and 595 that updateCursor produces.
	 */
	private int selectedButton;
	private final Image cursor;
	/**
	 * Set by pressStart and cleared in onStart; while true, onButtonDown ignores every button so
	 * Start cannot fire twice.
	 */
	private boolean loading;
	/**
	 * Created once and re-added in each onStart, because stage.clear removes it along with every
	 * other actor.
	 */
	private final Label scoreLabel;
	
	public LevelSelectScreen(DigIt game) {
		super(game);
		
		backImg = new Image(game.tr("loadback"));		
		cursor = new Image(game.selector);
		cursor.setWidth(800);
		cursor.setHeight(80);
		cursor.setColor(1, 1, 1, 0.5f);
		// A click on the cursor is treated as button 0, which starts the level only while the
		// cursor sits on row 0.
		cursor.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				LevelSelectScreen.this.onButtonDown(0);
			}
		});
		scoreLabel = new Label("", game.menuStyle);
		scoreLabel.setPosition(100, stage.getHeight()-50);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		loading = false;
		selectedButton = 0;
		cursor.setPosition(800-cursor.getWidth()/2, 100);
		updateCursor();
		// Removes all actors from an earlier visit, so onStart can run again without stacking
		// duplicate widgets.
		stage.clear();
		stage.addActor(backImg);
		stage.addActor(cursor);
		selected = game.getCurrentLevel();
		Label ok = new Label(game.getMsg().get("Start"), game.menuStyle);
		ok.setPosition(800-ok.getWidth()/2, 100);
		stage.addActor(ok);	
		ok.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				pressStart();
			}
		});			
		Label label = new Label(game.getMsg().get("selectinfo"), game.menuStyle);
		label.setPosition(800-label.getWidth()/2, 800);
		stage.addActor(label);			
		lvl = new Label(game.getMsg().format("Level", Integer.toString(selected)), game.menuStyle);
		lvl.setPosition(800-lvl.getWidth()/2, 600);
		stage.addActor(lvl);
		// Cleared before refilling, so an entry from an earlier visit whose ticket count has since
		// dropped to zero is not offered again.
		levels.clear();
		levels.put(game.getCurrentLevel(), game.getMsg().format("Level", game.getCurrentLevel()));
		Inventory inv = game.getInventory();
		if(inv.levelTicket2>0 && game.getCurrentLevel()==1) {
			levels.put(2, game.getMsg().format("Level", 2));
		}
		if(inv.levelTicket3>0 && game.getCurrentLevel()==1) {
			levels.put(3, game.getMsg().format("Level", 3));
		}
		if(inv.levelTicket4>0 && game.getCurrentLevel()==1) {
			levels.put(4, game.getMsg().format("Level", 4));
		}
		if(inv.levelTicket5>0 && game.getCurrentLevel()==1) {
			levels.put(5, game.getMsg().format("Level", 5));
		}
		if(inv.levelTicket6>0 && game.getCurrentLevel()==1) {
			levels.put(6, game.getMsg().format("Level", 6));
		}
		if(inv.levelTicket7>0 && game.getCurrentLevel()==1) {
			levels.put(7, game.getMsg().format("Level", 7));
		}
		if(inv.levelTicket8>0 && game.getCurrentLevel()==1) {
			levels.put(8, game.getMsg().format("Level", 8));
		}
		weapons.clear();
		weapons.put(0, game.getMsg().get("Normal"));
		if(game.getInventory().bombs>0) {
			weapons.put(1, game.getMsg().get("Bombs")+ " ("+ game.getInventory().bombs +")");
		}
		if(game.getInventory().shield>0) {
			weapons.put(2, game.getMsg().get("Shield")+ " ("+ game.getInventory().shield +")");
		}
		// Resets a stored slot whose weapon is no longer offered, for example after bombs reach
		// zero, so updateWeapons finds an entry for both slots.
		if(!weapons.containsKey(game.getWeaponA())) {
			game.setWeaponA(0);
		}
		if(!weapons.containsKey(game.getWeaponB())) {
			game.setWeaponB(0);
		}
		// Level controls appear only on level 1: a switch button when no tickets added levels,
		// otherwise left and right arrows.
		if(game.getCurrentLevel()==1) {
			if(levels.size()==1) {
				Image switchImg = new Image(new TextureRegionDrawable(game.tr("btn_switch")));
				switchImg.setScale(0.4f);
				switchImg.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						game.playClick();
						btnSwitch();
					}
				});
				switchImg.setPosition(1550-switchImg.getWidth(), 590);
				stage.addActor(switchImg);
			} else {
				Image left = new Image(new TextureRegionDrawable(game.tr("btn_left")));
				left.setScale(0.54f);
				left.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						game.playClick();
						btnLvlLeft();
					}
				});
				left.setPosition(100, 590);
				stage.addActor(left);
				Image right = new Image(new TextureRegionDrawable(game.tr("btn_right")));
				right.setScale(0.54f);
				right.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						game.playClick();
						btnLvlRight();
					}
				});
				right.setPosition(1550-right.getWidth(), 590);
				stage.addActor(right);
			}
		}
		// Weapon slot A
		Label wl = new Label(game.getMsg().get("Weapon"), game.menuStyle);
		wl.setPosition(450, 400);
		stage.addActor(wl);	
		Image swa = new Image(game.tr("Switch_A"));
		swa.setPosition(300,  390);
		stage.addActor(swa);
		// With more than one weapon, arrows cycle through the ids; with only id 0, the switch
		// button asks the game services for a weapon instead.
		if(weapons.size()>1) {
			Image left = new Image(new TextureRegionDrawable(game.tr("btn_left")));
			left.setScale(0.54f);
			left.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					game.playClick();
					btnReduceA();
				}
			});
			left.setPosition(100, 390);
			stage.addActor(left);
			Image right = new Image(new TextureRegionDrawable(game.tr("btn_right")));
			right.setScale(0.54f);
			right.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					game.playClick();
					btnIncA();
				}
			});
			right.setPosition(1550-right.getWidth(), 390);
			stage.addActor(right);
		} else {
			Image switchImg = new Image(new TextureRegionDrawable(game.tr("btn_switch")));
			switchImg.setScale(0.4f);
			switchImg.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					game.playClick();
					btnSwitchA();
				}
			});
			switchImg.setPosition(1600-switchImg.getWidth(), 390);
			stage.addActor(switchImg);
		}
		// Weapon slot B
		Label wl2 = new Label(game.getMsg().get("Weapon"), game.menuStyle);
		wl2.setPosition(450, 250);
		stage.addActor(wl2);	
		Image swb = new Image(game.tr("Switch_B"));
		swb.setPosition(300, 240);
		stage.addActor(swb);
		
		scoreLabel.setText("Highscore:"+game.getGoogleServices().getHighscore());
		stage.addActor(scoreLabel);
		
		if(weapons.size()>1) {
			Image left = new Image(new TextureRegionDrawable(game.tr("btn_left")));
			left.setScale(0.54f);
			left.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					game.playClick();
					btnReduceB();
				}
			});
			left.setPosition(100, 240);
			stage.addActor(left);
			Image right = new Image(new TextureRegionDrawable(game.tr("btn_right")));
			right.setScale(0.54f);
			right.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					game.playClick();
					btnIncB();
				}
			});
			right.setPosition(1550-right.getWidth(), 240);
			stage.addActor(right);
		} else {		
			Image switchImg = new Image(new TextureRegionDrawable(game.tr("btn_switch")));
			switchImg.setScale(0.4f);
			switchImg.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					game.playClick();
					btnSwitchB();
				}
			});
			switchImg.setPosition(1600-switchImg.getWidth(), 240);
			stage.addActor(switchImg);
		}
		// Both labels start with the "Normal" text, and updateWeapons below replaces it with the
		// stored slot values.
		wa = new Label(game.getMsg().get("Normal"), game.menuStyle);
		wa.setPosition(800, 400);
		stage.addActor(wa);
		wb = new Label(game.getMsg().get("Normal"), game.menuStyle);
		wb.setPosition(800, 250);
		stage.addActor(wb);		
		updateLevel();
		updateWeapons();
		// Input is handed to the stage only after every actor and listener is in place.
		Gdx.input.setInputProcessor(stage);
	}
	
	/**
	 * Steps down to the next lower key in levels; reaching 0 restarts the search at 200 to wrap to
	 * the highest key. With levels {1,3,5} and selected 1: 0 is hit, then 200 counts down to 5.
	 */
	private void btnLvlLeft() {
		selected--;
		while(selected>0 && !levels.containsKey(selected)) {
			selected--;
		}
		if(selected==0) {
			selected = 200;
			while(selected>0 && !levels.containsKey(selected)) {
				selected--;
			}			
		}
		updateLevel();
	}
	
	/**
	 * Steps up to the next higher key; if none exists below 300 it wraps to 1, which is present
	 * because arrows and dpad stepping need more than one level, and that only happens on level 1.
	 * With {1,3,5} and selected 5, it scans 6 to 300 and then sets 1.
	 */
	private void btnLvlRight() {
		selected++;
		while(selected<300 && !levels.containsKey(selected)) {
			selected++;
		}
		if(selected == 300) {
			selected = 1;
		}
		updateLevel();
	}
	
	/**
	 * Calls reduceInventory only when a level other than the current one was picked, and does so
	 * before selectLevel records the choice.
	 */
	private void pressStart() {
		game.playClick();
		if(selected!=game.getCurrentLevel()) {
			game.reduceInventory(selected+2000);
		}
		game.selectLevel(selected);
		stage.clear();
		stage.addActor(backImg);
		Image loadImg = new Image(game.getHint());
		loadImg.setColor(1,1,1,0);
		loadImg.addAction(Actions.fadeIn(0.5f));
		loadImg.setPosition(800-loadImg.getWidth()/2, 400);
		stage.addActor(loadImg);
		// Loading
		Image loadI = new Image(game.getManager().get("data/loading.png", Texture.class));
		loadI.setColor(1, 1, 1, 0);
		loadI.addAction(Actions.fadeIn(0.5f));
		loadI.setPosition(800-loadI.getWidth()/2,50);
		stage.addActor(loadI);
		// A null input processor stops touch input, and the loading flag blocks controller buttons
		// while the delayed switch to "level" is pending.
		Gdx.input.setInputProcessor(null);
		loading = true;
		stage.addAction(Actions.sequence(Actions.delay(2), Actions.run(new Runnable(){
			@Override
			public void run() {
				game.fadeThenEnd(LevelSelectScreen.this, "level");				
			}			
		})));
	}
	
	/**
	 * Rows 0 to 2 sit 150 apart from y 95; row 3 gets an extra 50 to line up with the level row at
	 * 590, so row 1 gives 245 and row 3 gives 595.
	 */
	private void updateCursor() {
		if(selectedButton<3) {
			cursor.addAction(Actions.moveTo(800-cursor.getWidth()/2, 95+(150*selectedButton), 1, Interpolation.sine));
		} else {
			cursor.addAction(Actions.moveTo(800-cursor.getWidth()/2, 95+50+(150*selectedButton), 1, Interpolation.sine));
		}
		
	}
	
	/**
	 * Asks the game services to choose slot 2 (slot B). postRunnable runs the label refresh on the
	 * libGDX render thread, whichever thread calls the callback.
	 */
	private void btnSwitchB() {
		game.getGoogleServices().selectWeapon(2, new Runnable(){
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						updateWeapons();						
					}					
				});					
			}
		});
	}

	/**
	 * Same as btnSwitchB, but passes 1 for slot A.
	 */
	private void btnSwitchA() {
		game.getGoogleServices().selectWeapon(1, new Runnable(){
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						updateWeapons();						
					}					
				});					
			}
		});
	}

	/**
	 * Does not change selected itself; once the game services callback fires, it only re-reads the
	 * label for the current selected value.
	 */
	private void btnSwitch() {
		game.getGoogleServices().selectLevel(new Runnable(){
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						updateLevel();						
					}					
				});					
			}
		});
	}

	/**
	 * Looks up the text for selected, so selected must be a key in levels.
	 */
	public void updateLevel() {
		lvl.setText(levels.get(selected));
	}
	
	public void updateWeapons() {
		wa.setText(weapons.get(game.getWeaponA()));
		wb.setText(weapons.get(game.getWeaponB()));		
	}
	
	@Override
	public void onButtonDown(int button) {
		if(loading) {
			return;
		}
		if(button==0 || button==Keys.DPAD_CENTER) {
			if(selectedButton==0) {
				pressStart();
			}			
		} else if(button==7) {			
			pressStart();
		} else if(button==Keys.DPAD_DOWN) {
			selectedButton--;
			if(selectedButton<0) {
				selectedButton = 3;
			}
			updateCursor();
		} else if(button==Keys.DPAD_UP) {
			selectedButton++;
			if(selectedButton>3) {
				selectedButton = 0;
			}
			updateCursor();
		} else if(button==Keys.DPAD_LEFT) {			
			// Left and right follow the same switch-or-arrow choice that onStart made for the
			// buttons of the row. Checking weapons.size()==1 matches the else branch of the >1
			// test there, since id 0 is always in the map.
			if(selectedButton==3) {
				if(levels.size()==1) {
					btnSwitch();
				} else {
					btnLvlLeft();
				}
			} else if(selectedButton==1) {
				if(weapons.size()==1) {
					btnSwitchB();
				} else {
					btnReduceB();
				}
			} else if(selectedButton==2) {
				if(weapons.size()==1) {
					btnSwitchA();
				} else {
					btnReduceA();
				}
			}
		} else if(button==Keys.DPAD_RIGHT) {
			if(selectedButton==3) {
				if(levels.size()==1) {
					btnSwitch();
				} else {
					btnLvlRight();
				}
			} else if(selectedButton==1) {
				if(weapons.size()==1) {
					btnSwitchB();
				} else {
					btnIncB();
				}
			} else if(selectedButton==2) {
				if(weapons.size()==1) {
					btnSwitchA();
				} else {
					btnIncA();
				}
			}
		} else if(button==6) {
			game.onBackPressed();
		} else {
			super.onButtonDown(button);
		}
	}

	/**
	 * Moves slot A to the next higher weapon id, skipping absent ids; reaching 300 wraps to 0,
	 * which is always a key. With {0,2}, A=0 becomes 2, and A=2 scans 3 to 300 and then becomes 0.
	 */
	private void btnIncA() {
		game.setWeaponA(game.getWeaponA()+1);
		while(game.getWeaponA()<300) {
			if(!weapons.containsKey(game.getWeaponA())) {
				game.setWeaponA(game.getWeaponA()+1);
			} else {
				break;
			}
		}
		if(game.getWeaponA()==300) {
			game.setWeaponA(0);
		}		
		updateWeapons();
	}
	
	/**
	 * Same stepping as btnIncA, applied to slot B.
	 */
	private void btnIncB() {
		game.setWeaponB(game.getWeaponB()+1);
		while(game.getWeaponB()<300) {
			if(!weapons.containsKey(game.getWeaponB())) {
				game.setWeaponB(game.getWeaponB()+1);
			} else {
				break;
			}
		}
		if(game.getWeaponB()==300) {
			game.setWeaponB(0);
		}		
		updateWeapons();
	}

	/**
	 * Moves slot A to the next lower id; dropping below 0 restarts at 200 and counts down to the
	 * highest key. With {0,1,2} and A=0, it goes to -1 and then 200 down to 2. The second loop
	 * always stops at 0 or above because id 0 is always present.
	 */
	private void btnReduceA() {
		game.setWeaponA(game.getWeaponA()-1);
		while(game.getWeaponA()>=0) {
			if(!weapons.containsKey(game.getWeaponA())) {
				game.setWeaponA(game.getWeaponA()-1);
			} else {
				break;
			}
		}
		if(game.getWeaponA()<0) {
			game.setWeaponA(200);
			while(game.getWeaponA()>=0) {
				if(!weapons.containsKey(game.getWeaponA())) {
					game.setWeaponA(game.getWeaponA()-1);
				} else {
					break;
				}
			}
		}
		updateWeapons();
	}
	
	/**
	 * Same stepping as btnReduceA, applied to slot B.
	 */
	private void btnReduceB() {
		game.setWeaponB(game.getWeaponB()-1);
		while(game.getWeaponB()>=0) {
			if(!weapons.containsKey(game.getWeaponB())) {
				game.setWeaponB(game.getWeaponB()-1);
			} else {
				break;
			}
		}
		if(game.getWeaponB()<0) {
			game.setWeaponB(200);
			while(game.getWeaponB()>=0) {
				if(!weapons.containsKey(game.getWeaponB())) {
					game.setWeaponB(game.getWeaponB()-1);
				} else {
					break;
				}
			}
		}
		updateWeapons();
	}
	
}
