// Stand-in for Minecraft's ButtonWidget: a labelled rectangle that runs its action on a left click
// while active.
package net.minecraft;

public class class_4185 {
    private final class_2561 message;
    private final class_4241 onPress;
    private int x;
    private int y;
    private int width;
    private int height;
    public boolean field_22763 = true;

    private class_4185(class_2561 message, class_4241 onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(new class_4185(message, onPress));
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        boolean hovered = field_22763 && isInside(mouseX, mouseY);
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        // Plain fills stand in for Minecraft's button textures.
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, !field_22763 ? 0xFF2C2C2C : hovered ? 0xFF8080A0 : 0xFF6F6F6F);
        class_327 renderer = class_310.method_1551().field_1772;
        context.method_27534(renderer, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the active flag and the left button are checked; Minecraft also skips invisible
        // buttons and plays a click sound first.
        if (!field_22763 || button != 0 || !isInside(mouseX, mouseY)) {
            return false;
        }
        onPress.onPress(this);
        return true;
    }

    private boolean isInside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }

    public static final class class_7840 {
        private final class_4185 button;

        private class_7840(class_4185 button) {
            this.button = button;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            button.x = x;
            button.y = y;
            button.width = width;
            button.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return button;
        }
    }
}
