// Stand-in for Minecraft's LivingEntity: health, damage through the server's allow-damage event,
// death and the inventory drop.
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    private float health = 20.0f;

    public class_1309(class_1299 type, class_1937 world) {
        super(type, world);
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0f, health);
    }

    /** False when a listener refuses the damage or the entity is already dead. */
    public boolean method_5643(class_1282 source, float amount) {
        if (health <= 0.0f || (!world.field_9236 && !ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount))) {
            return false;
        }
        method_6033(health - amount);
        if (health <= 0.0f) {
            method_6078(source);
        }
        return true;
    }

    public void method_6078(class_1282 source) {
        method_6033(0.0f);
        dropInventory();
    }

    protected void dropInventory() {
    }
}
