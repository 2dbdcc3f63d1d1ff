/*
 * Filename filter that accepts a name when it contains at least one of the given strings.
 */
package com.velbero.podcast.addict.v2.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;

/**
 * Accepts the files whose name contains any of the given substrings.
 */
class ContainsNameFilter implements FilenameFilter {

	private final Collection substrings;

	ContainsNameFilter(Collection substrings) {
		this.substrings = substrings;
	}

	@Override
	public boolean accept (File dir, String name) {

		boolean contains = false;
		// Each element is cast to String and the first match ends the scan; an empty collection
		// accepts nothing.
		for (Object substring : substrings) {
			if (name.contains((String)substring)) {
				contains = true;
				break;
			}
		}
		return contains;
	}
}
