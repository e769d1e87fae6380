package com.fenrera.cha3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests do as a user: press labelled buttons, read and answer dialogs, wait. */
final class Ui {

	static void click(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull("no button " + label, v);
		v.performClick();
		idle();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger down and up on the middle of a hole of the screen's BoardView. */
	static void tap(Activity screen, Game g, Point hole) {
		touch(screen, g, MotionEvent.ACTION_DOWN, hole);
		touch(screen, g, MotionEvent.ACTION_UP, hole);
	}

	static void touch(Activity screen, Game g, int action, Point hole) {
		BoardView board = (BoardView) screen.findViewById(R.id.boardview);
		double columns = g.getSize().x + (g.getType() == Game.BoardType.TRIANGLE ? 0.5 : 0);
		int rows = g.getSize().y;
		int size = (int) Math.min(board.getWidth() / columns, (double) (board.getHeight() / rows));
		float x = (int) (board.getWidth() - size * columns) / 2 + size * hole.x + size / 2f;
		float y = (board.getHeight() - size * rows) / 2 + size * hole.y + size / 2f;
		if (g.getType() == Game.BoardType.TRIANGLE && hole.y % 2 == 1)
			x += size / 2f;
		assertEquals(hole, board.findStone(x, y));
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		board.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** The screen's live game, as it hands it to onSaveInstanceState under key. */
	static Game game(ActivityController<?> c, String key) {
		Bundle b = new Bundle();
		c.saveInstanceState(b);
		return b.getParcelable(key);
	}

	/** Types a figure name into the scores' search field and presses the search button beside it. */
	static void search(Activity scores, String figure) {
		TextView field = (TextView) scores.findViewById(R.id.figure_name);
		field.setText(figure);
		((ViewGroup) field.getParent()).getChildAt(1).performClick();
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		CharSequence m = shadowOf(d).getMessage();
		return m == null ? null : m.toString();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Class<?> started(Activity a) throws ClassNotFoundException {
		Intent i = shadowOf(a).getNextStartedActivity();
		return Class.forName(i.getComponent().getClassName());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks and the main looper run until the condition holds, for 10 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the list at a position of the settings screen and picks one of its entries. */
	static void choose(Preferences p, int position, int entry) {
		p.getPreferenceScreen().onItemClick(null, null, position, 0);
		idle();
		AlertDialog list = (AlertDialog) ((ListPreference) p.getPreferenceScreen().getRootAdapter()
				.getItem(position)).getDialog();
		shadowOf(list.getListView()).performItemClick(entry);
		idle();
	}
}
