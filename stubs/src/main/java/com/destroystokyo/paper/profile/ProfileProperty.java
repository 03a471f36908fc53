/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package com.destroystokyo.paper.profile;

/** A named property of a profile, such as its textures. */
public class ProfileProperty {
    private final String name;
    private final String value;

    /**
     * A null name or value is kept here; Paper's constructor throws on either.
     */
    public ProfileProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
}
