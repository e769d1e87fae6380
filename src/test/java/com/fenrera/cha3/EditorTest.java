/*
 * Drives the board editor the way a user would, under Robolectric. editor() opens EditorScreen and
 * answers its setup dialog. The tests then paint holes with touch gestures through drag and
 * Ui.tap, and pick options-menu items through menuItem. Each edited Game is read back through
 * Ui.game under EditorScreen.SAVEGAME and checked against the stones-left text, the saved figures
 * in the database, the settings screen and the activities the editor starts. Ui.dialog fetches the
 * dialog that is showing, so each step that opens a dialog must run before the step that reads it.
 */
package com.fenrera.cha3;

import static com.fenrera.cha3.Ui.dialog;
import static com.fenrera.cha3.Ui.press;
import static com.fenrera.cha3.Ui.tap;
import static com.fenrera.cha3.Ui.text;
import static com.fenrera.cha3.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.android.internal.view.menu.MenuBuilder;
import com.fenrera.cha3.Game.BoardType;
import com.fenrera.cha3.Game.State;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The board editor: its setup dialog, painting by touches, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * Robolectric's application, used for string resources and as the context of the database and
	 * the preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the editor and answers its setup dialog with a board type and, where enabled, sizes. */
	private static ActivityController<EditorScreen> editor(int type, int columns, int rows) {
		// setup() runs the activity through create, start and resume, so the setup dialog is
		// already shown when Ui.dialog fetches it.
		ActivityController<EditorScreen> c = Robolectric.buildActivity(EditorScreen.class).setup();
		AlertDialog setup = dialog();
		((Spinner) setup.findViewById(R.id.board_type)).setSelection(type);
		// Lets the spinner's selection callback run, and that callback enables or disables the
		// size sliders; reading isEnabled before idling would see the previous type's state.
		Ui.idle();
		SeekBar sizey = (SeekBar) setup.findViewById(R.id.edd_sizey);
		SeekBar sizex = (SeekBar) setup.findViewById(R.id.edd_sizex);
		// For a type that leaves the sliders disabled, columns and rows are ignored, which is why
		// editor(0, 0, 0) still opens a board.
		if (sizex.isEnabled()) {
			// A slider's progress is the size minus 3, so editor(2, 5, 4) sets the column progress
			// to 2 and the row progress to 1.
			sizex.setProgress(columns - 3);
			sizey.setProgress(rows - 3);
		}
		press(setup, AlertDialog.BUTTON_POSITIVE);
		return c;
	}

	/**
	 * The editor's current Game, found by Ui.game under the editor's own save key.
	 */
	private static Game game(ActivityController<EditorScreen> c) {
		return Ui.game(c, EditorScreen.SAVEGAME);
	}

	@Test
	public void setupSlidersAreOnlyForFreeAndTriangularBoards() {
		Robolectric.buildActivity(EditorScreen.class).setup();
		AlertDialog setup = dialog();
		Spinner type = (Spinner) setup.findViewById(R.id.board_type);
		SeekBar sizey = (SeekBar) setup.findViewById(R.id.edd_sizey);
		SeekBar sizex = (SeekBar) setup.findViewById(R.id.edd_sizex);
		// Before any board type is picked, neither slider can be moved.
		assertFalse(sizey.isEnabled() || sizex.isEnabled());
		// Spinner position 3, the triangular type by the test's name, enables both sliders, as the
		// free type at position 2 does.
		type.setSelection(3);
		Ui.idle();
		assertTrue(sizey.isEnabled() && sizex.isEnabled());
		sizey.setProgress(6);
		// The row label shows progress plus 3: progress 6 reads "9".
		assertEquals("9", ((android.widget.TextView) setup.findViewById(R.id.edd_numy)).getText().toString());
		type.setSelection(1);
		Ui.idle();
		assertFalse(sizey.isEnabled() || sizex.isEnabled());
		// Picking a fixed type also moves the row slider back to progress 4, which is a shown size
		// of 7.
		assertEquals(4, sizey.getProgress());

		ActivityController<EditorScreen> free = editor(2, 5, 4);
		Game g = game(free);
		assertEquals(BoardType.FREE, g.getType());
		assertEquals(new Point(5, 4), g.getSize());
		// A new free board starts with no stones at all.
		assertEquals("0", text(free.get(), R.id.stones_left));

		// Closing the setup dialog with Back leaves the editor, which has no board.
		EditorScreen closed = Robolectric.buildActivity(EditorScreen.class).setup().get();
		// cancel() is what Back does to a dialog; with no board chosen, the editor finishes.
		dialog().cancel();
		Ui.idle();
		assertTrue(closed.isFinishing());
	}

	@Test
	public void touchesPaintStonesHolesAndRemovedHoles() throws Exception {
		ActivityController<EditorScreen> c = editor(2, 5, 3);
		EditorScreen e = c.get();
		Game g = game(c);
		// A first gesture that begins off every hole paints nothing where it then moves and lifts.
		BoardView view = (BoardView) e.findViewById(R.id.boardview);
		// A down event at twice the view's width lies outside the board, so the gesture starts on
		// no hole.
		MotionEvent off = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() * 2, 1, 0);
		view.dispatchTouchEvent(off);
		off.recycle();
		touch(e, g, MotionEvent.ACTION_MOVE, new Point(0, 0));
		touch(e, g, MotionEvent.ACTION_UP, new Point(0, 0));
		// Because the gesture began off the board, the later move and lift over (0,0) change
		// nothing.
		assertEquals(State.EMPTY, g.getState(new Point(0, 0)));
		// A drag that starts on an empty hole puts a stone in every hole it crosses: three holes
		// give "3".
		drag(e, g, new Point(0, 0), new Point(1, 0), new Point(2, 0));
		assertEquals("3", text(e, R.id.stones_left));
		// A drag that starts on a stone empties the holes it crosses: (1,0) and (2,0) lose theirs,
		// so 3 - 2 = 1 stone remains, on (0,0).
		drag(e, g, new Point(1, 0), new Point(2, 0));
		assertEquals("1", text(e, R.id.stones_left));
		assertEquals(State.EMPTY, g.getState(new Point(2, 0)));

		// A quick tap on an empty hole of a free board removes the hole, making it NONE.
		tap(e, g, new Point(4, 2));
		tap(e, g, new Point(3, 2));
		assertEquals(State.NONE, g.getState(new Point(4, 2)));
		assertEquals(State.NONE, g.getState(new Point(3, 2)));
		// A drag that starts on a removed hole brings back every hole it crosses as EMPTY.
		drag(e, g, new Point(4, 2), new Point(3, 2));
		assertEquals(State.EMPTY, g.getState(new Point(4, 2)));
		assertEquals(State.EMPTY, g.getState(new Point(3, 2)));

		// A slow tap fills the hole, and so does any tap on a fixed layout.
		touch(e, g, MotionEvent.ACTION_DOWN, new Point(3, 2));
		// Holding the finger down for 150 ms turns the tap into a slow tap, which puts a stone in
		// the hole instead of removing it.
		Thread.sleep(150);
		touch(e, g, MotionEvent.ACTION_UP, new Point(3, 2));
		assertEquals(State.STONE, g.getState(new Point(3, 2)));
		// Type 0 is a fixed layout; there a quick tap on (3,3) also fills the hole, because such a
		// layout cannot lose holes.
		ActivityController<EditorScreen> english = editor(0, 0, 0);
		Game board = game(english);
		tap(english.get(), board, new Point(3, 3));
		assertEquals(State.STONE, board.getState(new Point(3, 3)));

		// recreate() rebuilds the activity from its saved state; the count stays 2, the stones on
		// (0,0) and (3,2).
		c.recreate();
		assertEquals("2", text(c.get(), R.id.stones_left));
		assertEquals(g.getBoardAsString(), game(c).getBoardAsString());
	}

	@Test
	public void saveStoresTheBoardUnderItsNameAndTheSettingsOfferIt() throws Exception {
		// A 4 by 3 free board whose first two holes of row 0 get stones.
		ActivityController<EditorScreen> c = editor(2, 4, 3);
		Game g = game(c);
		drag(c.get(), g, new Point(0, 0), new Point(1, 0));
		// An empty name is refused with a toast, and the free-board figures stay as before,
		// holding only "donut".
		save(c.get(), "");
		assertEquals(app.getString(R.string.edit_save_noname), ShadowToast.getTextOfLatestToast());
		DatabaseAdapter db = new DatabaseAdapter(app).open();
		assertEquals(List.of("donut"), db.getFigures(BoardType.FREE));

		// The first save under a new name is accepted with the success toast.
		save(c.get(), "mine");
		assertEquals(app.getString(R.string.edit_save_ok), ShadowToast.getTextOfLatestToast());
		drag(c.get(), g, new Point(2, 2), new Point(3, 2));
		// Saving again under the same name replaces the stored board: the list still holds "mine"
		// once, and its stored board includes the second drag.
		save(c.get(), "mine");
		assertEquals(List.of("donut", "mine"), db.getFigures(BoardType.FREE));
		assertEquals("110000000011", db.loadGame("mine").getBoardAsString());
		db.close();

		// List 0 of the settings is the board type; its item 2 is the free type, and item 1 of the
		// figure list is then "mine", after "donut".
		Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
		Ui.choose(p, 0, 2);
		Ui.choose(p, 1, 1);
		assertEquals("mine", Preferences.getFigureName(app));
		GameScreen play = Robolectric.buildActivity(GameScreen.class).setup().get();
		assertEquals("mine", text(play, R.id.figure_name));
		// GameScreen plays the chosen figure, whose four painted holes give four stones.
		assertEquals("4", text(play, R.id.stones_left));
	}

	@Test
	public void tryOpensTheBoardAsATryGameAndHelpOpensTheWebAddress() {
		// A 5 by 1 free board with two stones painted on it.
		ActivityController<EditorScreen> c = editor(2, 5, 1);
		Game g = game(c);
		drag(c.get(), g, new Point(0, 0), new Point(1, 0));
		menuItem(c.get(), "Try");
		// Try starts GameScreen with an intent that carries the board; building the screen from
		// that intent shows the try label and the board's 2 stones.
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		GameScreen play = Robolectric.buildActivity(GameScreen.class, i).setup().get();
		assertEquals(app.getString(R.string.editor_try_game), text(play, R.id.figure_name));
		assertEquals("2", text(play, R.id.stones_left));

		menuItem(c.get(), "Help");
		Intent help = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(app.getString(R.string.web_address), help.getDataString());
		// Help starts only the one view intent, so no other activity is queued after it.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	/** A finger put down on the first hole, moved over the others, and lifted on the last. */
	private static void drag(EditorScreen e, Game g, Point... holes) {
		touch(e, g, MotionEvent.ACTION_DOWN, holes[0]);
		for (int i = 1; i < holes.length; i++)
			touch(e, g, MotionEvent.ACTION_MOVE, holes[i]);
		// Lifts on the last hole, so a single-hole drag is a down and an up on the same hole.
		touch(e, g, MotionEvent.ACTION_UP, holes[holes.length - 1]);
	}

	/**
	 * Picks Save, types the name into the dialog, whose whole view is an EditText, and confirms
	 * with the positive button.
	 */
	private static void save(EditorScreen e, String name) {
		menuItem(e, "Save");
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(name);
		press(d, AlertDialog.BUTTON_POSITIVE);
	}

	/** Picks an item of the editor's options menu, as the overflow list does. */
	private static void menuItem(EditorScreen e, String title) {
		// A PopupMenu supplies a real Menu, backed by a MenuBuilder, for the activity's
		// onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(e, e.findViewById(R.id.boardview)).getMenu();
		e.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Titles are CharSequences, so contentEquals matches them by their characters.
			if (title.contentEquals(item.getTitle()))
				((MenuBuilder) menu).performItemAction(item, 0);
		}
		// Runs any work the item posted, such as showing a dialog or starting an activity, before
		// the caller checks it.
		Ui.idle();
	}
}
