package com.velbero.podcast.addict.v2.util;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectException;

public class HttpRedirectUtils {
	
	/**
	 * Class equality means only an exact RedirectException cause counts, not a subclass. A null
	 * exception or cause gives false.
	 */
	public static boolean isRedirectException(ClientProtocolException exception) {
		boolean redirectException = false;
		if (exception != null 
				&& exception.getCause() != null
				&& RedirectException.class.equals(exception.getCause().getClass())) {
			redirectException = true;
		}
		return redirectException;
	}
}
