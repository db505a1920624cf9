// Stand-in for Minecraft's DataComponentTypes: the four components the mod writes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>(
            class_2960.method_60655("minecraft", "custom_name"),
            text -> class_2519.method_23256(((class_5250) text).toJson()),
            nbt -> class_5250.fromJson(((class_2519) nbt).value()));

    public static final class_9331<Boolean> field_49641 = new class_9331<>(
            class_2960.method_60655("minecraft", "enchantment_glint_override"),
            value -> class_2481.method_23233((byte) (value ? 1 : 0)),
            nbt -> ((class_2481) nbt).value() != 0);

    public static final class_9331<class_9279> field_49628 = new class_9331<>(
            class_2960.method_60655("minecraft", "custom_data"),
            data -> data.method_57461(),
            nbt -> class_9279.method_57456((class_2487) nbt));

    public static final class_9331<class_9290> field_49632 = new class_9331<>(
            class_2960.method_60655("minecraft", "lore"),
            lore -> {
                class_2499 list = new class_2499();
                lore.comp_2400().forEach(line -> list.add(class_2519.method_23256(((class_5250) line).toJson())));
                return list;
            },
            nbt -> {
                List<class_2561> lines = new ArrayList<>();
                for (class_2520 line : (class_2499) nbt) {
                    lines.add(class_5250.fromJson(((class_2519) line).value()));
                }
                return new class_9290(List.copyOf(lines));
            });

    /**
     * BY_ID covers just these four components, each mapped by hand to and from NBT, whereas
     * Minecraft's DataComponentTypes registers many more and encodes them through codecs.
     */
    public static final Map<class_2960, class_9331<?>> BY_ID = Map.of(
            field_49631.id(), field_49631,
            field_49641.id(), field_49641,
            field_49628.id(), field_49628,
            field_49632.id(), field_49632);

    private class_9334() {
    }
}
