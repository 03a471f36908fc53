/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

/** Entity types, each with the class the stand-in spawns for it. */
public enum EntityType {
    PLAYER(Player.class), ITEM(Item.class), ARROW(Arrow.class), TNT(TNTPrimed.class), FIREBALL(LargeFireball.class),
    FALLING_BLOCK(FallingBlock.class), POTION(ThrownPotion.class), ARMOR_STAND(ArmorStand.class), BEE(Bee.class),
    GIANT(Giant.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
