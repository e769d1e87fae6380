package com.fenrera.cha3;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.games.Games;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Main menu screen; figures can also be downloaded from an XML list into the database.
 */
public class MenuScreen extends OptionsMenu {
	
	/// to store localhost or the server name
	private static String SERVER_NAME = "http://figures-server.example/figures/";
	
	/// Name of the php which contais XML-list
	private static String FIGURES_PAGE = "figures.php";		
	
	/// XML text tag
	private static String NAME = "nombre";
	
	/// XML numerical tag
	private static String FIGURE = "valor";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_screen);
		if (Preferences.getUseInternet(this) && Account.isThereConnection(this)) {
			new FigureDownloaderTask().execute(SERVER_NAME + FIGURES_PAGE);
		}
	}

	public void onSignInFailed() {
	}

	public void onSignInSucceeded() {
	}
	
	public void viewAchievments(View v){
		startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 1);
	}

	/**
	 * Inner class that downloads figures from internet
	 */
    private class FigureDownloaderTask extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected Boolean doInBackground(String... path) {
			URL xmlUrl;			
			InputStream in;
			XmlPullParser xpp;
			// If the URL or stream cannot be opened, the task returns false before the database is
			// opened.
			try {
				xmlUrl = new URL(path[0]);
				xpp = XmlPullParserFactory.newInstance().newPullParser();				
				in = xmlUrl.openStream();
				xpp.setInput( in, null);
			} catch (Exception except) {
				return false;
			}
			
			boolean success = true;
			DatabaseAdapter db = new DatabaseAdapter(MenuScreen.this).open();
			// Parse errors are logged and reported as false; figures stored before the error
			// remain, and the database and the stream are closed either way.
			try {
				updateFigures(xpp, db);
			} catch (Exception except) {
				except.printStackTrace();
				success = false;
			}
			db.close();
			try {
				in.close();
			} catch (IOException except) {
			}
			return success;
		}				
		
		/**
		 * @brief Parse the XML file and sets the new figures
		 * @param figures XML with figures
		 * @param db database in which save figures
		 */
		private void updateFigures(XmlPullParser figures, DatabaseAdapter db) 
		throws XmlPullParserException, IOException {
    		// Holds the open tag; each text event inside it is attributed to it, and the white
    		// space between tags to none.
    		String current_tag = "";
    		String name = "";
    		int eventType = figures.next();    	    
    	    while (eventType != XmlPullParser.END_DOCUMENT){
    	    	if(eventType == XmlPullParser.START_TAG ) {
    	        	current_tag = figures.getName();	                
	            } 
    	        else if(eventType == XmlPullParser.END_TAG) {
    	        	current_tag = "";
	            }
    	        else if(eventType == XmlPullParser.TEXT){
	            	// The last name text seen is paired with the next value text, so within each
	            	// entry the name tag must come before the value tag.
	            	if ( current_tag.equals(NAME) ) {
	            		name = figures.getText();
	            	}
	            	if ( current_tag.equals(FIGURE) ) {
	            		String val = figures.getText();
	            		// Every downloaded figure is stored as an ENGLISH board of 7 by 7 holding
	            		// the text of the value tag.
	            		db.addOrUpdateFigure( new Game(name, Game.BoardType.ENGLISH, 7, 7, val) );
	            	}		                
	            }              
    	        eventType = figures.next();
    	    }      		
		}
    }    
}
