package com.fenrera.cha3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Settings screen : use XML with settings and set a listener in order to
 * fill the list of figures respect to the current board type
 */
public class Preferences extends PreferenceActivity 
implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	
	// keys for saved preferences
	private static final String USE_SOUND = "use_sound";	
	/**
	 * These keys must match the keys in the settings XML, because findPreference looks up FIGURE
	 * and BOARD_TYPE by them.
	 */
	private static final String BOARD_TYPE = "board_type";
	private static final String FIGURE = "figure";
	private static final String WARN_CHANGE = "warn_change";
	private static final String WARN_OFFLINE = "warn_offline";
	private static final String USE_INTERNET = "use_internet";
	private static final String PLAYER_NAME = "player_name";
	private static final String IS_REGISTERED = "is_registered";
	private static final String AUTH_TOKEN = "auth_token";
	private static final String KEEP_SEL = "keep_sel";	
	
	// list of preferences
	private ListPreference figure;
	private ListPreference board_types;
	
	/**
	 * @brief Get if the game should use the sounds
	 * @param context the context in which get the value
	 * @return true if the game use sound
	 */
	public static boolean getUseSound(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean( USE_SOUND, context.getResources().getBoolean(R.bool.use_sound_default));
	}	
	
	/**
	 * @brief Get the current board type
	 * @param context the context in which get the value
	 * @return the current board type
	 */
	public static Game.BoardType getBoardType(Context context){
		// valueOf throws IllegalArgumentException if the stored or default string is not the name
		// of a BoardType constant.
		return Game.BoardType.valueOf(
				PreferenceManager.getDefaultSharedPreferences(context).getString( 
						BOARD_TYPE,
						context.getResources().getString(R.string.board_type_default)
				)
		);
	}

	/**
	 * @brief Get the current figure name
	 * @param context the context in which get the value
	 * @return the current figure name
	 */
	public static String getFigureName(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString( FIGURE, context.getResources().getString(R.string.figure_default) );
	}	

	/**
	 * @brief Set a new current figure
	 * @param context the context in which get the value
	 * @param new_name the name of the new figure
	 */
	public static void setFigureName(Context context, String new_name){
		// commit writes synchronously, so every setter here makes the new value readable as soon
		// as it returns.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putString(Preferences.FIGURE, new_name);
		ed.commit();
	}
	
	/**
	 * @brief Get if the changes of board type should be warned to the user
	 * @param context the context in which get the value
	 * @return true if the user must be informed previously
	 */
	public static boolean getWarnChange(Context context){
		// Defaults to true, so the user is warned until the warning is turned off.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean( WARN_CHANGE, true );
	}
	
	/**
	 * @brief Change the warning state for the use previous to board type change
	 * @param context the context in which change the value
	 * @param do_warn true if the user must be informed previously
	 */
	public static void setWarnChange(Context context, boolean do_warn){
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean(Preferences.WARN_CHANGE, do_warn);
		ed.commit();
	}
	
	/**
	 * @brief Get if the user should be informed about offline mode
	 * @param context the context in which get the value
	 * @return true if the user must be warned about offline mode
	 */
	public static boolean getWarnOffline(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean( WARN_OFFLINE, true );
	}
	
	/**
	 * @brief change warning about offline mode
	 * @param context the context in which change the value
	 * @param do_warn true if the user must be warned about offline mode
	 */
	public static void setWarnOffline(Context context, boolean do_warn){
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean(Preferences.WARN_OFFLINE, do_warn);
		ed.commit();
	}	
	
	/**
	 * @brief Get if application should use Internet connexion
	 * @param context the context in which get the value
	 * @return true if the application should use Internet connexion
	 */
	public static boolean getUseInternet(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean( USE_INTERNET, context.getResources().getBoolean(R.bool.use_internet_default));
	}
	
	/**
	 * @brief Change if the application should use Internet connexion
	 * @param context the context in which change the value
	 * @param use_internet true if the application should use Internet connexion
	 */
	public static void setUseInternet(Context context, boolean use_internet){
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean(Preferences.USE_INTERNET, use_internet);
		ed.commit();
	}	
	
	/**
	 * @brief Get the current player name, if one
	 * @param context the context in which get the value
	 * @return the current player name, or null if no one
	 */
	public static String getPlayerName(Context context){
		// A null result means no player is logged in.
		return PreferenceManager.getDefaultSharedPreferences(context).getString( PLAYER_NAME, null );
	}
	/**
	 * @brief Set the current player name. Set to null for no player name
	 * @param context the context in which get the value
	 * @param name the new player name, or null is logout
	 */
	public static void setPlayerName(Context context, String name){
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putString(Preferences.PLAYER_NAME, name);
		ed.commit();
	}
	
	/**
	 * @brief Get the registration state for the current player
	 * @param context the context in which get the value
	 * @return true if the current player is registered
	 */
	public static boolean getIsRegistered(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean( IS_REGISTERED, false );
	}

	/**
	 * @brief Set the registration state for the current player
	 * @param context the context in which get the value
	 * @param is_registered true if the current player is registered
	 */
	public static void setIsRegistered(Context context, boolean is_registered){
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean(Preferences.IS_REGISTERED, is_registered);
		ed.commit();
	}	
	
	/**
	 * @brief Get the current authentication token for server, if one
	 * @param context the context in which get the value
	 * @return the current authentication token for server, or "-1" if none
	 */
	public static String getAuthToken(Context context){
		// "-1" is returned when no token was ever stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString( AUTH_TOKEN, "-1" );
	}	
	
	/**
	 * @brief Set the current authentication token for server
	 * @param context the context in which get the value
	 * @param token the new authentication token
	 */
	public static void setAuthToken(Context context, String token){
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putString(Preferences.AUTH_TOKEN, token);
		ed.commit();
	}	
	
	/**
	 * @brief Get if last selected stone should be kept selected when a valid play is performed
	 * @param context the context in which get the value
	 * @return true if the last selected stone should keep selected
	 */
	public static boolean getKeepSel(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean( KEEP_SEL, context.getResources().getBoolean(R.bool.keep_sel_default));
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings); 
		
		// get preferences from keys		
		figure = (ListPreference) findPreference(FIGURE);
		// Both lists must be found before fillFigures runs; it uses reset false so the figure
		// already saved stays selected when the screen opens.
		board_types = (ListPreference) findPreference(BOARD_TYPE);
		
		// initialize
		fillFigures(getBoardType(this),false);               
		          
		//add listeners
        board_types.setOnPreferenceChangeListener(this);
        // Only the board type list reacts to changes; both lists get the click listener so the
        // warning appears when either is opened during a game.
        board_types.setOnPreferenceClickListener(this);
        figure.setOnPreferenceClickListener(this);
	}

	/**
 	* @brief launches on change of a list preference (or EditText)
 	* @param preference the preference changed
 	* @param newVal the new valued set in preference
 	*/
	public boolean onPreferenceChange(Preference preference, Object newVal) {
		if ( preference.getKey().equals(BOARD_TYPE) ){
			// The previous figure belongs to the old board type, so the list is refilled and its
			// first figure selected. Returning true lets the new board type be stored.
			fillFigures( Game.BoardType.valueOf((String)newVal), true);
		}	        
        return true;
    }
	
	/**
	 * Warns only while GameScreen has a live game and the user has not turned the warning off.
	 */
	public boolean onPreferenceClick(Preference preference) {
		// warning message if: changing board type * game is on
		if (GameScreen.isThereGame && getWarnChange(this)){					
			Dialogs.warnChangeBoard(this);
		}
		return true;
	}	

	/**
 	* @brief change the list of figures in menu to those from the same board type
 	* @param type the board type from which get the figures
 	*/	
	private void fillFigures(Game.BoardType type, boolean reset){
		DatabaseAdapter db = new DatabaseAdapter(this).open();
		String[] figures = db.getFigures(type).toArray(new String[0]);
		// Entries and values share one array, so the stored value is the figure name itself, which
		// getFigureName returns and GameScreen compares with the loaded game.
		figure.setEntries(figures);		// string shown
		figure.setEntryValues(figures);	// string value set
		if (reset){
			// Needs at least one figure of this board type in the database, otherwise figures[0]
			// throws ArrayIndexOutOfBoundsException.
			figure.setValue(figures[0]);
		}
		db.close(); 
	}
}
