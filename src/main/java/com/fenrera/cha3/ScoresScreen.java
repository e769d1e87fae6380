/*
 * Shows stored scores from a DatabaseAdapter as a list. Each onResume opens the database and a
 * cursor from fetchScores(null); onPause detaches the cursor and closes the database. doSearch
 * replaces the list with a cursor filtered by the typed figure name.
 */
package com.fenrera.cha3;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the local scores.
 * 
 */
public class ScoresScreen extends ListActivity {
	DatabaseAdapter db = null;
	/**
	 * Each column name is shown in the view id at the same index in ids, so the two arrays must
	 * stay aligned and equal in length.
	 */
	String[] columns = { "player", "figure", "duration", "stonesleft",
			"date" };
	int[] ids = { R.id.score_name, R.id.score_figure, R.id.score_time,
			R.id.score_stones, R.id.score_date };
	private EditText figure_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scores_screen);
	}

	@Override
	public void onResume() {
		super.onResume();

		db = new DatabaseAdapter(this).open();
		Cursor c = db.fetchScores(null);

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.score_row, c, columns, ids, 0);
		this.setListAdapter(adapter);
		figure_name = (EditText) this.findViewById(R.id.figure_name);

	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume opens a new cursor; this one is closed with the database
		((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		db.close();
		db = null;
	}

	public void doSearch(View v) {
		// db is null before the first onResume and after onPause, so a click then does nothing.
		if (db != null) {
			((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
			Cursor c = db.fetchScores(figure_name.getText().toString());
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.score_row, c, columns, ids, 0);
			this.setListAdapter(adapter);
		}
	}

}
