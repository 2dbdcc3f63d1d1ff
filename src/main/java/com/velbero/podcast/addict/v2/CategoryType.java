package com.velbero.podcast.addict.v2;

/**
 * Podcast directory categories. NONE is the "all categories" entry. The ordinal is stored in the
 * filter column of ordered_list.
 */
public enum CategoryType {

    NONE,
    ARTS,
    BUSINESS,
    COMEDY,
    EDUCATION,
    GAMES_HOBBIES,
    GOVERNMENT_ORGANIZATIONS,
    HEALTH,
    KIDS_FAMILY,
    MUSIC,
    NEWS_POLITICS,
    RELIGION_SPIRITUALITY,
    SCIENCE_MEDECINE,
    SOCIETY_CULTURE,
    SPORTS_RECREATION,
    TECHNOLOGY,
    TV_FILM
}
