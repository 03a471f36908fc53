/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.util;

/** Rotation angles in radians. */
public record EulerAngle(double x, double y, double z) {
}
