// Stand-in for Minecraft's RenderSystem: GL state calls are no-ops; it keeps the shader colour,
// the bound shader textures and the draw context a raw buffer draw goes to.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_332;
import net.minecraft.class_5944;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0f, 1.0f, 1.0f, 1.0f};
    private static final int[] SHADER_TEXTURES = new int[12];
    private static class_332 drawTarget;

    private RenderSystem() {
    }

    public static void disableCull() {
    }

    public static void enableCull() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    /**
     * The supplier is ignored here and never called, whereas Minecraft's RenderSystem makes the
     * supplied shader the current one.
     */
    public static void setShader(Supplier<class_5944> shader) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShaderTexture(int slot, int textureId) {
        SHADER_TEXTURES[slot] = textureId;
    }

    public static int getShaderTexture(int slot) {
        return SHADER_TEXTURES[slot];
    }

    public static void setDrawTarget(class_332 target) {
        drawTarget = target;
    }

    public static class_332 drawTarget() {
        return drawTarget;
    }
}
