// Stand-in for Play Games' Games entry point: achievements are kept by Play services, which this
// machine does not have, so unlocking does nothing and the achievements screen is only named by
// its intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

	public static final class Achievements {

		public static void unlock(GoogleApiClient client, String id) {
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
