package com.fenrera.cha3;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TopTenScreen extends ListActivity {

	private List<HashMap<String, String>> fillMaps; // the table of maps with
													// key-value pairs
	private SimpleAdapter adapter; // adapts the arraylist to the view
	private EditText figure_name; // holds the name of the figure to search for

	// SERVER INFO
	private static String SERVER_NAME = "http://scores.example/game/";
	private static String TOP_TEN_PAGE = "topten.php";
	private static String FIGURE_NAME_PARAM = "figurename";
	private static String DEFAULT_FIGURE = "completo";

	private static String UNDEFINED = "undefined";

	// XML TAGS CONTAINING THE NEEDED INFO
	private static String USERNAME = "username";
	private static String STONES_LEFT = "npiezas";
	private static String DURATION = "duracion";
	private static String DATE = "fecha";

	// the column names and ids which are shown
	private String[] columns = { "player", "figure", "duration",
			"stonesleft", "date" };
	private int[] ids = { R.id.score_name, R.id.score_figure, R.id.score_time,
			R.id.score_stones, R.id.score_date };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Account.isThereConnection(this)
				&& Preferences.getUseInternet(this)) { // if there is
														// connectivity and the
														// user did not disabled
														// internet

			this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			// The view is laid out
			this.setContentView(R.layout.scores_screen);

			// the search parameter is initialized
			figure_name = (EditText) this.findViewById(R.id.figure_name);

			// the adapter and table are created
			fillMaps = new ArrayList<HashMap<String, String>>();
			adapter = new SimpleAdapter(this, fillMaps, R.layout.score_row,
					columns, ids);
			this.setListAdapter(adapter);
			fillMaps.clear();
			adapter.notifyDataSetChanged();

			// the search starts
			new TopTenDownloaderTask().execute(
					SERVER_NAME + TOP_TEN_PAGE, "");
		} else {
			Dialogs.noInternet(this, true);
		}
	}

	/**
	 * Starts a search when the button is pushed
	 */
	public void doSearch(View v) {
		// the table is emptied and the search starts
		fillMaps.clear();
		adapter.notifyDataSetChanged();
		new TopTenDownloaderTask().execute(
				SERVER_NAME + TOP_TEN_PAGE,
				figure_name.getText().toString());
	}

	/**
	 * The downloader thread
	 */
	private class TopTenDownloaderTask extends
			AsyncTask<String, String, Boolean> {

		@Override
		protected void onCancelled() { // Something wrong happened, close the
										// activity
			finish();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// turn off the progress indicator
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPreExecute() { // turn on the progress indicator
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onProgressUpdate(String... results) { // When a result
																// has been
																// processed,
																// show it

			if (results.length == columns.length) { // Correct data received
				HashMap<String, String> item = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					item.put(columns[i], results[i]);
				}

				// add the result to the table and notify the adapter
				fillMaps.add(item);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {

			// creates the address where to find the top ten requested
			String requested_figure = args[1];
			String url = args[0];

			if (requested_figure.length() > 0) {
				// if there is an specified figure, it is passed as a parameter
				try {
					url = url + "?" + FIGURE_NAME_PARAM + "="
							+ URLEncoder.encode(requested_figure, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return false;
				}
			} else {
				// otherwise, the default figure is requested
				requested_figure = DEFAULT_FIGURE;
			}

			// This will hold the parsed xml
			XmlPullParser xpp = null;
			InputStream in = null;
			try {
				// Generates the object to create a pull parser
				URL scoresURL = new URL(url);
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				xpp = factory.newPullParser();
				// it opens the connection and loads the input
				in = scoresURL.openStream();
				xpp.setInput(in, null);
			} catch (Exception e) {
				return false;
			}

			// then, parse it and pass a table with the results to the progress
			// update
			try {
				int eventType = xpp.next();
				
				String value = ""; // buffers to hold String data
				String current_tag = "";
				String username = UNDEFINED;
				String stones_left = UNDEFINED;
				String duration = UNDEFINED;
				String date = UNDEFINED;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) { // When we find
																// a new tag, we
																// store its
																// name
						current_tag = xpp.getName();
					} else if (eventType == XmlPullParser.END_TAG) {
						// the white space between tags belongs to none
						current_tag = "";
					} else if (eventType == XmlPullParser.TEXT) { // When we
																	// find
																	// text
																	// associated
																	// with a
																	// tag,
																	// we take
																	// it under
																	// consideration
						value = xpp.getText();
						if (current_tag.equals(USERNAME)) {
							username = value;
						} else if (current_tag.equals(STONES_LEFT)) {
							stones_left = value;
						} else if (current_tag.equals(DURATION)) {
							duration = value;
						} else if (current_tag.equals(DATE)) {
							// the date is the last info we get on each row, so
							// we publish the progress with all the info
							date = value;
							publishProgress(username, requested_figure,
									duration, stones_left, date);
							// we then clear the info for the next row
							username = UNDEFINED;
							stones_left = UNDEFINED;
							duration = UNDEFINED;
							date = UNDEFINED;
						}
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			return true;
		}
	}

}
