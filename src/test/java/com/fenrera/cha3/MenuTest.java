/*
 * Exercises the main menu, the settings screen and the offline login the way a user reaches them,
 * by clicking buttons and list items under Robolectric. Ui.click presses a button by its label;
 * the next started activity or the latest dialog is then checked. The settings are read back
 * through Preferences' static getters, so the tests depend on that shared store. Dialog lookups go
 * through ShadowDialog's list of shown dialogs, which keeps growing until reset() is called.
 */
package com.fenrera.cha3;

import static com.fenrera.cha3.Ui.click;
import static com.fenrera.cha3.Ui.dialog;
import static com.fenrera.cha3.Ui.message;
import static com.fenrera.cha3.Ui.press;
import static com.fenrera.cha3.Ui.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main menu, the settings and the offline login, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Robolectric's application, used as the preferences context and for string resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void mainMenuButtonsOpenTheirScreensAndDialogs() throws Exception {
		MenuScreen m = Robolectric.buildActivity(MenuScreen.class).setup().get();
		click(m, "Play");
		// Each click is checked against the activity class it started, in the order of the clicks.
		assertEquals(GameScreen.class, started(m));
		click(m, "Editor");
		assertEquals(EditorScreen.class, started(m));
		click(m, "Scores");
		assertEquals(ScoresScreen.class, started(m));
		click(m, "Top ten");
		assertEquals(TopTenScreen.class, started(m));
		click(m, "Login");
		assertEquals(Account.class, started(m));
		click(m, "Help");
		Intent help = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(app.getString(R.string.web_address), help.getDataString());
		click(m, "Achievements");
		// Achievements starts the Play Games achievements action rather than a screen of the app.
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
				shadowOf(m).getNextStartedActivity().getAction());
		click(m, "New scores");
		// New scores and About open message dialogs instead of screens.
		assertEquals(app.getString(R.string.comingsoon_info), message(dialog()));
		click(m, "About");
		assertEquals(app.getString(R.string.about_info), message(dialog()));
	}

	@Test
	public void offlineLoginStoresTheNameAndWarnsUntilToldNotTo() {
		// With internet use off, Login takes the offline path; the registered flag starts true so
		// its clearing can be seen.
		Preferences.setUseInternet(app, false);
		Preferences.setIsRegistered(app, true);
		MenuScreen m = Robolectric.buildActivity(MenuScreen.class).setup().get();

		click(m, "Login");
		assertEquals(app.getString(R.string.warn_no_conn_msg), message(dialog()));
		// The negative button of the no-connection warning turns the warning off and goes on to
		// the login dialog.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog login = loginDialog();
		((TextView) login.findViewById(R.id.login_name)).setText("ana");
		press(login, AlertDialog.BUTTON_POSITIVE);
		assertEquals("ana", Preferences.getPlayerName(app));
		// An offline login stores the typed name and clears the registered flag.
		assertFalse(Preferences.getIsRegistered(app));

		// The warning was turned off, and an empty name keeps the stored one.
		ShadowDialog.reset();
		click(m, "Login");
		// Only the login dialog appears: the warning no longer shows.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		press(loginDialog(), AlertDialog.BUTTON_POSITIVE);
		// The name field was left empty, so the stored name stays.
		assertEquals("ana", Preferences.getPlayerName(app));
	}

	/**
	 * Searches every shown dialog, because the warning and the login dialog may both be in the
	 * list.
	 */
	private static AlertDialog loginDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.login_name) != null)
				return (AlertDialog) d;
		throw new AssertionError("no login dialog");
	}

	@Test
	public void boardTypeRefillsTheFiguresAndTheGamePlaysTheFirst() {
		Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
		ListPreference figure = (ListPreference) p.findPreference("figure");
		// With the default board type, the figure list holds only "completo".
		assertArrayEquals(new CharSequence[] { "completo" }, figure.getEntries());

		// Ui.choose(p, 0, n) picks item n of the board-type list; each pick refills the figure
		// list with that type's figures.
		Ui.choose(p, 0, 1);
		assertEquals(Game.BoardType.FRENCH, Preferences.getBoardType(app));
		assertArrayEquals(new CharSequence[] { "frances" }, figure.getEntries());
		Ui.choose(p, 0, 3);
		assertArrayEquals(new CharSequence[] { "triangular" }, figure.getEntries());
		Ui.choose(p, 0, 2);
		assertArrayEquals(new CharSequence[] { "donut" }, figure.getEntries());
		// After a type change, the figure setting becomes the first figure of the new type.
		assertEquals("donut", Preferences.getFigureName(app));

		GameScreen g = Robolectric.buildActivity(GameScreen.class).setup().get();
		assertEquals("donut", Ui.text(g, R.id.figure_name));
		// The donut figure starts with 40 stones.
		assertEquals("40", Ui.text(g, R.id.stones_left));
	}

	@Test
	public void switchesAreWhatTheGettersReturn() {
		Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
		assertTrue(Preferences.getUseSound(app) && Preferences.getUseInternet(app) && Preferences.getKeepSel(app));
		// List positions 2 to 4 are the sound, internet and keep-selection switches; each is on by
		// default, and one click turns it off.
		for (int position = 2; position <= 4; position++)
			p.getPreferenceScreen().onItemClick(null, null, position, 0);
		assertFalse(Preferences.getUseSound(app) || Preferences.getUseInternet(app) || Preferences.getKeepSel(app));
	}

	@Test
	public void openingAListDuringAGameWarnsUntilToldNotTo() {
		ActivityController<GameScreen> game = Robolectric.buildActivity(GameScreen.class).setup();
		Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
		// Opening the figure list (position 1) while a GameScreen exists warns that the board will
		// change.
		p.getPreferenceScreen().onItemClick(null, null, 1, 0);
		assertEquals(app.getString(R.string.warn_change_board_msg), message(dialog()));
		// The negative button turns that warning off, so opening the type list (position 0) no
		// longer shows it.
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);

		p.getPreferenceScreen().onItemClick(null, null, 0, 0);
		assertNotEquals(app.getString(R.string.warn_change_board_msg), message(dialog()));
		// Destroys the game screen so it does not outlive this test.
		game.destroy();
	}
}
