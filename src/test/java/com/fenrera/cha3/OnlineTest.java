/*
 * Runs a game server as a separate process on local port 80, started once before these tests and
 * stopped after them. The tests register and log in through the Account dialog, upload finished
 * games through UploaderService, read them back in TopTenScreen, and download figures when
 * MenuScreen starts. Network work runs in the background, so each check polls with Ui.waitFor
 * until the expected state appears. All tests share the one server process.
 */
package com.fenrera.cha3;

import static com.fenrera.cha3.PlayTest.row;
import static com.fenrera.cha3.Ui.dialog;
import static com.fenrera.cha3.Ui.message;
import static com.fenrera.cha3.Ui.press;
import static com.fenrera.cha3.Ui.text;
import static com.fenrera.cha3.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenrera.cha3.Game.BoardType;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The account, score upload, top ten and figure download, against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * The server process, shared by startServer and stopServer.
	 */
	private static Process server;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		// Starts a second JVM that runs the server's single source file with port 80 as its
		// argument, sending all of its output to a log file.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/gameserver/GameServer.java", "80").redirectErrorStream(true)
				.redirectOutput(new File("target/game-server.log")).start();
		// Tries to connect every 100 ms, up to 300 times, which is about 30 seconds; the first
		// connection that succeeds means the server is listening.
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("the game server did not start");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Waits for the process to exit after destroying it, so the server is gone before the run
		// goes on.
		server.destroy();
		server.waitFor();
	}

	/** Fills the login dialog of a new Account screen and presses Login or Register. */
	private static AlertDialog account(String name, String password, int button) {
		// setup() shows the Account login dialog at once; both fields are filled before the chosen
		// button is pressed.
		Robolectric.buildActivity(Account.class).setup();
		AlertDialog d = dialog();
		((TextView) d.findViewById(R.id.login_name)).setText(name);
		((TextView) d.findViewById(R.id.login_pass)).setText(password);
		press(d, button);
		return d;
	}

	/**
	 * Login is the dialog's positive button and Register its negative one.
	 */
	private static final int LOGIN = AlertDialog.BUTTON_POSITIVE, REGISTER = AlertDialog.BUTTON_NEGATIVE;

	private static void waitForMessage(AlertDialog d, String expected) throws InterruptedException {
		// Polls until the dialog's message line shows exactly the expected text.
		waitFor(() -> expected.contentEquals(((TextView) d.findViewById(R.id.login_msg)).getText()));
	}

	@Test
	public void registerAndLoginStoreTheAccountAndRefusalsSayWhy() throws Exception {
		AlertDialog d = account("ana", "secret", REGISTER);
		// Registration finishes in the background; success stores the name and a token other than
		// "-1".
		waitFor(() -> Preferences.getIsRegistered(app));
		assertEquals("ana", Preferences.getPlayerName(app));
		String token = Preferences.getAuthToken(app);
		assertNotEquals("-1", token);

		// Clears the flag so that a later successful login has to set it again.
		Preferences.setIsRegistered(app, false);
		d = account("ana", "wrong", LOGIN);
		waitForMessage(d, app.getString(R.string.userpass_wrong));
		// Register with a name that already exists is refused; the dialog stays open and the flag
		// stays false.
		press(d, REGISTER);
		waitForMessage(d, app.getString(R.string.user_exists));
		assertFalse(Preferences.getIsRegistered(app));
		assertTrue(d.isShowing());

		((TextView) d.findViewById(R.id.login_pass)).setText("secret");
		// The right password logs in on the same dialog, and the server returns the token from the
		// registration.
		press(d, LOGIN);
		waitFor(() -> Preferences.getIsRegistered(app));
		assertEquals(token, Preferences.getAuthToken(app));
	}

	@Test
	public void withoutAConnectionOrInternetUseTheScreensWarnAndClose() {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Removing the mobile network leaves no connection, so Account warns and its neutral
		// button closes it and turns internet use off.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		Account account = Robolectric.buildActivity(Account.class).setup().get();
		assertEquals(app.getString(R.string.warn_no_internet), message(dialog()));
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(account.isFinishing());
		assertFalse(Preferences.getUseInternet(app));

		// The network comes back, but the top ten still warns, because the previous step turned
		// internet use off.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cm.getActiveNetworkInfo());
		assertTrue(Account.isThereConnection(app));
		TopTenScreen topTen = Robolectric.buildActivity(TopTenScreen.class).setup().get();
		assertEquals(app.getString(R.string.warn_no_internet), message(dialog()));
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(topTen.isFinishing());
	}

	@Test
	public void aRegisteredPlayersGameIsUploadedAndShownInTheTopTen() throws Exception {
		account("bea", "pw", REGISTER);
		waitFor(() -> Preferences.getIsRegistered(app));
		// Sound is turned off so that playing the game creates no media players.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_sound", false).commit();
		ActivityController<GameScreen> c = Robolectric.buildActivity(GameScreen.class).setup();
		Game g = PlayTest.game(c);
		PlayTest.playToTheEnd(c.get(), g);

		// The finished game started UploaderService with the player's auth token.
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(Preferences.getAuthToken(app), upload.getStringExtra(UploaderService.AUTH_TOKEN));
		upload(upload);
		// A second upload copies the intent and swaps in a French game, so a second figure has a
		// score.
		upload(new Intent(upload).putExtra(UploaderService.GAME,
				new Game("frances", BoardType.FRENCH, 7, 7, DatabaseAdapter.figure_french)));

		TopTenScreen top = Robolectric.buildActivity(TopTenScreen.class).setup().get();
		// The top ten fills in the background; at first it lists only the game's own figure,
		// "completo".
		waitFor(() -> top.getListAdapter().getCount() == 1);
		assertEquals(List.of("bea", "completo", String.valueOf(g.getEllapsedTime() / 1000),
				String.valueOf(g.getStonesLeft())), row(top.getListAdapter(), 0).subList(0, 4));

		// Searching by figure shows the French score, whose 36 stones are the full board.
		Ui.search(top, "frances");
		waitFor(() -> top.getListAdapter().getCount() == 1
				&& row(top.getListAdapter(), 0).get(1).equals("frances"));
		assertEquals("36", row(top.getListAdapter(), 0).get(3));
	}

	private static void upload(Intent intent) throws InterruptedException {
		// Builds the service from the intent, starts it directly, and waits until it stops itself,
		// which marks the end of the upload.
		UploaderService service = Robolectric.buildService(UploaderService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theServersFiguresAreStoredAtStartAndCanBePlayed() throws Exception {
		// Starting the menu downloads the server's figures into the database; the wait ends when
		// four English figures are stored.
		Robolectric.buildActivity(MenuScreen.class).setup();
		DatabaseAdapter db = new DatabaseAdapter(app).open();
		waitFor(() -> db.getFigures(BoardType.ENGLISH).size() == 4);
		assertEquals(List.of("completo", "cruz", "flecha", "piramide"), db.getFigures(BoardType.ENGLISH));
		String cruz = db.loadGame("cruz").getBoardAsString();
		db.close();

		// Item 1 of the figure list, after "completo", is "cruz".
		Ui.choose(Robolectric.buildActivity(Preferences.class).setup().get(), 1, 1);
		GameScreen play = Robolectric.buildActivity(GameScreen.class).setup().get();
		assertEquals("cruz", text(play, R.id.figure_name));
		// The expected stone count is the number of '1' characters in the stored board string.
		assertEquals(String.valueOf(cruz.chars().filter(ch -> ch == '1').count()), text(play, R.id.stones_left));
	}
}
