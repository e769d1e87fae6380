package com.fenrera.cha3;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * A service in charge of the sending of the scores to the 
 * server.
 *
 */
public class UploaderService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Let it continue running until it is stopped.
		Bundle extras = intent.getExtras();
		// executes the async task
		new UploadTask().execute(startId,extras.getString(AUTH_TOKEN),extras.getParcelable(GAME));
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class UploadTask extends AsyncTask<Object, Boolean, Boolean>{
		private int startId = 0;
		@Override
		protected void onPostExecute(Boolean result) {
			// stops the service it isn't needed anymore
			stopSelf(startId);
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// gets the parameters
			startId = (Integer) params[0]; 
			String token = (String) params[1];
			Game game = (Game) params[2];
			
			// prepare the namevaluepairs
			Vector<NameValuePair> pairs = new Vector<NameValuePair>();

			pairs.add(new BasicNameValuePair(PLAYER_ID_PARAM,token));
			pairs.add(new BasicNameValuePair(FIGURE_NAME_PARAM, game
					.getFigureName()));
			pairs.add(new BasicNameValuePair(DURATION_PARAM, Integer
					.toString((int) (game.getEllapsedTime() / 1000))));
			pairs.add(new BasicNameValuePair(STONES_LEFT_PARAM, Integer
					.toString(game.getStonesLeft())));

			// The date must be formated 
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
			String date = sdf.format(new Date());
			pairs.add(new BasicNameValuePair(DATE_PARAM, date));
			
			// then add them to the url
			String queryString = SERVER_NAME +  ADD_SCORE_PAGE + "?"
					+ URLEncodedUtils.format(pairs, "UTF-8");
			// creates the url and the client
			HttpGet httpGet = new HttpGet(queryString);
			try {
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				
				// an empty response or -1 means the score was not posted
				HttpClient client = new DefaultHttpClient();
				String response = client.execute(httpGet, responseHandler);
				if(response!=null && response.length()>0 && !response.equals("-1")){
					Log.d(DEBUG_TAG,"Score posted correctly");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace(); // just display the trace
			}
			
			return false;
		}
	}
	
	// server address
	static final String SERVER_NAME = "http://scores.example/game/";
	static final String ADD_SCORE_PAGE = "addscore.php";

	private static String PLAYER_ID_PARAM = "playerid";
	private static String FIGURE_NAME_PARAM = "figurename";	
	private static String DURATION_PARAM = "duration";
	private static String STONES_LEFT_PARAM = "numberoftiles";
	private static String DATE_PARAM = "date";

	private static String DATE_FORMAT = "yyyy-MM-dd";
	
	// Extras in the intents
	public static String PLAYER_NAME = "player_name";
	public static String AUTH_TOKEN = "auth_token";
	public static String GAME = "game";

	private static String DEBUG_TAG = "CHACHACHA";
}
