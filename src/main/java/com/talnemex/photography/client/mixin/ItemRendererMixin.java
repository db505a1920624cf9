package com.talnemex.photography.client.mixin;

import com.talnemex.photography.client.CustomItemTextureManager;
import com.talnemex.photography.client.CustomItemTextureRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a stack that has a loaded Photography texture with that PNG instead of its model.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public abstract class ItemRendererMixin {
    /**
     * textureFor gives null until the texture has loaded, and after a failure, so those stacks
     * keep the vanilla draw.
     */
    @Inject(method = "renderItem", at = @At("HEAD"), cancellable = true)
    private void photography$renderCustomTexture(class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, class_1087 model, CallbackInfo ci) {
        class_2960 texture = CustomItemTextureManager.textureFor(stack);
        if (texture != null) {
            CustomItemTextureRenderer.render(stack, texture, renderMode, leftHanded, matrices, vertexConsumers, light, overlay, model);
            ci.cancel();
        }
    }
}
