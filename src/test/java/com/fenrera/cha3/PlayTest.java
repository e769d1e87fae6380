/*
 * Plays games through GameScreen under Robolectric by tapping holes, then checks how a game ends,
 * how it is scored, and how ScoresScreen lists the scores. Created media players are collected to
 * see whether sound played. game, playToTheEnd and row are package-visible so the online tests can
 * reuse them. playToTheEnd drives any Game to its end through the screen, so the board, the
 * stones-left text and the end dialog stay in step.
 */
package com.fenrera.cha3;

import static com.fenrera.cha3.Ui.press;
import static com.fenrera.cha3.Ui.tap;
import static com.fenrera.cha3.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrera.cha3.Game.BoardType;
import com.fenrera.cha3.Game.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Games played by touches on the board, their end, and the local scores. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Robolectric's application, used for the preferences, the database and string resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every MediaPlayer created during a test, filled by the create listener set before each test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void sound() {
		// Every sound reports a duration of 100 ms and no preparation delay, so a player can start
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Records each new player so tests can check that a sound played, or that none was
		// created.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void aGamePlayedToItsEndIsScoredAndListedInScores() throws Exception {
		Preferences.setPlayerName(app, "ana");
		ActivityController<GameScreen> c = Robolectric.buildActivity(GameScreen.class).setup();
		GameScreen screen = c.get();
		assertEquals("ana", text(screen, R.id.player_name));
		assertEquals("completo", text(screen, R.id.figure_name));
		assertEquals("32", text(screen, R.id.stones_left));
		// Waits until the timer shows minutes and seconds as mm:ss.
		Ui.waitFor(() -> text(screen, R.id.ellapsed_time).matches("\\d\\d:\\d\\d"));

		Game g = game(c);
		tap(screen, g, new Point(3, 1));
		assertEquals(State.AVAILABLE, g.getState(new Point(3, 3)));
		tap(screen, g, new Point(3, 3));
		assertEquals(State.EMPTY, g.getState(new Point(3, 2)));
		assertEquals("31", text(screen, R.id.stones_left));
		// The first player created is playing right after the jump.
		assertTrue(players.get(0).isPlaying());

		playToTheEnd(screen, g);
		String stones = String.valueOf(g.getStonesLeft());
		assertEquals(stones, text(screen, R.id.stones_left));
		AlertDialog end = endDialog();
		// The end dialog's message gives the stones left and a time starting with zero minutes.
		assertTrue(Ui.message(end).startsWith("Stones left: " + stones + "\nTime: 00:"));
		// Without Play services the stand-in's error dialog comes last.
		assertTrue(Ui.message(Ui.dialog()).contains("not available"));

		// The positive button retries: it starts a new GameScreen and finishes this one.
		press(end, AlertDialog.BUTTON_POSITIVE);
		assertEquals(GameScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		ScoresScreen scores = Robolectric.buildActivity(ScoresScreen.class).setup().get();
		// The scores row holds the name, the figure, the elapsed time in whole seconds, and the
		// stones left.
		assertEquals(List.of("ana", "completo", String.valueOf(g.getEllapsedTime() / 1000), stones),
				row(scores.getListAdapter(), 0).subList(0, 4));
	}

	@Test
	public void keepSelectionChainsJumpsAndTryGamesEndWithoutRetryOrScore() throws Exception {
		Preferences.setPlayerName(app, "ana");
		// With sound off, no player should be created during the game.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_sound", false).commit();
		Game chain = new Game("five", BoardType.FREE, 5, 1, "11010");
		GameScreen screen = tryGame(chain);
		assertEquals(app.getString(R.string.editor_try_game), text(screen, R.id.figure_name));
		tap(screen, chain, new Point(0, 0));
		tap(screen, chain, new Point(2, 0));
		// With keep-selection on, the stone that just jumped stays selected, so the next tap can
		// jump again.
		assertEquals(State.SELECTED, chain.getState(new Point(2, 0)));
		tap(screen, chain, new Point(4, 0));
		assertTrue(chain.isEnded());
		assertTrue(players.isEmpty());

		AlertDialog end = endDialog();
		// A try game hides the retry button; the negative button finishes the screen, and nothing
		// is added to the scores.
		assertEquals(View.GONE, end.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		press(end, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
		assertEquals(0, Robolectric.buildActivity(ScoresScreen.class).setup().get().getListAdapter().getCount());

		// With keep-selection off, the same two taps jump once and leave the landed stone
		// unselected.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("keep_sel", false).commit();
		Game single = new Game("five", BoardType.FREE, 5, 1, "11010");
		GameScreen off = tryGame(single);
		tap(off, single, new Point(0, 0));
		tap(off, single, new Point(2, 0));
		assertFalse(single.hasSelection());
		assertEquals(State.STONE, single.getState(new Point(2, 0)));
	}

	@Test
	public void theGameSurvivesTheScreenBeingRecreated() {
		ActivityController<GameScreen> c = Robolectric.buildActivity(GameScreen.class).setup();
		Game g = game(c);
		tap(c.get(), g, new Point(3, 1));
		tap(c.get(), g, new Point(3, 3));
		// recreate() rebuilds the screen from its saved state; the stone count and the board are
		// unchanged.
		c.recreate();
		assertEquals("31", text(c.get(), R.id.stones_left));
		assertEquals(g.getBoardAsString(), game(c).getBoardAsString());
	}

	@Test
	public void scoresAreListedInTheirOrderAndSearchedByFigure() {
		DatabaseAdapter db = new DatabaseAdapter(app).open();
		// Scores are written straight to the database, so the list below depends on the database
		// alone.
		db.saveScore("ana", new Game("completo", BoardType.ENGLISH, 7, 7, DatabaseAdapter.figure_standard));
		db.saveScore("bea", new Game("frances", BoardType.FRENCH, 7, 7, "xx111xxx10000x000000000000000000000x00000xxx000xx"));
		db.saveScore("cid", new Game("completo", BoardType.ENGLISH, 7, 7, "xx000xxxx000xx000000000001000000000xx000xxxx000xx"));
		db.close();

		ScoresScreen s = Robolectric.buildActivity(ScoresScreen.class).setup().get();
		ListAdapter all = s.getListAdapter();
		assertEquals(3, all.getCount());
		// The list is ordered by stones left, fewest first.
		assertEquals(List.of("cid", "completo"), row(all, 0).subList(0, 2));
		// Four stones left come before 32: the counts sort as numbers.
		assertEquals(List.of("bea", "frances"), row(all, 1).subList(0, 2));
		assertEquals(List.of("ana", "completo"), row(all, 2).subList(0, 2));

		// Searching by figure name keeps only that figure's scores.
		Ui.search(s, "frances");
		assertEquals(1, s.getListAdapter().getCount());
		assertEquals("bea", row(s.getListAdapter(), 0).get(0));
	}

	private GameScreen tryGame(Game g) {
		// The TRYGAME extra carries the Game itself, so the screen plays it as a try game.
		Intent i = new Intent(app, GameScreen.class).putExtra(EditorScreen.TRYGAME, g);
		return Robolectric.buildActivity(GameScreen.class, i).setup().get();
	}

	/**
	 * Reads the screen's Game through Ui.game under GameScreen.SAVEGAME.
	 */
	static Game game(ActivityController<GameScreen> c) {
		return Ui.game(c, GameScreen.SAVEGAME);
	}

	/** Taps holes until no stone can move: a stone that can jump, then one of its marked holes. */
	static void playToTheEnd(GameScreen screen, Game g) {
		// Each round taps stones, column by column, until a tap leaves a selection, which happens
		// only for a stone that can jump; then it taps the first AVAILABLE hole. If keep-selection
		// leaves a stone selected, the first loop is skipped.
		while (!g.isEnded()) {
			for (int x = 0; x < g.getSize().x && !g.hasSelection(); x++)
				for (int y = 0; y < g.getSize().y && !g.hasSelection(); y++)
					if (g.getState(y, x) == State.STONE)
						tap(screen, g, new Point(x, y));
			for (int x = 0, moved = 0; x < g.getSize().x && moved == 0; x++)
				for (int y = 0; y < g.getSize().y && moved == 0; y++)
					if (g.getState(y, x) == State.AVAILABLE) {
						tap(screen, g, new Point(x, y));
						moved = 1;
					}
		}
	}

	/**
	 * Finds the end dialog by its title among all shown dialogs, since other dialogs may have been
	 * shown after it.
	 */
	private static AlertDialog endDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "Game over".equals(String.valueOf(shadowOf(d).getTitle())))
				return (AlertDialog) d;
		throw new AssertionError("no end dialog");
	}

	/** The texts of one row of a scores list, in the order of score_row. */
	static List<String> row(ListAdapter list, int position) {
		// A null convertView makes the adapter build a new row; each child is read as a TextView.
		ViewGroup v = (ViewGroup) list.getView(position, null, null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < v.getChildCount(); i++)
			texts.add(((TextView) v.getChildAt(i)).getText().toString());
		return texts;
	}
}
