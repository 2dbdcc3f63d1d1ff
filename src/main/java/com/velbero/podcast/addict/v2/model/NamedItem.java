package com.velbero.podcast.addict.v2.model;

/**
 * Equality comes from BaseEntity, so two items with the same key are equal even when name, url or
 * enabled differ.
 */
public class NamedItem extends BaseEntity {
    private String name;
    private String url;
    private boolean enabled;

    /**
     * @return the label
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the label to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the status
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled the status to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
