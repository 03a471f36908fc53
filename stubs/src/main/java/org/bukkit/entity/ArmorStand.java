/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

import org.bukkit.util.EulerAngle;

/** An armor stand; its looks are not drawn. */
public class ArmorStand extends LivingEntity {

    /**
     * These setters ignore their value; in Bukkit each changes how the stand looks.
     */
    public void setVisible(boolean visible) { }
    public void setBasePlate(boolean basePlate) { }
    public void setArms(boolean arms) { }
    public void setHeadPose(EulerAngle pose) { }
}
