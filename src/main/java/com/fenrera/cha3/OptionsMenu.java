/*
 * Base activity for the app's screens: it adds the shared options menu, opening Preferences from
 * it, and supplies click handlers that start the play, editor, account, score and help screens or
 * show dialogs. Handlers take a View so layouts can bind them by name.
 */
package com.fenrera.cha3;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.example.games.basegameutils.BaseGameActivity;

public abstract class OptionsMenu extends BaseGameActivity{
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()){
    	case R.id.menu_pref:
    		startActivity(new Intent(this, Preferences.class));
    		res = true;
    		break;
    	default:
    		// Items other than preferences go to the base class, whose answer is returned.
    		res = super.onOptionsItemSelected(item);
    		break;
    	}
		return res;
	}

	public void doLogin(View v){
		// Without internet use, login falls back to an offline dialog, followed by a warning
		// unless the user turned that warning off.
		if ( Preferences.getUseInternet(this) ){
			startActivity(new Intent(this, Account.class));
		}
		else {
			Dialogs.loginOffline(this);
			if (Preferences.getWarnOffline(this)){
				Dialogs.warnOffline(this);
			}			
		}
	}
	
	public void doHelp(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData( Uri.parse( getString(R.string.web_address) ) );
		startActivity(i);
	}	
	
	public void doPlay(View v){
		startActivity(new Intent(this, GameScreen.class));
	}

	public void doEditor(View v){
		startActivity(new Intent(this, EditorScreen.class));
	}	

	/**
	 * Empty hook; GameScreen overrides it to refresh the player name.
	 */
	protected void onUpdateOptions(){};
	
	public void launchScores(View v){
		startActivity(new Intent(this, ScoresScreen.class));
	}
	
	public void launchTopTen(View v){
		startActivity(new Intent(this, TopTenScreen.class));	
	}

	public void launchNewScores(View v){
		Dialogs.showComingSoon(this);	
	}

	public void launchAbout(View v){
		Dialogs.showAbout(this);
	}
}
