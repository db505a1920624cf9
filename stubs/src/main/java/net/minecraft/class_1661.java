// Stand-in for Minecraft's PlayerInventory: 36 main slots (0-8 the hotbar), 4 armour, 1 offhand.
package net.minecraft;

public class class_1661 extends class_1277 {
    public final class_1657 field_7546;
    public int field_7545;

    public class_1661(class_1657 player) {
        super(41);
        this.field_7546 = player;
    }

    public class_1799 method_7391() {
        return method_5438(field_7545);
    }

    /** Puts the stack in the first empty main slot; false when there is none. */
    public boolean method_7394(class_1799 stack) {
        for (int slot = 0; slot < 36; slot++) {
            if (method_5438(slot).method_7960()) {
                method_5447(slot, stack);
                return true;
            }
        }
        return false;
    }

    public void method_7377(class_1661 other) {
        for (int slot = 0; slot < method_5439(); slot++) {
            method_5447(slot, other.method_5438(slot).method_7972());
        }
        field_7545 = other.field_7545;
    }

    public void method_7388() {
        for (int slot = 0; slot < method_5439(); slot++) {
            class_1799 stack = method_5441(slot);
            if (!stack.method_7960()) {
                field_7546.method_7329(stack, true, false);
            }
        }
    }
}
