// Stand-in for Fabric API's FabricItemGroupEntries: adds stacks to a creative tab.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class FabricItemGroupEntries {
    private final class_1761 group;

    public FabricItemGroupEntries(class_1761 group) {
        this.group = group;
    }

    public void method_45421(class_1792 item) {
        group.entries().add(new class_1799(item));
    }
}
