package com.velbero.podcast.addict.v2.parser;

import android.text.TextUtils;
import android.util.Log;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default handler implementation for XML documents. It collects parsed items,
 * buffers character data and logs parser warnings and errors.
 */
public abstract class AbstractXmlHandler extends DefaultHandler {
	/** Collects character data; null while characters are not recorded. */
	protected StringBuilder buffer = null;
	protected List items = null;
	protected Object currentItem = null;
	/**
	 * Read when the handler is built, so the application instance must already exist.
	 */
	protected final PodcastDatabase manager = PodcastAddictApplication.getInstance().getDatabase();
	
	protected StringBuilder createBuffer() {
		return new StringBuilder(100);
	}
	
	protected StringBuilder resetBuffer() {
		// Reuses the existing builder instead of allocating one per element.
		if (buffer != null) {
			// Reset the character identifier.
			buffer.setLength(0);
		} else {
			buffer = createBuffer();
		}
		return buffer;
	} 
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		// Each document gets a new list, so a reused handler drops earlier items. Before the first
		// document, getItems returns null.
		items = new ArrayList();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one element's text across several calls, so chunks are appended. While
		// buffer is null, text is dropped.
		if (buffer != null) {
			// Append the new character to the buffer.
			try {
				buffer.append(ch, start, length);
			} catch (Throwable t) {
				Log.e(this.getClass().getSimpleName(), MiscUtils.getErrorMessage(t));
			}
		}
	}
	
	/**
	 * retrieve items
	 * @return the parsed items
	 */
	public List getItems() {
		return items;
	}
	
	/**
	 * Does the handler have some found parsed items ?
	 * @return true if at least one item was parsed
	 */
	public boolean hasItems() {
		return items != null && !items.isEmpty();
	}
	
	/**
	 * retrieve the value associated to a specific attribute for the current element
	 * @param attributes where to look for
	 * @param attributeName name of the attribute to check
	 * @param defaultValue value to be returned if the attribute does not exist
	 * @return the trimmed attribute value, or defaultValue
	 */
	protected String getAttributeValue(Attributes attributes, String attributeName, String defaultValue) {

		String value = null;
		if (attributes != null && attributes.getLength() > 0 && attributeName != null) {
			value = attributes.getValue(attributeName);
		}
		
		// A present but blank attribute yields an empty string, not defaultValue.
		return value != null ? value.trim() : defaultValue;
	}
	
	/**
	 * Warnings from the parser
	 */
	@Override
	public void warning(SAXParseException e) {
		try {
			Log.d("AbstractHandler", "warning   : " + e.getMessage());
		} catch (Exception exception) {
			// do nothing
		}
	}

	/**
	 * Errors from the parser
	 */
	@Override
	public void error(SAXParseException e) {
		try {
			Log.e("AbstractHandler", "error : " + e.getMessage());
		} catch (Exception exception) {
			// do nothing
		}
	}

	/**
	 * Notification of a fatal error in the parsing. Only logged.
	 */
	@Override
	public void fatalError(SAXParseException e) {
		// Unlike the DefaultHandler version, which throws the exception, this one only logs it, so
		// no exception from here tells the caller the document was malformed.
		try {
			Log.e("AbstractHandler", "fatalError : " + e.getMessage());
		} catch (Exception exception) {
			// do nothing
		}
	}
	
	/**
	 * Get the content of the current buffer
	 * @return the buffer content
	 */
	public String getBufferText() {
		String result = null;
		if (buffer != null) {
			result = buffer.toString();
			// Whitespace-only content trims to an empty string. With no buffer the result is null.
			if (!TextUtils.isEmpty(result)) {
				result = result.trim();
			}
		}
		
		return result;
	}
}
