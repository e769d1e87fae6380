/*
 * Lets the user lay out a board. A setup dialog picks the board type and size, touch gestures on
 * the BoardView paint holes as stones, empty holes or no hole, and menu items save the board, try
 * it or open help. onCreate either restores the Game from the saved-state bundle under SAVEGAME or
 * opens the dialog, whose OK button builds a fresh Game; until then game is null. onTouch records
 * the start hole and the states to paint on ACTION_DOWN, then MOVE and UP events apply them
 * through Game.setState, refreshing the stone count and redrawing after each change. The same Game
 * object is drawn by BoardView, stored by doSave and passed to GameScreen by doTry.
 */
package com.fenrera.cha3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrera.cha3.Game.BoardType;
import com.fenrera.cha3.Game.State;

public class EditorScreen extends Activity implements OnTouchListener {

	/**
	 * Bundle key under which the edited Game is kept when the activity is recreated.
	 */
	public static String SAVEGAME = "savegame";
	/**
	 * Intent extra key under which doTry hands the edited Game to GameScreen.
	 */
	public static String TRYGAME = "trygame";
	/**
	 * Figure name every new board carries until doSave replaces it with the name the user types.
	 */
	public static String BOARD_NAME_UNDEFINED = "undefined";
	
	private Game game = null;
	private BoardView board;
	private TextView stones;
	
	/**
	 * Hole where the current gesture began, set on each ACTION_DOWN.
	 */
	private Point touched;
	/**
	 * State the gesture paints, chosen on ACTION_DOWN from the start hole: a stone start paints
	 * EMPTY, an empty start paints STONE, a no-hole start paints EMPTY.
	 */
	private State new_state;
	/**
	 * State a hole must still have to be painted, so one drag changes only holes that matched the
	 * start hole.
	 */
	private State old_state;
	
	// A tap on an empty hole shorter than this removes the hole from the board
	private long ERASE_WAIT_TIME = 100;
	/**
	 * Time of the last ACTION_DOWN in milliseconds, used to tell a quick tap from a press or drag.
	 */
	private long clicktime;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_screen);
		
		board = (BoardView)findViewById(R.id.boardview);
		board.setOnTouchListener(this);
		
		stones = (TextView)findViewById(R.id.stones_left);
		
		// A non-empty bundle holds the Game written by onSaveInstanceState; otherwise the setup
		// dialog builds one.
		if ( savedInstanceState != null && !savedInstanceState.isEmpty() )
			setGame((Game)savedInstanceState.getParcelable(SAVEGAME));
		else
			askSizeAndType();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// While the setup dialog is still open, game is null and nothing is stored, so the
		// recreated screen opens the dialog again.
		if ( game != null )
			outState.putParcelable(SAVEGAME, game);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.editor, menu);
		return(true);
	}
	
	/**
	 * Each Game shown here passes through this method, which wires it to the view, shows its stone
	 * count and sets the tap-to-erase window.
	 */
	private void setGame(Game g) {
		game = g;
		board.setGame(game);
		stones.setText(String.valueOf(game.getStonesLeft()));
		// English and French boards cannot lose holes, because Game.setState ignores NONE on their
		// playable cells. A zero window skips the erase and wait branches in onTouch, so a tap on
		// those boards simply toggles the hole.
		if ( game.getType() == BoardType.ENGLISH || game.getType() == BoardType.FRENCH )
			ERASE_WAIT_TIME = 0;
		else
			ERASE_WAIT_TIME = 100;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		// Hole under the finger; the null check below drops events for which none is found.
		Point touch = board.findStone(e.getX(), e.getY());
		// A gesture that begins off every hole has no start hole, and paints nothing.
		if ( e.getAction() == MotionEvent.ACTION_DOWN )
			touched = touch;
		// Events without a hole are ignored, so a drag that leaves the holes paints nothing until
		// it comes back.
		if ( touch != null && touched != null )
		{
			// Computed before ACTION_DOWN refreshes clicktime, so it only means something for MOVE
			// and UP.
			long interval = System.currentTimeMillis() - clicktime;
			switch(e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					clicktime = System.currentTimeMillis();
					if ( game.getState(touched) == State.STONE )
					{
						new_state = State.EMPTY;
						old_state = State.STONE;
						
					}
					else if ( game.getState(touched) == State.EMPTY )
					{
						new_state = State.STONE;
						old_state = State.EMPTY;
					}
					else
					{
						new_state = State.EMPTY;
						old_state = State.NONE;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Worked case with the 100 ms window: down on an empty hole at 0 ms and up on
					// it at 60 ms removes the hole. Up at 150 ms fails this test and falls through
					// to the MOVE code, which paints a stone there.
					if ( interval < ERASE_WAIT_TIME && touched.equals(touch) && game.getState(touched) == State.EMPTY )
					{
						game.setState(touched, State.NONE);
						stones.setText(String.valueOf(game.getStonesLeft()));
						board.invalidate();
						break;
					}
					
				// Reached by MOVE and by a release that did not erase, so a release also paints
				// its last hole.
				case MotionEvent.ACTION_MOVE:
					// Holding still on an empty start hole inside the window paints nothing yet,
					// so a quick tap can still become an erase on UP.
					if ( touched.equals(touch) && game.getState(touched) == State.EMPTY &&
							interval < ERASE_WAIT_TIME )
						break;
					
					// Only holes still in the start hole's old state change; for example, a drag
					// begun on a stone clears stones and passes over empty holes and non-holes.
					if ( game.getState(touch) != old_state )
						break;
					// The start hole is painted here, not on ACTION_DOWN. Painting it again on
					// later events leaves the stone count unchanged, since setState only counts
					// real changes.
					game.setState(touched, new_state);
					game.setState(touch, new_state);
					stones.setText(String.valueOf(game.getStonesLeft()));
					board.invalidate();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_OUTSIDE:
				default:
					break;
			}
			
		}
		// Consuming every event keeps MOVE and UP events coming for the gesture.
		return(true);
	}
	
	/**
	 * Builds the setup dialog; a new Game is created only from its OK button.
	 */
	private void askSizeAndType()
	{
		LayoutInflater li = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		final View dv = li.inflate(R.layout.editor_startup, null);
		
		final TextView numx = (TextView)dv.findViewById(R.id.edd_numx);
		final SeekBar sizex = ((SeekBar)dv.findViewById(R.id.edd_sizex));
		sizex.setEnabled(false);
		// Seekbar progress p stands for p+3 holes, so the starting label 7 matches progress 4, the
		// value forced for English and French.
		numx.setText(String.valueOf(7));
		sizex.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {	
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				numx.setText(String.valueOf(progress+3));
			}
		});
		
		final TextView numy = (TextView)dv.findViewById(R.id.edd_numy);
		final SeekBar sizey = ((SeekBar)dv.findViewById(R.id.edd_sizey));
		sizey.setEnabled(false);
		numy.setText(String.valueOf(7));
		sizey.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				numy.setText(String.valueOf(progress+3));
			}
		});
		
		final Spinner sp = (Spinner)dv.findViewById(R.id.board_type);
		sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onNothingSelected(AdapterView parent) {}
			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				// The spinner position indexes BoardTypeValues, whose entries must be BoardType
				// constant names or valueOf throws IllegalArgumentException.
				BoardType sel = BoardType.valueOf( getResources().getStringArray(R.array.BoardTypeValues)[sp.getSelectedItemPosition()] );
				// English and French are fixed 7x7 boards, so the sliders are locked at 4 (shown
				// as 7); other types let the user choose.
				if ( sel == BoardType.ENGLISH || sel == BoardType.FRENCH ) {
					sizex.setProgress(4);
					sizey.setProgress(4);
					sizex.setEnabled(false);
					sizey.setEnabled(false);
				}
				else {
					sizex.setEnabled(true);
					sizey.setEnabled(true);
				}
			}
		});
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getString(R.string.setup_edit_msg))
			.setIcon(android.R.drawable.ic_menu_edit)
			.setView(dv)
			.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A null plan gives an all-empty board, apart from the cells English and
					// French force to NONE, with zero stones.
					setGame(new Game(BOARD_NAME_UNDEFINED, 
							BoardType.valueOf( getResources().getStringArray(R.array.BoardTypeValues)[sp.getSelectedItemPosition()] ),
							sizex.getProgress()+3, sizey.getProgress()+3, null));
				}
			})
			// Back closes the dialog without a board, so the editor is left.
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).show();
	}
	
	/**
	 * Opens the address in the web_address string with an app that handles ACTION_VIEW.
	 */
	public void doHelp(MenuItem item) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getString(R.string.web_address)));
		startActivity(i);
	}
	
	/**
	 * Asks for a name; an empty name saves nothing and only shows a toast.
	 */
	public void doSave(MenuItem item) {
		final Game g = game;
		final EditText et = new EditText(this);
		et.setHint(getString(R.string.edit_board_name_hint));
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.edit_save_title))
			.setView(et)
			.setNegativeButton(getString(android.R.string.cancel), null)
			.setPositiveButton(getString(R.string.save), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if ( et.getText().length() > 0 ) {
						// The name is set on the live Game before it is stored, so the board being
						// edited keeps it too.
						g.setFigureName(et.getText().toString());
						DatabaseAdapter db = new DatabaseAdapter(EditorScreen.this).open();
						db.addOrUpdateFigure(g);
						db.close();
						Toast.makeText(EditorScreen.this, getString(R.string.edit_save_ok), Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(EditorScreen.this, getString(R.string.edit_save_noname), Toast.LENGTH_LONG).show();
				}
			})
			.show();
	}
	
	public void doTry(MenuItem item) {
		Intent i = new Intent(this, GameScreen.class);
		i.putExtra(TRYGAME, game);
		startActivity(i);
	}

}
