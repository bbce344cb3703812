/*
 * Calls DigIt and AndroidLauncher directly to check the rules the jobs rely on: building the level
 * grid from its TMX map, the diamond streak bonus, inventory counts and the inventory file,
 * achievements, and highscore posting. Achievements and sign-in effects are observed through log
 * lines under the Games tag, and the stored highscore through shared preferences.
 */
package de.belrivex.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import de.belrivex.digit.domain.Constants;
import de.belrivex.digit.domain.Diamond;
import de.belrivex.digit.domain.Inventory;
import de.belrivex.digit.domain.Item;
import de.belrivex.digit.domain.Sack;

/** The rules of DigIt and the launcher that the jobs rest on. */
public class RulesTest extends DeviceTest {

	/**
	 * Achievements are seen only through their log line, so the count shows each one was unlocked
	 * once and not repeated.
	 */
	private int unlocked(String achievement) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games"))
			if (item.msg.equals("unlocked placeholder_achievement_" + achievement))
				n++;
		return n;
	}

	@Test
	public void selectLevelBuildsTheGridFromTheTmxAndKeepsItForAMissingLevel() throws Exception {
		startToMenu();
		game().selectLevel(1);
		// The grid is indexed [row][column], 22 rows of 32 cells, the same 32 by 22 cells
		// ExtendedCamera keeps in view.
		int[][] lvl = game().lvl;
		assertEquals(22, lvl.length);
		assertEquals(32, lvl[0].length);
		assertEquals(1, lvl[10][4]);
		// a tunnel next to a diamond gets no link; two tunnels side by side and one above another do
		assertEquals(0, lvl[10][5]);
		assertEquals(1, lvl[10][23]);
		assertEquals(1, lvl[7][26]);
		assertEquals(0, lvl[11][27]);
		int diamonds = 0;
		int sacks = 0;
		for (Item i : game().items) {
			if (i instanceof Diamond) {
				diamonds++;
				// 957 is 11 × 87, a whole number of the camera's 87-high cells.
				assertEquals(957, i.getY(), 0);
			} else if (i instanceof Sack)
				sacks++;
		}
		assertEquals(8, diamonds);
		assertEquals(2, sacks);

		game().selectLevel(99);
		// An unknown level leaves both the grid object and the current level unchanged.
		assertSame(lvl, game().lvl);
		assertEquals(1, game().getCurrentLevel());

		// outside the grid reads as air and writes are dropped; setLvl takes the column first
		assertEquals(0, game().getLvl(-1, 0) + game().getLvl(0, -1) + game().getLvl(22, 0) + game().getLvl(0, 32));
		game().setLvl(3, 2, 1);
		assertEquals(1, lvl[2][3]);
		// Both writes fall outside the grid and must pass without an exception.
		game().setLvl(32, 0, 1);
		game().setLvl(0, 22, 1);
	}

	@Test
	public void theEighthDiamondOfAQuickRunGivesAHundredAndTheRunStartsAgain() throws Exception {
		startToMenu();
		game().setScore(0);
		game().lastDiamond = System.currentTimeMillis();
		game().dicnt = 6;
		// With the last diamond just now, the counter goes from 6 to 7 and the score rises by 100.
		// The next call resets the counter to 0 and adds nothing.
		game().playDiamond();
		assertEquals(7, game().dicnt);
		assertEquals(100, game().getScore());
		game().playDiamond();
		assertEquals(0, game().dicnt);
		assertEquals(100, game().getScore());
		game().dicnt = 3;
		// A last diamond two seconds old breaks the run, so the counter drops from 3 to 0.
		game().lastDiamond = System.currentTimeMillis() - 2000;
		game().playDiamond();
		assertEquals(0, game().dicnt);
	}

	@Test
	public void theInventoryCountsTicketsAndItemsAndSurvivesAnEmptyOrBrokenFile() throws Exception {
		startToMenu();
		Inventory inv = game().getInventory();
		inv.levelTicket3 = 1;
		inv.bombs = 2;
		// 2003 is the ticket for level 3 (level plus 2000), so it drops from 1 to 0; bombs go from
		// 2 to 1.
		game().reduceInventory(2003);
		game().reduceInventory(Constants.ADDBOMB);
		game().addInventory(Constants.ADDSHIELD);
		game().addInventory(2004);
		game().consume("unknown");
		assertEquals(0, inv.levelTicket3);
		// Adding 2004 leaves levelTicket4 at 0, and consuming an unknown product changes nothing.
		assertEquals(0, inv.levelTicket4);
		assertEquals(1, inv.bombs);
		assertEquals(1, inv.shield);

		FileHandle file = Gdx.files.local("inv.dat");
		file.writeString("", false);
		game().loadInventory();
		assertEquals(0, game().getInventory().shield);
		// An empty file gives a fresh inventory, which is written back at once.
		assertTrue(file.length() > 0);

		String broken = Base64Coder.encodeString("{bombs:");
		file.writeString(broken, false);
		game().loadInventory();
		assertEquals(0, game().getInventory().bombs);
		// Unreadable content also gives a fresh inventory but leaves the file as it was.
		assertEquals(broken, file.readString());
	}

	@Test
	public void achievementsFollowTheHighestLevelAndTheHighscoreTiers() throws Exception {
		startToMenu();
		AndroidLauncher a = d.activity;
		a.setHighest(0);
		a.setHighest(5);
		a.setHighest(6);
		assertEquals(1, unlocked("starter"));
		assertEquals(1, unlocked("master_digger"));
		// A lower finished level keeps the highest at 6, and finishing 7 raises it.
		a.finishLevel(2);
		assertEquals(6, a.getHighest());
		a.finishLevel(7);
		assertEquals(7, a.getHighest());

		a.setHighscore(3000);
		a.setHighscore(3500);
		// 3500 falls in the same tier as 3000, so each tier's achievement is unlocked once.
		a.setHighscore(9000);
		a.setHighscore(16000);
		assertEquals(1, unlocked("junior_digger"));
		assertEquals(1, unlocked("advanced_digger"));
		assertEquals(1, unlocked("senior_digger"));
		assertEquals(16000, a.getHighscore());
	}

	@Test
	public void aScoreIsKeptButNotPostedWhenSignedOutAndAnUnknownProductAsksNothing() throws Exception {
		startToMenu();
		d.activity.mGoogleApiClient.disconnect();
		// Signed out, the score is still stored, but nothing is posted or logged.
		d.activity.postHighscore(700);
		assertEquals(700, d.activity.getSharedPreferences("example.digit", Context.MODE_PRIVATE).getInt("highscore", 0));
		assertEquals(0, ShadowLog.getLogsForTag("Games").size());
		assertEquals(0, ShadowLog.getLogsForTag("FirebaseAnalytics").size());

		// An unknown product opens no dialog.
		d.activity.preBuyItem("unknown");
		assertNull(ShadowDialog.getLatestDialog());
	}
}
