/*
 * Builds the podcast category list once per process and caches it. Each entry pairs a localized
 * string with a CategoryType and an English label, and the list is sorted, then gets an "all"
 * entry with CategoryType.NONE at index 0. getCategoryNames copies the display names in the same
 * order, so a name's index is also its position for getCategory. resolveCategoryName reads
 * idsByName, which is filled only during that build. Both cached lists use double-checked locking
 * on the one shared lock.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.Context;

import com.velbero.podcast.addict.v2.CategoryType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.model.FileEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryCatalog {

    /**
     * Maps each entry's path to its name; stays empty until getCategories has run once.
     */
    private static Map idsByName = new HashMap();
    /**
     * Volatile so another thread sees either null or the fully built list after the unlocked null
     * check.
     */
    private static volatile List categories = null;
    private static volatile List categoryNames = null;
    private static final Object lock = new Object();

    public static List getCategories() {
        if (categories == null) {
            synchronized (lock) {
                if (categories == null) {
                    Context context = PodcastAddictApplication.getInstance();

                    // Built in a local and published only at the end, so a reader that skips the
                    // lock never sees a half-filled list.
                    List categories = new ArrayList();

                    // Cleared first so a rebuild never keeps stale keys.
                    idsByName.clear();
                    categories.add(new FileEntry(context.getString(R.string.category_arts), CategoryType.ARTS, "Arts"));
                    categories.add(new FileEntry(context.getString(R.string.category_business), CategoryType.BUSINESS, "Business"));
                    categories.add(new FileEntry(context.getString(R.string.category_comedy), CategoryType.COMEDY, "Comedy"));
                    categories.add(new FileEntry(context.getString(R.string.category_education), CategoryType.EDUCATION, "Education"));
                    categories.add(new FileEntry(context.getString(R.string.category_gamesHobbies), CategoryType.GAMES_HOBBIES, "Games & Hobbies"));
                    categories.add(new FileEntry(context.getString(R.string.category_governmentOrganization), CategoryType.GOVERNMENT_ORGANIZATIONS, "Government & Organizations"));
                    categories.add(new FileEntry(context.getString(R.string.category_health), CategoryType.HEALTH, "Health"));
                    categories.add(new FileEntry(context.getString(R.string.category_kidsFamily), CategoryType.KIDS_FAMILY, "Kids & Family"));
                    categories.add(new FileEntry(context.getString(R.string.category_music), CategoryType.MUSIC, "Music"));
                    categories.add(new FileEntry(context.getString(R.string.category_newsPolitics), CategoryType.NEWS_POLITICS, "News & Politics"));
                    categories.add(new FileEntry(context.getString(R.string.category_religionSpirituality), CategoryType.RELIGION_SPIRITUALITY, "Religion & Spirituality"));
                    categories.add(new FileEntry(context.getString(R.string.category_scienceMedecine), CategoryType.SCIENCE_MEDECINE, "Science & Medicine"));
                    categories.add(new FileEntry(context.getString(R.string.category_societyCulture), CategoryType.SOCIETY_CULTURE, "Society & Culture"));
                    categories.add(new FileEntry(context.getString(R.string.category_sportsRecreation), CategoryType.SPORTS_RECREATION, "Sports & Recreation"));
                    categories.add(new FileEntry(context.getString(R.string.category_technology), CategoryType.TECHNOLOGY, "Technology"));
                    categories.add(new FileEntry(context.getString(R.string.category_tvFilm), CategoryType.TV_FILM, "TV & Film"));

                    for (FileEntry category : (List<FileEntry>) categories) {
                        idsByName.put(category.getPath(), category.getName());
                    }

                    // Sorts by FileEntry's natural order before "all" is inserted, so "all" always
                    // stays first.
                    Collections.sort(categories);

                    // add the all category
                    categories.add(0, new FileEntry(context.getString(R.string.category_all), CategoryType.NONE, null));
                    CategoryCatalog.categories = categories;
                }
            }
        }
        return categories;
    }

    public static List getCategoryNames() {
        if (categoryNames == null) {
            synchronized (lock) {
                if (categoryNames == null) {
                    List categoryNames = new ArrayList();
                    // Calling getCategories while holding lock is fine because Java monitors are
                    // reentrant.
                    for (FileEntry category : (List<FileEntry>) getCategories()) {
                        categoryNames.add(category.getName());
                    }
                    CategoryCatalog.categoryNames = categoryNames;
                }
            }
        }
        // Returns a read-only view, so callers can't change the cached names.
        return Collections.unmodifiableList(categoryNames);
    }

    public static FileEntry getCategory(int position) {
        FileEntry category = null;
        try {
            // Reads the field directly, so an out-of-range position, or a call made before
            // getCategories has run, yields null through the swallowed exception.
            category = (FileEntry) categories.get(position);
        } catch (Exception e) {
        }
        return category;
    }

    public static String resolveCategoryName(String categoryType) {
        String category = "";
        if (categoryType != null)
            category = (String) idsByName.get(categoryType);
        // Null input returns "", and an unknown key returns the input unchanged, e.g. "Foo" gives
        // "Foo".
        return category != null ? category : categoryType;
    }
}
