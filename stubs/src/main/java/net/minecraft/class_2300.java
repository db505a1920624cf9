// Stand-in for Minecraft's EntitySelector, for players: @a, @p, @s, @r or a name.
package net.minecraft;

import java.util.List;

public record class_2300(String selector) {
    public List<class_3222> method_9813(class_2168 source) {
        List<class_3222> online = source.method_9211().method_3760().method_14571();
        class_3222 self = source.method_44023();
        return switch (selector) {
            case "@a" -> List.copyOf(online);
            case "@s" -> self == null ? List.of() : List.of(self);
            // @p is the source player, else the first online player, whereas Minecraft picks the
            // nearest.
            case "@p" -> self != null ? List.of(self) : online.isEmpty() ? List.of() : List.of(online.getFirst());
            case "@r" -> online.isEmpty() ? List.of() : List.of(online.get((int) (Math.random() * online.size())));
            default -> online.stream().filter(player -> player.name().equals(selector)).toList();
        };
    }
}
