/*
 * Two Robolectric tests of the app as built: one starts whatever activity the manifest names as
 * launcher, gathers its button labels and follows the options menu's preferences item, and the
 * other checks each generated R id against the id the resources resolve by name.
 */
package com.fenrera.cha3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the manifest's launcher activity, run in Robolectric. Run alone it prints the
 * main menu that a user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheMainMenuAndItsOptionsMenuOpensPreferences() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher is found from the manifest, not named, so the test also proves that
		// MenuScreen is the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity menu = Robolectric.buildActivity(launcher, launch).setup().get();

		List<String> labels = new ArrayList<String>();
		collectButtons(menu.getWindow().getDecorView(), labels);
		// Printed before the asserts, so the menu shows in the output even when a check fails.
		System.out.println(menu.getTitle() + " main menu: " + String.join(" | ", labels));
		assertEquals(MenuScreen.class, launcher);
		assertTrue(labels.toString(), labels.containsAll(List.of("Play", "Editor", "Scores",
				"Top ten", "New scores", "Login", "Help", "Achievements", "About")));

		// clickMenuItem returns false when no item with that id was handled, which fails the test
		// here.
		assertTrue(shadowOf(menu).clickMenuItem(R.id.menu_pref));
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(Preferences.class, next).setup();
	}

	@Test
	public void everyResourceThatResDefinesHasItsIdFromRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int pinned = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.fenrera.cha3");
				// getIdentifier gives 0 for names that res does not define, and the int check
				// skips array fields such as styleables.
				if (f.getType() == int.class && id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					pinned++;
				}
			}
		}
		// A floor on the count keeps the test from passing when almost nothing was compared.
		assertTrue(pinned > 90);
	}

	/**
	 * Walks depth first, so labels come in layout order.
	 */
	private static void collectButtons(View v, List<String> labels) {
		if (v instanceof Button)
			labels.add(((Button) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectButtons(((ViewGroup) v).getChildAt(i), labels);
	}
}
