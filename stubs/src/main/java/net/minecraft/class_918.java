// Stand-in for Minecraft's ItemRenderer: draws an item as one flat quad with a plain icon (a
// square coloured from the item id), the glint as a violet tint.
package net.minecraft;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_918 {
    private static final Map<class_1792, BufferedImage> ICONS = new ConcurrentHashMap<>();

    public static class_4588 method_23181(class_4597 provider, class_1921 layer, boolean solid, boolean glint) {
        // solid is ignored; Minecraft uses it to pick the glint layer and joins the glint buffer
        // with the item's.
        return provider.getBuffer(glint ? layer.withGlint() : layer);
    }

    public class_1087 getModel(class_1799 stack) {
        return class_1087.FLAT;
    }

    public void renderItem(class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        if (stack.method_7960()) {
            return;
        }
        matrices.method_22903();
        model.method_4709().method_3503(renderMode).method_23075(leftHanded, matrices);
        matrices.method_46416(-0.5F, -0.5F, -0.5F);
        class_4588 vertices = method_23181(vertexConsumers, class_1921.ofImage(ICONS.computeIfAbsent(stack.method_7909(), class_918::icon)), true, stack.method_7958());
        class_4587.class_4665 entry = matrices.method_23760();
        // One quad with a generated icon; Minecraft draws the model's baked quads.
        vertices.method_56824(entry, 0.0F, 0.0F, 0.5F).method_22913(0.0F, 1.0F);
        vertices.method_56824(entry, 1.0F, 0.0F, 0.5F).method_22913(1.0F, 1.0F);
        vertices.method_56824(entry, 1.0F, 1.0F, 0.5F).method_22913(1.0F, 0.0F);
        vertices.method_56824(entry, 0.0F, 1.0F, 0.5F).method_22913(0.0F, 0.0F);
        matrices.method_22909();
    }

    private static BufferedImage icon(class_1792 item) {
        float hue = (item.toString().hashCode() & 0xFFFF) / 65536.0f;
        int face = Color.HSBtoRGB(hue, 0.45f, 0.9f);
        int edge = Color.HSBtoRGB(hue, 0.6f, 0.45f);
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 1; y < 15; y++) {
            for (int x = 1; x < 15; x++) {
                image.setRGB(x, y, x == 1 || y == 1 || x == 14 || y == 14 ? edge : face);
            }
        }
        return image;
    }
}
