/*
 * Gives client code read access to the private int fields x and y of the mixed-in screen class;
 * InventoryScreenMixin uses them as its drawing origin.
 */
package com.talnemex.photography.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public interface HandledScreenAccessor {
    @Accessor("x")
    int photography$getX();

    @Accessor("y")
    int photography$getY();
}
