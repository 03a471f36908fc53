/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package com.destroystokyo.paper.profile;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A player profile: an id and its properties. */
public class PlayerProfile {
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    public PlayerProfile(UUID id) {
    }

    public void setProperty(ProfileProperty property) {
        properties.removeIf(p -> p.getName().equals(property.getName()));
        properties.add(property);
    }

    public Set<ProfileProperty> getProperties() {
        return properties;
    }
}
