package com.fenrera.cha3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * This class creates and shows the different dialogs of the application.
 *
 */
public class Dialogs {

    /**
     * Shows an Alert.
     * <p>
     * This alert shows the ellapsed game time and the stones left in the board.
     * The back button finishes the activity.
     * 
     * @param a the current activity
     * @param g the current {@link Game} 
     */
    public static void endGameDialog(
    		final Activity a, 
    		final Game g) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a)
            .setTitle(a.getResources().getString(R.string.end_game_dialog_title))
            .setIcon(android.R.drawable.btn_star_big_on)
            .setNeutralButton(a.getResources().getString(android.R.string.ok), null)
            .setNegativeButton(a.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    a.finish();
                }
            });
        // there is no reason to retry if it is try game
        if (!GameScreen.isTryGame) {
            builder.setPositiveButton(a.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    a.startActivity(new Intent(a,GameScreen.class));
                    a.finish();
                }
            });
        }
        builder.setMessage(String.format(a.getResources().getString(R.string.end_game_information), 
                g.getStonesLeft(), g.getEllapsedTime()/60000, (g.getEllapsedTime()/1000)%60));
        builder.show();
    }

    /**
     * Show application information.
     * 
     * @param a current activity
     */
    public static void showAbout(Activity a) {
    	new AlertDialog.Builder(a)
            .setTitle(a.getString(R.string.about_title))
            .setMessage(a.getString(R.string.about_info))
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(a.getString(android.R.string.ok), null)
            .show();
    }
    
    /**
     * Warns the user when changing the board. The warning can be
     * disabled so it is not shown again.
     * 
     * @param a current activity
     */
    public static void warnChangeBoard(final Activity a) {
    	new AlertDialog.Builder(a)
            .setTitle(a.getString(android.R.string.dialog_alert_title))
            .setMessage(a.getString(R.string.warn_change_board_msg))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNeutralButton(a.getString(android.R.string.ok), null)
            .setNegativeButton(a.getString(R.string.not_show_again), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			Preferences.setWarnChange(a, false);
                }
            })
            .show();
    }
    
    /**
     * Warns the user about playing without connection. The warning can be
     * disabled so it is not shown again.
     * 
     * @param a current activity 
     */
    public static void warnOffline(final Activity a) {
    	new AlertDialog.Builder(a)
            .setTitle(a.getString(android.R.string.dialog_alert_title))
            .setMessage(a.getString(R.string.warn_no_conn_msg))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNeutralButton(a.getString(android.R.string.ok), null)
            .setNegativeButton(a.getString(R.string.not_show_again), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			Preferences.setWarnOffline(a, false);
                }
            })
            .show();
    }
        
    /**
     * Asks the player for a name to play offline. If no name is entered,
     * the stored one is kept.
     * 
     * @param a current activity
     */
    public static void loginOffline(final Activity a) {
    	// inflate dialog layout 
    	LayoutInflater inflater = (LayoutInflater) a
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.login_offline_dialog,
                                       null);
        final TextView tv = (TextView) layout.findViewById(R.id.login_name);
        new AlertDialog.Builder(a)
                .setTitle(a.getString(R.string.login_dialog_title))
                .setPositiveButton(a.getString(R.string.login), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String name = tv.getText().toString();
                                if (name.length()==0) {
                                    name = Preferences.getPlayerName(a);
                                }
                                Preferences.setPlayerName(a,name);
                                Preferences.setIsRegistered(a,false);
                                // update the option menu when logged in!
                                if (a instanceof OptionsMenu) {
                                    ((OptionsMenu)a).onUpdateOptions();
                                }
                            }
                })
                .setView(layout)
                .show();
    }
    
    /**
     * If there is no connection, shows a warning and disables the use
     * of Internet in the preferences.
     * 
     * @param a the calling activity
     * @param dofinish whether the activity must be finished after warning
     */
    public static void noInternet(
    		final Activity a, 
    		final boolean dofinish) {
    	new AlertDialog.Builder(a)
            .setTitle(a.getString(android.R.string.dialog_alert_title))
            .setMessage(a.getString(R.string.warn_no_internet))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setNeutralButton(a.getString(android.R.string.ok), 
            		dofinish ? new DialogInterface.OnClickListener() {
                    	    public void onClick(DialogInterface dialog, int which) {
                                a.finish();
                            }
                        } : null)
            .show();
    	Preferences.setUseInternet(a, false);
    }

    /**
     * Shows information about comming soon options.
     * 
     * @param a current activity
     */
    public static void showComingSoon(Activity a) {
    	new AlertDialog.Builder(a)
            .setTitle(a.getString(R.string.comingsoon_title))
            .setMessage(a.getString(R.string.comingsoon_info))
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(a.getString(android.R.string.ok), null)
            .show();
    }
    
    
}
