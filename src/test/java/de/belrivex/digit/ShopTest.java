/*
 * Drives the shop and the buy flow against the store's test screen, which pays only after
 * Store.setPaid(true). The tests check that the shop shows the store's products and prices and
 * that paid goods reach the inventory and inv.dat. Purchases the store still holds are applied
 * once, either at the next start after the startup delay or on an update broadcast.
 * runStartedForResult completes the store's screen and returns its answer to the game.
 */
package de.belrivex.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.Store;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.belrivex.digit.dialogs.ConfirmationDialog;
import de.belrivex.digit.domain.Inventory;
import de.belrivex.digit.screens.MenuScreen;
import de.belrivex.digit.screens.ShopScreen;
import de.belrivex.digit.util.IabBroadcastReceiver;

/** Jobs 8 and 9: the shop and what a paid purchase adds to the inventory. */
public class ShopTest extends DeviceTest {

	@After
	public void storeAnswersUnpaidAgain() {
		// The paid flag is static, so it is reset here to keep each test starting from unpaid.
		Store.setPaid(false);
	}

	private Dialog askedFor(String name, String description) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConfirmationDialog);
		assertEquals(name, ((TextView) dialog.findViewById(R.id.caption)).getText().toString());
		assertEquals(description, ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		return dialog;
	}

	private void buy(String sku) throws Exception {
		// buyItem is called directly, skipping the shop's confirmation dialog.
		d.activity.buyItem(sku);
		d.runStartedForResult();
	}

	@Test
	public void theShopListsTheStoresProductsAndTheStoreAnswersUnpaid() throws Exception {
		startToMenu();
		d.touch(150, 400);
		waitFor(ShopScreen.class);
		assertNotNull(label("Bomb pack (0.99 EUR)"));
		assertNotNull(label("Shield pack (0.99 EUR)"));
		assertNotNull(label("Digger bundle (2.99 EUR)"));

		// the row's buy button asks with the product's name and description
		d.touch(1275, 255);
		Dialog dialog = askedFor("Bomb pack", "5 bombs for your weapon slots.");
		dialog.findViewById(R.id.okbutton).performClick();
		// PURCHASE is the request code the payment plugin's onActivityResult accepts.
		assertEquals(GamesBase.PURCHASE, shadowOf(d.activity).peekNextStartedActivityForResult().requestCode);
		d.runStartedForResult();
		// The store answered unpaid, so no bombs arrive.
		assertEquals(0, game().getInventory().bombs);

		// down from the back row wraps to the last row; confirm asks for that product
		d.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER);
		askedFor("Digger bundle", "10 bombs, 10 shields and a ticket to one of the levels 2 to 8.");
		// up from the last row wraps to the back row; confirm there returns to the menu
		d.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor(MenuScreen.class);
	}

	@Test
	public void paidPurchasesAddTheirGoodsAndTheInventoryIsKeptInInvDat() throws Exception {
		startToMenu();
		Store.setPaid(true);
		buy("dig1");
		assertEquals(5, game().getInventory().bombs);
		buy("dig2");
		assertEquals(5, game().getInventory().shield);
		buy("dig3");
		Inventory inv = game().getInventory();
		// dig3 adds 10 bombs, 10 shields and one ticket on top of the earlier 5 and 5, giving 15
		// each.
		assertEquals(15, inv.bombs);
		assertEquals(15, inv.shield);
		assertEquals(1, inv.levelTicket2 + inv.levelTicket3 + inv.levelTicket4 + inv.levelTicket5 + inv.levelTicket6
				+ inv.levelTicket7 + inv.levelTicket8);

		// inv.dat holds the inventory as Base64 of its JSON.
		String saved = Base64Coder.decodeString(Gdx.files.local("inv.dat").readString());
		assertEquals(15, new Json().fromJson(Inventory.class, saved).bombs);
		d.finish();

		startToMenu();
		assertEquals(15, game().getInventory().bombs);
		assertEquals(15, game().getInventory().shield);
	}

	/** The store's screen is paid, but its answer never reaches the game. */
	private void paidWithoutAnswer(String sku) {
		Store.setPaid(true);
		d.activity.buyItem(sku);
		// The store's screen runs apart from the device, so its paid answer never reaches
		// onActivityResult and the purchase stays with the store.
		Robolectric.buildActivity(BuyActivity.class, shadowOf(d.activity).getNextStartedActivityForResult().intent).setup();
	}

	@Test
	public void aPurchaseTheStoreStillHoldsAtStartIsAppliedOnceTheMenuHasStarted() throws Exception {
		startToMenu();
		paidWithoutAnswer("dig1");
		d.finish();

		startToMenu();
		// Right at the menu the held purchase is not applied yet; it arrives about two seconds
		// later.
		assertEquals(0, game().getInventory().bombs);
		d.seconds(2.1f);
		assertEquals(5, game().getInventory().bombs);
		d.finish();

		startToMenu();
		d.seconds(2.1f);
		// The third start still shows 5, not 10, because the purchase was consumed when it was
		// applied.
		assertEquals(5, game().getInventory().bombs);
	}

	@Test
	public void aPaidPurchaseTheStoreStillHoldsArrivesOnceWithItsBroadcast() throws Exception {
		startToMenu();
		paidWithoutAnswer("dig2");
		assertEquals(0, game().getInventory().shield);
		// The broadcast makes the plugin fetch and deliver held purchases within one frame.
		d.activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
		d.frames(1);
		assertEquals(5, game().getInventory().shield);
		d.activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
		d.frames(1);
		// The second broadcast adds nothing, since the purchase was already consumed.
		assertEquals(5, game().getInventory().shield);
	}
}
