/*
 * Holds a jump board as a grid of hole states and carries out play on it: a stone jumps over a
 * neighbouring stone into an empty hole, and the jumped stone is removed. The grid is indexed
 * board[x][y] (column, row). The constructor fills it from a row-major plan string, and
 * getBoardAsString writes the same format back. setState keeps stones_left in step with the grid
 * and holds the English and French outlines fixed. Play takes two steps: select marks a stone
 * SELECTED and its targets AVAILABLE, then play moves to one target, re-selects the landed stone
 * and checks for the end.
 */
package com.fenrera.cha3;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class Game implements Parcelable {
	
	public enum BoardType { ENGLISH, FRENCH, FREE, TRIANGLE };
	public enum State { EMPTY, STONE, SELECTED, AVAILABLE, NONE };
	
	/**
	 * Set by play once check_endgame finds no move left; from then on the elapsed time stops.
	 */
	private boolean ended = false;
	/**
	 * True while a stone is SELECTED and at least one target is marked AVAILABLE.
	 */
	private boolean selection = false;
	private long start_time, end_time;
	/**
	 * Stone count, kept by setState on each change to or from STONE and lowered once per jump by
	 * play.
	 */
	private int stones_left;
	private String figure_name;
	private BoardType board_type;
	/**
	 * Cell of the selected stone, (-1,-1) until the first selection; deselect leaves it as it is.
	 */
	private Point selected;
	/**
	 * x is the number of columns and y the number of rows.
	 */
	private Point size;
	private State[][] board;
		
	public Game(String name, BoardType type, int sizex, int sizey, String plan) {
		figure_name = name;
		board_type = type;
		// sizex and sizey are ignored for English and French. ENGLISH gives 33 holes (49 cells
		// less 16 corner cells), FRENCH 37 (49 less 12).
		if ( type == BoardType.ENGLISH || type == BoardType.FRENCH )
			size = new Point(7, 7);
		else
			size = new Point(sizex, sizey);
		selected = new Point(-1,-1);
		start_time = System.currentTimeMillis();
		board = new State[size.x][size.y];
		selection = false;
		stones_left = 0;
		// The plan is row-major with one character per cell at index y*size.x+x: '1' is a stone,
		// '0' an empty hole, 'x' no hole. It needs at least size.x*size.y characters, or charAt
		// throws.
		if ( plan != null ) {
			for( int y=0; y<size.y; y++ )
				for ( int x=0; x<size.x; x++ )
					switch( plan.charAt(y*size.x+x) ) {
					case '1':
						// setState takes the row first, so this lands at board[x][y].
						setState(y,x,State.STONE);
						break;
					case '0':
						setState(y,x,State.EMPTY);
						break;
					case 'x':
						setState(y,x,State.NONE);
						break;
					}
		}
		else
		{
			for( int y=0; y<size.y; y++ )
				for ( int x=0; x<size.x; x++ )
					setState(y,x,State.EMPTY);
		}
	}
	
	public int getStonesLeft() {
		return(stones_left);
	}
	
	public String getFigureName() {
		return(figure_name);
	}
	
	public void setFigureName(String name) {
		figure_name = name;
	}
	
	public boolean isEnded() {
		return(ended);
	}
	
	public boolean hasSelection() {
		return(selection);
	}
	
	/**
	 * Milliseconds from start_time to the end, or to now while the game runs.
	 */
	public long getEllapsedTime() {
		if ( ended )
			return( end_time - start_time );
		else
			return( System.currentTimeMillis() - start_time );
	}
	
	public State getState(int x, int y) {
		return(board[y][x]);
	}
	
	/**
	 * Null reads as NONE; no bounds check is made.
	 */
	public State getState(Point pos) {
		if ( pos == null )
			return(State.NONE);
		else
			return(board[pos.x][pos.y]);
	}
	
	/**
	 * Writes board[y][x], so callers pass the row as x and the column as y to reach
	 * board[column][row]. On English and French boards the outline cells are forced to NONE
	 * whatever is asked. English drops each cell whose two indices both lie outside 2..4; French
	 * drops only those with one index 0 or 6 and the other outside 2..4.
	 */
	public void setState(int x, int y, State new_state) {
		if ( board_type == BoardType.ENGLISH &&
				( ( x < 2 || x > 4 ) && ( y < 2 || y > 4) ) )
			board[y][x] = State.NONE;
		else if ( board_type == BoardType.FRENCH &&
				( ( ( x == 0 || x == 6 ) && ( y < 2 || y > 4 ) ) || 
					( ( y == 0 || y == 6 ) && ( x < 2 || x > 4 ) ) ) )
			board[y][x] = State.NONE;
		else
		{
			// Playable cells of the fixed boards cannot become non-holes, so their outline stays
			// intact.
			if ( ( board_type == BoardType.ENGLISH || 
					board_type == BoardType.FRENCH ) &&
					new_state == State.NONE )
			{
				return;
			}
			
			// Only a change to or from STONE moves the counter: EMPTY to STONE adds 1, STONE to
			// NONE subtracts 1, and STONE to STONE leaves it as it is.
			if ( board[y][x] != State.STONE && new_state == State.STONE )
				stones_left++;
			else if ( board[y][x] == State.STONE && new_state != State.STONE )
				stones_left--;
			board[y][x] = new_state;
		}
	}
	
	public void setState(Point pos, State new_state) {
		setState(pos.y, pos.x, new_state);
	}
	
	public Point getSize() {
		return(size);
	}
	
	public BoardType getType() {
		return(board_type);
	}
	
	public void startTime() {
		start_time = System.currentTimeMillis();
	}
	
	/**
	 * Example: a 3x1 row of stone, empty hole and no hole gives 10x. SELECTED and AVAILABLE are
	 * written as the stone or empty hole beneath them, so a string taken mid-selection reloads as
	 * a plain board.
	 */
	public String getBoardAsString() {
		String ret = "";
		for( int y=0; y<size.y; y++ )
			for ( int x=0; x<size.x; x++ )
				switch ( board[x][y] ) {
				case STONE:
				case SELECTED:
					ret += "1";
					break;
				case EMPTY:
				case AVAILABLE:
					ret += "0";
					break;
				case NONE:
					ret += "x";
					break;
				}
		return(ret);
	}
	
	public boolean select(Point pos) {
		boolean ret;

		// With a selection active, any call only clears it and returns false, so choosing another
		// stone takes two calls; a null pos likewise just clears.
		if ( selection || pos == null ) {
			deselect();
			ret = false;
		}
		else {
			// Off-board positions are refused before the grid is indexed.
			if ( ( pos.x < 0 ) || ( pos.y < 0 ) || ( pos.x >= size.x ) || ( pos.y >= size.y ) )
				ret = false;
			else
			{
				if ( board[pos.x][pos.y] != State.STONE )
					ret = false;
				else
				{
					// A stone with no jump is not selected, and the call returns false.
					selection = mark_stone(pos);
					ret = selection;
				}
			}
		}
		
		return(ret);
	}
	
	public boolean play(Point pos) {
		if ( selection ) {
			// Only a cell marked AVAILABLE by mark_stone is a legal landing; pos must not be null.
			if ( board[pos.x][pos.y] != State.AVAILABLE )
				return(false);
			else
			{
				board[selected.x][selected.y] = State.EMPTY;
				board[pos.x][pos.y] = State.STONE;
				// Triangle rows are offset, so the jumped cell between two rows depends on the
				// landing row's parity and the jump direction, mirroring the neighbour tests in
				// find_available. A jump within one row takes the midpoint column.
				if ( board_type == BoardType.TRIANGLE ) {
					if ( pos.y %2 == 0 ) {
						if ( pos.y == selected.y )
							board[(pos.x+selected.x)/2][pos.y] = State.EMPTY;
						else {
							if ( pos.x < selected.x )
								board[pos.x][(pos.y+selected.y)/2] = State.EMPTY;
							else
								board[pos.x-1][(pos.y+selected.y)/2] = State.EMPTY;
						}
					}
					else {
						if ( pos.y == selected.y )
							board[(pos.x+selected.x)/2][pos.y] = State.EMPTY;
						else {
							if ( pos.x < selected.x )
								board[pos.x+1][(pos.y+selected.y)/2] = State.EMPTY;
							else
								board[pos.x][(pos.y+selected.y)/2] = State.EMPTY;
						}
					}
				}
				else
					board[(pos.x+selected.x)/2][(pos.y+selected.y)/2] = State.EMPTY;
				stones_left--;
				deselect();
				// The landed stone is selected again so its further jumps show at once; selection
				// stays false when it has none.
				selection = mark_stone(pos);
				ended = check_endgame();
				return(true);
			}
		}
		else
			return(false);
	}
	
	private boolean check_endgame() {
		// The game has ended when no stone can make any move
		Point pos = new Point();
		// AVAILABLE cells must be checked: the landed stone is SELECTED, which find_available
		// skips, and its targets are no longer EMPTY.
		for( int x=0; x<size.x; x++ )
			for( int y=0; y<size.y; y++ )
				if ( board[x][y] == State.AVAILABLE )
					return(false);
				else {
					pos.set(x, y);
					if ( !find_available(pos).isEmpty() )
						return(false);
				}
		end_time = System.currentTimeMillis();
		return(true);
	}
	
	/**
	 * Returns the landing cells of every jump open to a STONE at pos; any other state, SELECTED
	 * included, gives an empty vector. A jump needs a STONE neighbour and an EMPTY cell beyond it.
	 */
	private Vector<Point> find_available(Point pos) {
		Vector<Point> ret = new Vector<Point>();
		if ( board[pos.x][pos.y] != State.STONE )
			return(ret);
		else {
			if ( board_type == BoardType.TRIANGLE ) {
				if ( (pos.x > 1) && (board[pos.x-2][pos.y] == State.EMPTY) && (board[pos.x-1][pos.y] == State.STONE) )
					ret.add( new Point(pos.x-2,pos.y) );	// Left
				if ( (pos.x < (size.x-2)) && (board[pos.x+2][pos.y] == State.EMPTY) && (board[pos.x+1][pos.y] == State.STONE) )
					ret.add( new Point(pos.x+2,pos.y) );	// Right
				// Jumps to other rows land two rows away and one column to the left or right. The
				// jumped cell in the row between is at column x-1 or x when the start row is even,
				// and at x or x+1 when it is odd.
				if ( pos.y%2==0 ) {
					// Up
					if ( (pos.y > 1)) {
						if ( (pos.x > 0) && (board[pos.x-1][pos.y-2] == State.EMPTY) && (board[pos.x-1][pos.y-1] == State.STONE) )
							ret.add( new Point(pos.x-1,pos.y-2) );	// Left
						if ( (pos.x < (size.x-1)) && (board[pos.x+1][pos.y-2] == State.EMPTY) && (board[pos.x][pos.y-1] == State.STONE) )
							ret.add( new Point(pos.x+1,pos.y-2) );	// Right
					}
					// Down
					if ( (pos.y < (size.y-2)) ) {
						if ( (pos.x > 0) && (board[pos.x-1][pos.y+2] == State.EMPTY) && (board[pos.x-1][pos.y+1] == State.STONE) )
							ret.add( new Point(pos.x-1,pos.y+2) );	// Left
						if ( (pos.x < (size.x-1)) && (board[pos.x+1][pos.y+2] == State.EMPTY) && (board[pos.x][pos.y+1] == State.STONE) )
							ret.add( new Point(pos.x+1,pos.y+2) );	// Right
					}
				}
				else {
					// Up
					if ( (pos.y > 1) ) {
						if ( (pos.x > 0) && (board[pos.x-1][pos.y-2] == State.EMPTY) && (board[pos.x][pos.y-1] == State.STONE) )
							ret.add( new Point(pos.x-1,pos.y-2) );	// Left
						if ( (pos.x < (size.x-1)) && (board[pos.x+1][pos.y-2] == State.EMPTY) && (board[pos.x+1][pos.y-1] == State.STONE) )
							ret.add( new Point(pos.x+1,pos.y-2) );	// Right
					}
					// Down
					if ( (pos.y < (size.y-2)) ) {
						if ( (pos.x > 0) && (board[pos.x-1][pos.y+2] == State.EMPTY) && (board[pos.x][pos.y+1] == State.STONE) )
							ret.add( new Point(pos.x-1,pos.y+2) );	// Left
						if ( (pos.x < (size.x-1)) && (board[pos.x+1][pos.y+2] == State.EMPTY) && (board[pos.x+1][pos.y+1] == State.STONE) )
							ret.add( new Point(pos.x+1,pos.y+2) );	// Right
					}
				}
			}
			else {
				// Square boards allow the four straight jumps of two cells; the bounds tests keep
				// x-2, y-2, x+2 and y+2 on the board.
				if ( (pos.x > 1) && (board[pos.x-2][pos.y] == State.EMPTY) && (board[pos.x-1][pos.y] == State.STONE) )
					ret.add( new Point(pos.x-2,pos.y) );	// Left
				if ( (pos.y > 1) && (board[pos.x][pos.y-2] == State.EMPTY) && (board[pos.x][pos.y-1] == State.STONE) )
					ret.add( new Point(pos.x,pos.y-2) );	// Up
				if ( (pos.x < (size.x-2)) && (board[pos.x+2][pos.y] == State.EMPTY) && (board[pos.x+1][pos.y] == State.STONE) )
					ret.add( new Point(pos.x+2,pos.y) );	// Right
				if ( (pos.y < (size.y-2)) && (board[pos.x][pos.y+2] == State.EMPTY) && (board[pos.x][pos.y+1] == State.STONE) )
					ret.add( new Point(pos.x,pos.y+2) );	// Down
			}
		}
		return(ret);
	}
	
	private boolean mark_stone(Point pos) {
		Vector<Point> av = find_available(pos);
		// Nothing is marked when no jump exists, so both the grid and selected stay unchanged.
		if ( av.size() > 0 ) {
			for( int i=0; i<av.size(); i++ )
				board[av.elementAt(i).x][av.elementAt(i).y] = State.AVAILABLE;
			board[pos.x][pos.y] = State.SELECTED;
			selected.set(pos.x, pos.y);
			return(true);
		}
		else
			return(false);
	}

	private void deselect() {
		// Turns each SELECTED cell back to STONE and each AVAILABLE cell back to EMPTY across the
		// whole grid.
		for ( int x=0; x<size.x; x++)
			for ( int y=0; y<size.y; y++) {
				if ( board[x][y] == State.SELECTED )
					board[x][y] = State.STONE;
				else if ( board[x][y] == State.AVAILABLE )
					board[x][y] = State.EMPTY;						
			}
		selection = false;
	}
	
    /*************************************************/
    // ||	IMPLEMENT PARCELABLE TO //
    // ||	PRESERVE GAME //
    /*************************************************/
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }
 
        public Object[] newArray(int size) {
            return null;
        }
    };
    
	/**
	 * Every field comes from the parcel; none of the other constructor's setup runs.
	 */
	public Game(Parcel in) {
		readFromParcel(in);
	}
    
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that readFromParcel reads back one for one, so adding a
	 * field means changing both.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(size, flags);
		out.writeParcelable(selected, flags);
		out.writeSerializable(board_type);
		out.writeLong(start_time);
		out.writeLong(end_time);
		out.writeInt(stones_left);
		// Both flags travel as one two-element array with ended first, matching the array read
		// back in readFromParcel.
		boolean[] flagsarray = { ended, selection };
		out.writeBooleanArray(flagsarray);
		out.writeString(figure_name);
		// The State grid goes through Java serialization, which handles arrays of enums.
		out.writeSerializable(board);
	}
	
	private void readFromParcel(Parcel in) {
		size = in.readParcelable(null);
		selected = in.readParcelable(null);
		board_type = (BoardType) in.readSerializable();
		start_time = in.readLong();
		end_time = in.readLong();
		stones_left = in.readInt();
		boolean[] flagsarray = new boolean[2];
		in.readBooleanArray(flagsarray);
		ended = flagsarray[0];
		selection = flagsarray[1];
		figure_name = in.readString();
		board = (State[][]) in.readSerializable();
	}
}
