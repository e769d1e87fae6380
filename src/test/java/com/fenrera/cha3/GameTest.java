/*
 * Tests Game on its own, with no screen: it builds fixed and free layouts from plan strings,
 * selects and jumps on them, follows the triangular row offset, and round-trips a board through
 * getBoardAsString and a Parcel. Points are (column, row), while getState(int, int) takes the row
 * first, as holes() does. Select must come before play, because play only accepts a hole that the
 * selection has marked.
 */
package com.fenrera.cha3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Parcel;

import com.fenrera.cha3.Game.BoardType;
import com.fenrera.cha3.Game.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that play, the editor and the saved figures rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Counts the cells whose state is not NONE, whether they hold a stone or are empty; getState
	 * is called with the row first.
	 */
	private static int holes(Game g) {
		int n = 0;
		for (int x = 0; x < g.getSize().x; x++)
			for (int y = 0; y < g.getSize().y; y++)
				if (g.getState(y, x) != State.NONE)
					n++;
		return n;
	}

	@Test
	public void fixedLayoutsKeepTheirHolesWhateverTheSizeOrPlan() {
		// The standard English board has 33 holes and 32 stones; the empty one is the centre
		// (3,3), which the jump test below lands in.
		Game english = new Game("e", BoardType.ENGLISH, 7, 7, DatabaseAdapter.figure_standard);
		assertEquals(33, holes(english));
		assertEquals(32, english.getStonesLeft());
		// A fixed layout ignores the requested size: asked for 3 by 9, the French board is 7 by 7.
		Game french = new Game("f", BoardType.FRENCH, 3, 9, DatabaseAdapter.figure_french);
		assertEquals(new Point(7, 7), french.getSize());
		assertEquals(37, holes(french));
		assertEquals(36, french.getStonesLeft());
		// A playable hole of a fixed layout cannot be removed, and a corner is never a hole.
		english.setState(new Point(3, 3), State.NONE);
		// Both calls leave the board as it was, so the hole and stone counts do not move.
		english.setState(new Point(0, 0), State.STONE);
		assertEquals(33, holes(english));
		assertEquals(32, english.getStonesLeft());
	}

	@Test
	public void aStoneJumpsOnlyOverAStoneIntoAMarkedHole() {
		Game g = new Game("e", BoardType.ENGLISH, 7, 7, DatabaseAdapter.figure_standard);
		// A stone with no jump cannot be selected, and play without a selection fails.
		assertFalse(g.select(new Point(0, 3)));
		assertFalse(g.hasSelection());
		assertFalse(g.play(new Point(3, 3)));

		assertTrue(g.select(new Point(3, 1)));
		assertEquals(State.SELECTED, g.getState(new Point(3, 1)));
		assertEquals(State.AVAILABLE, g.getState(new Point(3, 3)));
		// (3,0) was not marked AVAILABLE, so play refuses it and no stone is lost.
		assertFalse(g.play(new Point(3, 0)));
		assertEquals(32, g.getStonesLeft());

		// The jump empties both the starting hole and the jumped hole, and fills the landing hole:
		// 32 - 1 = 31.
		assertTrue(g.play(new Point(3, 3)));
		assertEquals(State.EMPTY, g.getState(new Point(3, 1)));
		assertEquals(State.EMPTY, g.getState(new Point(3, 2)));
		assertEquals(State.STONE, g.getState(new Point(3, 3)));
		assertEquals(31, g.getStonesLeft());
		assertFalse(g.isEnded());
	}

	@Test
	public void triangleJumpsFollowTheRowOffset() {
		// Even row 2: from column 1 up to the right over (1,1) into (2,0); then no stone can move.
		Game even = new Game("t", BoardType.TRIANGLE, 3, 3, "000010010");
		assertTrue(even.select(new Point(1, 2)));
		assertTrue(even.play(new Point(2, 0)));
		assertEquals(State.EMPTY, even.getState(new Point(1, 1)));
		assertEquals(1, even.getStonesLeft());
		assertTrue(even.isEnded());
		// Once the game has ended the clock stops, so two reads of the elapsed time agree.
		long time = even.getEllapsedTime();
		assertEquals(time, even.getEllapsedTime());

		// Odd row 1: from column 1 down to the left over (1,2) into (0,3).
		Game odd = new Game("t", BoardType.TRIANGLE, 3, 4, "000010010000");
		assertTrue(odd.select(new Point(1, 1)));
		assertEquals(State.AVAILABLE, odd.getState(new Point(0, 3)));
		// The hole on the other diagonal is not marked, as the row offset allows only the left
		// move here.
		assertEquals(State.EMPTY, odd.getState(new Point(2, 3)));
		assertTrue(odd.play(new Point(0, 3)));
		assertEquals(State.EMPTY, odd.getState(new Point(1, 2)));
		assertEquals(State.STONE, odd.getState(new Point(0, 3)));
	}

	@Test
	public void theBoardStringAndTheParcelGiveTheSameBoardBack() {
		String plan = "1x0110x01101";
		Game g = new Game("free", BoardType.FREE, 4, 3, plan);
		assertTrue(g.select(new Point(0, 2)));
		// A selection does not show in the board string: the string still equals the plan.
		assertEquals(plan, g.getBoardAsString());

		Parcel p = Parcel.obtain();
		g.writeToParcel(p, 0);
		// Rewinds the parcel to its start; reading from the write position would find no data.
		p.setDataPosition(0);
		Game back = (Game) Game.CREATOR.createFromParcel(p);
		assertEquals("free", back.getFigureName());
		assertEquals(BoardType.FREE, back.getType());
		assertEquals(new Point(4, 3), back.getSize());
		assertEquals(g.getStonesLeft(), back.getStonesLeft());
		// The selection survives the parcel, so the copy can play straight away.
		assertTrue(back.hasSelection());
		assertTrue(back.play(new Point(2, 2)));
		// The jump from (0,2) over (1,2) into (2,2) shows in the copy's board string.
		assertEquals("1x0110x00011", back.getBoardAsString());
	}
}
