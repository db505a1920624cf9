/*
 * Draws an item as one flat textured square in place of its model, applying the original model's
 * transform for the current display mode so that placement matches the normal item. The square
 * covers the unit square, shifted by half a unit on each axis to centre it on the model origin,
 * and lies on the model's middle depth plane facing +z.
 */
package com.talnemex.photography.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

@Environment(EnvType.CLIENT)
public final class CustomItemTextureRenderer {
    private CustomItemTextureRenderer() {
    }

    /**
     * Pushes a matrix, applies the display transform, emits four vertices and pops the matrix; the
     * push and pop pair keeps the transform from affecting later draws.
     */
    public static void render(class_1799 stack, class_2960 texture, class_811 renderMode,
                              boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers,
                              int light, int overlay, class_1087 originalModel) {
        matrices.method_22903();
        originalModel.method_4709().method_3503(renderMode).method_23075(leftHanded, matrices);
        // Shifts the unit-square coordinates by half a unit so the quad is centred like a model.
        matrices.method_46416(-0.5F, -0.5F, -0.5F);

        class_1921 layer = class_1921.method_24293(texture, false);
        class_4588 vertices = class_918.method_23181(vertexConsumers, layer, true, stack.method_7958());
        class_4587.class_4665 entry = matrices.method_23760();
        // After the shift, half a unit of depth places the quad on the model's centre plane.
        float z = 0.5F;

        // Vertices run counter-clockwise from the bottom-left, and v is flipped so image row 0
        // appears at the top (y=1 gets v=0). The white colour leaves texels untinted, and every
        // normal points along +z.
        vertices.method_56824(entry, 0.0F, 0.0F, z)
                .method_1336(255, 255, 255, 255)
                .method_22913(0.0F, 1.0F)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);
        vertices.method_56824(entry, 1.0F, 0.0F, z)
                .method_1336(255, 255, 255, 255)
                .method_22913(1.0F, 1.0F)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);
        vertices.method_56824(entry, 1.0F, 1.0F, z)
                .method_1336(255, 255, 255, 255)
                .method_22913(1.0F, 0.0F)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);
        vertices.method_56824(entry, 0.0F, 1.0F, z)
                .method_1336(255, 255, 255, 255)
                .method_22913(0.0F, 0.0F)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(entry, 0.0F, 0.0F, 1.0F);

        matrices.method_22909();
    }
}
