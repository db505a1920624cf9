// Stand-in for Minecraft's PlayerScreenHandler: the inventory screen's 46 slots (0 crafting
// result, 1-4 crafting grid, 5-8 armour, 9-35 main, 36-44 hotbar, 45 offhand).
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        super(null, 0);
        class_1277 crafting = new class_1277(5);
        method_7621(new class_1735(crafting, 0, 154, 28));
        for (int i = 0; i < 4; i++) {
            method_7621(new class_1735(crafting, i + 1, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
        }
        for (int i = 0; i < 4; i++) {
            // Plain slots here take any item, whereas Minecraft's armour slots admit only matching
            // equipment.
            method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                method_7621(new class_1735(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            method_7621(new class_1735(inventory, col, 8 + col * 18, 142));
        }
        method_7621(new class_1735(inventory, 40, 77, 62));
    }
}
