/*
 * Serializable pair of a numeric code and a label; the no-argument constructor starts at code 0
 * with an empty label instead of null, while the two-argument one stores whatever it is given,
 * null included.
 */
package com.velbero.podcast.addict.v2.model;

import java.io.Serializable;

/**
 * This object contains a code and a raw label.
 */
public class CodeLabel implements Serializable {

    private long code;
    private String label;

    public CodeLabel() {
        code = 0;
        label = "";
    }

    public CodeLabel(final long code, final String label) {
        this.code = code;
        this.label = label;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
