/*
 * SAX handler that turns version elements into Chapter objects, keeping only codes above
 * currentVersionCode. startElement opens an entry, and endElement fills in its release note and
 * adds it to items when the version closes.
 */
package com.velbero.podcast.addict.v2.parser;

import com.velbero.podcast.addict.v2.model.Chapter;

import org.xml.sax.Attributes;

/**
 * Parses the release notes of the versions newer than the given version code
 */
public class RssVersionHandler extends AbstractXmlHandler {

    private final int currentVersionCode;

    public RssVersionHandler(int currentVersionCode) {
        super();
        this.currentVersionCode = currentVersionCode;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {

        buffer = resetBuffer();
        if (localName.equalsIgnoreCase("version")) {
            currentItem = new Chapter();
            // A code attribute that is not an integer makes Integer.valueOf throw
            // NumberFormatException.
            int code = Integer.valueOf(getAttributeValue(attributes, "code", null));
            // Only versions newer than the current one are kept, with their code, name and date
            // attributes.
            if (code > currentVersionCode) {
                ((Chapter) currentItem).setVersionCode(code);
                ((Chapter) currentItem).setVersionName(getAttributeValue(attributes, "name", null));
                ((Chapter) currentItem).setDate(getAttributeValue(attributes, "date", null));
            } else {
                // Older or equal versions null currentItem, so endElement ignores their children.
                currentItem = null;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (currentItem != null) {
            if (buffer != null) {
                if (localName.equalsIgnoreCase("releaseNote")) {
                    ((Chapter) currentItem).setReleaseNote(buffer.toString());
                }
                buffer = null;
            } else {
                // Reached only when buffer is null, that is, after a child's end has cleared it,
                // so a version with no child elements is not added.
                if (localName.equalsIgnoreCase("version")) {
                    items.add((Chapter) currentItem);
                    currentItem = null;
                }
            }
        }
    }
}
