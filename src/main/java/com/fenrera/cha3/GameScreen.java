/*
 * Shows a Game on a BoardView and turns touches on it into selections and moves, updating the
 * stone counter, a running clock and, when the game ends, a result dialog. The Game comes from the
 * saved instance state, from the editor's try-game extra, or else from the database by the figure
 * named in Preferences, and each source goes through setGame so the board and labels stay in step.
 * onResume starts a one-second stopwatch and onPause cancels it and releases the sound, so each
 * resume creates a fresh Timer.
 */
package com.fenrera.cha3;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;

import java.util.Timer;
import java.util.TimerTask;

public class GameScreen extends OptionsMenu implements View.OnTouchListener {
	
	public static boolean isThereGame = false;		///< to be used at Preferences screen
	
	/**
	 * Set when the game came from the editor's try-game extra or was saved as one; it replaces the
	 * figure name label, stops onResume from reloading by figure, and skips score saving, upload
	 * and the achievement.
	 */
	public static boolean isTryGame = false;
	public static String SAVEGAME = "savegame";
	public static String IS_TRY_GAME = "istrygame";
	
	private BoardView board;
	private TextView playername;
	private TextView figurename;
	private TextView stones;
	private TextView time;
	private Game game;
	private Timer stopwatch;
	private MediaPlayer drop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_screen);
		
		// find views
		board = (BoardView) findViewById(R.id.boardview);
		board.setOnTouchListener(this);		
		playername = (TextView) findViewById(R.id.player_name);
		figurename = (TextView) findViewById(R.id.figure_name);
		stones = (TextView) findViewById(R.id.stones_left);
		time = (TextView) findViewById(R.id.ellapsed_time);
		
		isThereGame = true;
		isTryGame = false;
		
		setPlayerName();
		
		// with saved instance
		if ( savedInstanceState != null && !savedInstanceState.isEmpty() ) {
			// retrieve game
			if ( savedInstanceState.containsKey(SAVEGAME) ) {
				if ( savedInstanceState.containsKey(IS_TRY_GAME )){
					isTryGame = savedInstanceState.getBoolean(IS_TRY_GAME);
				}
				// The try flag is read before setGame because setGame uses it to pick the figure
				// label.
				setGame( (Game) savedInstanceState.getParcelable(SAVEGAME) );
			}
		}
		else {
			// try game
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey(EditorScreen.TRYGAME) ){
				isTryGame = true;
				setGame((Game) getIntent().getParcelableExtra(EditorScreen.TRYGAME));
				// The clock is started here for a fresh try game; restored and loaded games get no
				// such call in this class.
				game.startTime();
			}
		}		
		
		// load game, if needed			
		if (game == null){
			// Reached when neither a saved state nor a try game supplied a game; the figure
			// currently chosen in Preferences is loaded.
			DatabaseAdapter db = new DatabaseAdapter(this).open();
			setGame( db.loadGame( Preferences.getFigureName(this) ) );
			db.close();
		}		
	}

	@Override	
	protected void onDestroy(){
		super.onDestroy();
		isThereGame = false;		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (drop != null){
			drop.release();
			drop = null;
		}
		if (stopwatch != null){
			stopwatch.cancel();
			stopwatch = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		 
		// tryGame
		if (!isTryGame){		
			// look if the figure has changed in preferences
			if ( !TextUtils.equals(Preferences.getFigureName(this), game.getFigureName()) ){
				// The figure may have been changed in the Preferences screen while this screen was
				// paused, so the shown game is replaced by the one stored for the new name.
				DatabaseAdapter db = new DatabaseAdapter(this).open();
				setGame( db.loadGame(Preferences.getFigureName(this)) );
				db.close();			
			}
		}
		
		startTimers();	
		
		setPlayerName();
		 
	}
	
	protected void onSaveInstanceState(Bundle out){
		// Both the game and the try flag are stored so onCreate can rebuild the same game after
		// recreation.
		out.putParcelable(SAVEGAME, game);		
		out.putBoolean(IS_TRY_GAME, isTryGame);
	}
	
	@Override
    protected void onUpdateOptions(){
    	setPlayerName();
	}	
	
	private void setPlayerName(){
		playername.setText( Preferences.getPlayerName(this) );
	}
	
	private void setGame( Game newGame ){
		game = newGame;
		board.setGame( game );
		figurename.setText( !isTryGame ? game.getFigureName() : getString(R.string.editor_try_game) );
		stones.setText( String.valueOf( game.getStonesLeft() ) );
	}
	
	private void startTimers(){
		// Stopwatch
		stopwatch = new Timer();
		// First tick at once, then every 1000 ms; the TimerTask runs on the timer's own thread, so
		// the TextView is updated through runOnUiThread.
		stopwatch.scheduleAtFixedRate(new TimerTask() {		
	        @Override
	        public void run() {
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                	// Minutes and seconds from milliseconds: 125000 ms gives 125000/60000 = 2
	                	// and 125 % 60 = 5, shown as 02:05.
	                	time.setText(String.format("%02d:%02d", game.getEllapsedTime()/60000, (game.getEllapsedTime()/1000)%60));
	                }
	            });
	        }
	    }, 0, 1000);
	}
	
	private void playSound(){
		if ( Preferences.getUseSound(this) ){
			if (drop == null){
				drop = MediaPlayer.create(this, R.raw.marble);
				drop.setLooping(false);
			}
			// Rewinding lets the same player sound again on each move; it is created lazily here
			// and released in onPause.
			drop.seekTo(0);
			drop.start();
		}		
	}

	public boolean onTouch(View v, MotionEvent event) {
		// The touched cell is found once and used by every action below.
		Point p = board.findStone( event.getX(), event.getY() );
		switch ( event.getAction() ){
		case MotionEvent.ACTION_DOWN:
			// select if there is no selection
			if ( !game.hasSelection() ){
				game.select(p);
				board.invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// deselect, except for available and selected stones, which are handled as a move
			if ( game.getState(p) != Game.State.AVAILABLE && game.getState(p) != Game.State.SELECTED ){
				game.select(null);
				board.invalidate();
				break;
			}
			// fall through
		case MotionEvent.ACTION_MOVE:
			// Reached by moves and by releases on an available or selected stone; only an
			// available stone is played, so releasing on the selected one keeps the selection.
			if ( game.getState(p) == Game.State.AVAILABLE ){
				board.invalidate();
				if ( game.play(p) ){
					// play some sound
					playSound();
					
					// update stones counter
					stones.setText( String.valueOf( game.getStonesLeft() ) );
					
					// if keep sel is off, remove selection
					if ( !Preferences.getKeepSel(this) ){
						game.select(null);
					}
					
					// dialog if game ended
					if ( game.isEnded() ){
						Dialogs.endGameDialog(this, game);
						
						// The score is kept, sent for a registered player, and the achievement is
						// unlocked only for non-try games; without Play services the error dialog
						// is shown instead, with request code 0.
						if (!isTryGame){
							DatabaseAdapter db = new DatabaseAdapter(this).open();
							db.saveScore(Preferences.getPlayerName(this), game);
							db.close();
							if (Preferences.getIsRegistered(this) && Preferences.getUseInternet(this)){
								startService(new Intent(this, UploaderService.class)
										.putExtra(UploaderService.AUTH_TOKEN, Preferences.getAuthToken(this))
										.putExtra(UploaderService.GAME, game));
							}
							
							int isplay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
							
							if (isplay == ConnectionResult.SUCCESS) {
							    Games.Achievements.unlock(getApiClient(),
							        getString(R.string.achievement_finished_a_game));
							}
							else{
								GooglePlayServicesUtil.getErrorDialog(isplay, this, 0).show();
							}	
						}
												
					}
				}
			}			
			break;
		default:
			break;
		}
		
		// Returning true consumes ACTION_DOWN, which makes the view deliver the following MOVE and
		// UP events here.
		return true;
	}

	public void onSignInFailed() {
	}

	public void onSignInSucceeded() {
	}	
}
