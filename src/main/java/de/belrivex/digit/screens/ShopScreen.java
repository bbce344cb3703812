/*
 * Builds a shop menu with one row per named product, each with a buy button, plus a back entry,
 * and a cursor that can be moved by keys. onStart rebuilds the stage and labelList on every visit
 * from the product ids, names and prices the game's Google services return. selectedButton then
 * picks a slot: 0 is the back entry and k is labelList entry k-1. Both the buy buttons and a
 * confirm key end in preBuyItem with the product id stored on the label.
 */
package de.belrivex.digit.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.belrivex.digit.DigIt;

import java.util.ArrayList;
import java.util.List;

public class ShopScreen extends StagedScreen {
	private final Image backImg;
	/**
	 * Stays between 0 and labelList.size(); onButtonDown wraps it at both ends.
	 */
	private int selectedButton;

	protected List<Label> labelList = new ArrayList<Label>();
	protected List<Image> imageList = new ArrayList<Image>();

	private final Image cursor;
	

	public ShopScreen(DigIt digIt) {
		super(digIt);

		backImg = new Image(digIt.tr("loadback"));

		cursor = new Image(digIt.selector);
		cursor.setWidth(800);
		cursor.setHeight(80);
		cursor.setColor(1, 1, 1f, 0.5f);
		// Clicking the cursor counts as a confirm key, so it backs out or buys for the slot it
		// covers.
		cursor.addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				onButtonDown(0);
			}
			
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		stage.clear();
		stage.addActor(backImg);
		
		Label info = new Label(game.getMsg().get("shopinfo"), game.menuStyle);
		info.setPosition(800 - (info.getWidth() / 2f), 800);
		stage.addActor(info);

		// Each visit starts on the back entry; updateCursor glides the cursor from y 100 to y 95.
		selectedButton = 0;

		cursor.setPosition(800 - (cursor.getWidth()/2), 100);
		updateCursor();
		stage.addActor(cursor);
		
		// Cleared because onStart runs on each visit and would otherwise keep the previous visit's
		// labels.
		labelList.clear();
		imageList.clear();

		Label backToMenu = new Label(game.getMsg().get("BackToMenu"), game.menuStyle);
		backToMenu.setPosition(800 - (backToMenu.getWidth() / 2f), 100 );
		stage.addActor(backToMenu);
		backToMenu.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.onBackPressed();
			}
		});

		for (String p : game.getGoogleServices().getProducts()) {
			String name = game.getGoogleServices().getProductName(p);
			String price = game.getGoogleServices().getProductPrice(p);
			// Unnamed products are skipped, so slot numbers count only the named ones.
			if (name != null){
				Label l = new Label(name + " (" + price + ")", game.menuStyle);
				// The product id rides on the label and is read back by the click handlers and
				// buy().
				l.setUserObject(p);
				labelList.add(l);
			}
		}

		int counter = 0;

		for (final Label l : labelList) {
			counter++;
			float xpos = 800 - (l.getWidth() / 2f);
			// Row k sits at y = 150k + 95, the same y updateCursor uses for slot k: the first
			// product is at 245, the second at 395.
			float ypos = 150 * counter + 95;
			l.setPosition(xpos, ypos);
			stage.addActor(l);
			
			final Image b = new Image(game.button);
			b.setWidth(100);
			b.setHeight(80);
			b.setPosition(800 + 400 + 25, 150 * counter + 90);
			stage.addActor(b);
			
			b.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					game.getGoogleServices().preBuyItem(l.getUserObject().toString());
					game.playClick();
				}
			});
			
			final Label buylabel =  new Label(game.getMsg().get("buy"), game.blackStyle);
			
			// The button starts at x 1225 and the label at 1275, so widening by the label plus 100
			// leaves 50 units of margin on each side.
			b.setWidth(buylabel.getWidth() + 100);
			
			buylabel.setPosition(800 + 400 + 75, ypos);
			buylabel.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					game.getGoogleServices().preBuyItem(l.getUserObject().toString());
					game.playClick();
				}
			});
			
			stage.addActor(buylabel);
		}

		Gdx.input.setInputProcessor(stage);
	}
	
	private void updateCursor(){
		cursor.addAction(Actions.moveTo(800 - (cursor.getWidth()/2), 150 * selectedButton + 95, 1f, Interpolation.sine));
	}
	
	@Override
	public void onButtonDown(int keycode) {
		// 0, DPAD_CENTER and 7 confirm the selection; DPAD_UP and DPAD_DOWN move it, 6 goes back
		if (keycode == 0 || keycode == Keys.DPAD_CENTER || keycode == 7 ) {
			if (selectedButton == 0) {
				game.onBackPressed();
			} else if( selectedButton > 0){
				buy();
			}
		} else if (keycode == Keys.DPAD_DOWN) {
			selectedButton--;
			// Down from the back entry wraps to the top product; with 3 products, 0 becomes 3.
			if (selectedButton < 0) selectedButton =  labelList.size();
			updateCursor();
		} else if (keycode == Keys.DPAD_UP) {
			selectedButton++;
			// Up past the top product wraps back to the back entry.
			if (selectedButton > labelList.size()) selectedButton = 0;
			updateCursor();
		} else if (keycode == 6) {
			game.onBackPressed();
		}else {
			super.onButtonDown(keycode);
		}
	}
	
	private void buy(){
		game.getGoogleServices().preBuyItem(labelList.get(selectedButton - 1).getUserObject().toString());
		game.playClick();
	}
	
}
