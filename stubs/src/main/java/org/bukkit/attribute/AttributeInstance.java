/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.attribute;

/** An entity's value of an attribute: its base value. */
public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        baseValue = attribute.getDefaultValue();
    }

    public void setBaseValue(double value) { baseValue = value; }
    public double getValue() { return baseValue; }
}
