/*
 * Checked exception type, a SAXException subclass, with no members of its own.
 */
package com.velbero.podcast.addict.v2.parser.exception;

import org.xml.sax.SAXException;

public class XmlParseException extends SAXException {

}
