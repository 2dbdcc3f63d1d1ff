/*
 * Lists language codes with the user's current languages first, each group sorted, followed by
 * every other known code in order. The selected set is a copy of the app's language codes taken at
 * creation. On back or destroy, saveLanguageSelection compares it once with the app's current
 * codes and sets RESULT_OK if they differ. Opening the screen also marks the languages preference
 * as set.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.LanguageAdapter;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.LanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageSelectionActivity extends AbstractActivity {
	/**
	 * Copy of the app's language codes taken at creation, compared with the live set when saving.
	 */
	private Set selectedLanguages = null;
	private LanguageAdapter languageAdapter;
	private ListView languageList;
	private boolean changesSaved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_selection);
		setTitle(getString(R.string.languageSelectionTitle));
		// Called here because it finds languageList, which the adapter setup below uses.
		initPlayerController();
		final Set<String> languages = new HashSet<>(app.getLanguageCodes(false).keySet());
		selectedLanguages = languages;

		List<String> selectedList = new ArrayList<>(selectedLanguages.size());
		for (String language : languages) {
			selectedList.add(language);
		}
		Collections.sort(selectedList);
		final Set<String> languageCodes = LanguageUtils.getLanguageCodes().keySet();
		List<String> sortedLanguageCodes = new ArrayList<>(languageCodes.size());
		for (String language : languageCodes) {
			sortedLanguageCodes.add(language);
		}
		Collections.sort(sortedLanguageCodes);

		// Languages list combining user languages and all others
		List<String> list = new ArrayList<>(languageCodes.size());
		list.addAll(selectedList);
		for (String language : sortedLanguageCodes) {
			if (!list.contains(language)) {
				list.add(language);
			}
		}

		languageAdapter = new LanguageAdapter(this, R.layout.language_list_row, list);
		languageAdapter.setNotifyOnChange(true);
		languageList.setAdapter(languageAdapter);
		languageList.setOnItemClickListener(new LanguageItemClickListener(this));
		if (!AppPreferences.areLanguagesSet()) {
			AppPreferences.setLanguagesSet(true);
		}
	}

	@Override
	protected void initPlayerController() {
		super.initPlayerController();
		languageList = (ListView) findViewById(R.id.list);
		languageList.setItemsCanFocus(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onUpdate();
	}

	@Override
	public void onUpdate() {

	}

	@Override
	public void onEpisodesLoaded(List dataSet) {
	}

	@Override
	public void onDestroy() {
		if (languageAdapter != null) {
			languageAdapter.clear();
			languageAdapter = null;
		}

		// Saving also runs on destroy so the result is set even without the back button;
		// changesSaved stops a second pass after onBackPressed has already saved.
		saveLanguageSelection();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		saveLanguageSelection();
		super.onBackPressed();
	}

	private void saveLanguageSelection() {
		if (!changesSaved) {
			final Set<String> languageList = app.getLanguageCodes(false).keySet();
			boolean selectionChanged = false;
			// Equal sizes plus containsAll mean the sets match; any difference sets RESULT_OK.
			if (selectedLanguages.size() != languageList.size() || !selectedLanguages.containsAll(languageList)) {
				selectionChanged = true;
			}
			if (selectionChanged) {
				setResult(RESULT_OK);
			}
			changesSaved = true;
		}
	}
}
