/*
 * Hosts the settings screen. onCreate applies the saved locale, pads the container for the system
 * bars and, on first creation, adds GeneralPreferencesFragment, which links each preference to its
 * side effect. A GameHelper created in onCreate is then driven by onStart, onStop and
 * onActivityResult, so those callbacks rely on onCreate having run. The activity stays on the
 * EventBus from creation to destruction for MessageEvent toasts, and isResumed, set in onResume
 * and cleared in onPause, is what canShowMessage reports.
 */
package com.velrizo.timeglass.sudoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.squareup.otto.Subscribe;
import com.velrizo.timeglass.sudoku.dialogs.Dialogs;
import com.velrizo.timeglass.sudoku.gameservices.GameHelper;
import com.velrizo.timeglass.sudoku.settings.Language;
import com.velrizo.timeglass.sudoku.settings.Settings;
import com.velrizo.timeglass.sudoku.utils.AppUtils;
import com.velrizo.timeglass.sudoku.utils.Logger;
import com.velrizo.timeglass.sudoku.utils.ScreenUtils;
import com.velrizo.timeglass.sudoku.utils.eventbus.EventBus;
import com.velrizo.timeglass.sudoku.utils.eventbus.MessageEvent;
import com.velrizo.timeglass.sudoku.utils.toasts.ShowingToasts;
import com.velrizo.timeglass.sudoku.utils.toasts.ToastUtils;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements GameHelper.GameHelperListener, ShowingToasts {

	private boolean isResumed = false;
	private GameHelper gameHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, so any locale it sets is already in place when the layout
		// is inflated.
		Settings.setLocale(this);
		setContentView(R.layout.settings_activity);

		// With decor fitting turned off, content draws behind the status and navigation bars. The
		// listener therefore pads the settings container by the system-bar insets, and returning
		// the insets unconsumed still passes them on to child views.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.settings_container), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			return windowInsets;
		});

		setupActionBar();
		// The fragment is added only on first creation. After a recreation, for example the one a
		// language change triggers, the fragment manager restores the existing fragment instead.
		if (savedInstanceState == null) {
			// Use a FragmentManager and transaction to add the fragment in code.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.settings_container, new GeneralPreferencesFragment())
					.commit();
		}

		// Passes this activity as the GameHelperListener, so sign-in results arrive at
		// onSignInSucceeded or onSignInFailed.
		getGameHelper().setup(this);
		// Registration lasts until onDestroy, so events still arrive while the activity is paused;
		// canShowMessage is what reflects the paused state.
		EventBus.register(this);
	}

	/**
	 * Creates the helper on first call only. onStart, onStop and onActivityResult read the field
	 * directly and depend on onCreate having called this first.
	 */
	public GameHelper getGameHelper() {
		if (gameHelper == null) {
			gameHelper = new GameHelper(this);
		}
		return gameHelper;
	}

	@Override
	protected void onStart() {
		super.onStart();
		gameHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Settings.updateSettingsActivitySettings(this);
		this.isResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.isResumed = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		EventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		gameHelper.onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	public void onSignInFailed() {
		Logger.log("sign in failed");
	}

	@Override
	public void onSignInSucceeded() {
		Logger.log("sign in success");
	}

	/**
	 * Otto invokes this for each MessageEvent posted on the bus, and ToastUtils receives this
	 * activity as a ShowingToasts.
	 */
	@Subscribe
	public void onEventReceived(MessageEvent messageEvent) {
		ToastUtils.showMessage(this, messageEvent);
	}

	/**
	 * Set up the {@link ActionBar}, if present.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.title_activity_settings);
		}
	}

	/**
	 * This fragment shows general preferences.
	 */
	public static class GeneralPreferencesFragment extends PreferenceFragmentCompat {

		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) {
			setPreferencesFromResource(R.xml.preferences, rootKey);
			setHasOptionsMenu(true);

			// The cast requires the fragment to be hosted by SettingsActivity, and the listeners
			// below capture this reference.
			SettingsActivity settingsActivity = (SettingsActivity) requireActivity();
			// Promo-only builds lose the full-screen option entirely. Otherwise, a toggle applies
			// full-screen mode at once, and returning true lets the preference store the new
			// value.
			if (AppUtils.isPromoOnly(settingsActivity)) {
				getPreferenceScreen().removePreference(findPreference("full_screen"));
			} else {
				findPreference("full_screen")
						.setOnPreferenceChangeListener((preference, newValue) -> {
							ScreenUtils.setFullScreen(settingsActivity, (Boolean) newValue);
							return true;
						});
			}

			// ListPreference pairs names()[i] with codes()[i] by index. The title shows the
			// current language's name rather than a fixed label.
			ListPreference languagePreference = findPreference("language_select");
			languagePreference.setEntries(Language.names());
			languagePreference.setEntryValues(Language.codes());
			languagePreference.setTitle(getLanguageSelectTitle(languagePreference).getName());
			// A new language flags the main menu and board screens through their static markers.
			// It then recreates this activity so that onCreate applies the locale again.
			languagePreference.setOnPreferenceChangeListener((preference, newValue) -> {
				Language language = Language.fromCode((String) newValue);
				Logger.log("New language set %s", language.getName());
				languagePreference.setTitle(language.getName());
				MainMenuActivity.markLanguageUpdated();
				BoardActivity.markLanguageUpdated();
				requireActivity().recreate();
				return true;
			});

			findPreference("left_hand_mode")
					.setOnPreferenceChangeListener((preference, newValue) -> {
						// Only marks BoardActivity; the preference itself stores the new value
						// because true is returned.
						BoardActivity.markLeftHandModeChanged();
						return true;
					});

			findPreference("reset_scores")
					.setOnPreferenceClickListener((preference) -> {
						Dialogs.showResetScoresDialog(settingsActivity);
						return true;
					});

			// The consent form entry exists in the XML but is always removed here, so no listener
			// is attached to it.
			getPreferenceScreen().removePreference(findPreference("consent_form"));

			findPreference("about")
					.setOnPreferenceClickListener((preference) -> {
						Dialogs.showAboutDialog(settingsActivity);
						return true;
					});
		}

		/**
		 * Returns the Language for the stored code. When no code is stored yet, it looks up the
		 * device locale's language, saves that Language's code as the value and returns it.
		 * Example: with no saved value and a default locale language of "fr", the stored value
		 * becomes Language.fromCode("fr").getCode().
		 */
		private Language getLanguageSelectTitle(ListPreference languagePreference) {
			String language = languagePreference.getValue();
			if (language == null) {
				Language languageFromCode = Language.fromCode(Locale.getDefault().getLanguage());
				languagePreference.setValue(languageFromCode.getCode());
				return languageFromCode;
			} else {
				return Language.fromCode(language);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			// The Up arrow enabled in setupActionBar arrives as android.R.id.home, and finishing
			// returns to whatever screen opened settings.
			if (id == android.R.id.home) {
				requireActivity().finish();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean canShowMessage() {
		return isResumed;
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
