/*
 * Gives client code read access to the private long field pointer of the mixed-in image class,
 * returned as a raw value.
 */
package com.talnemex.photography.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_1011.class)
public interface NativeImageAccessor {
    @Accessor("pointer")
    long photography$getPointer();
}
