// Stand-in for Minecraft's World: client or server side, its key, game rules and the entities
// spawned in it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_2960.method_60655("minecraft", "dimension"), class_2960.method_60655("minecraft", "overworld"));

    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final class_1928 gameRules;
    private final List<class_1297> entities = new ArrayList<>();

    protected class_1937(boolean isClient, class_5321<class_1937> key, class_1928 gameRules) {
        this.field_9236 = isClient;
        this.key = key;
        this.gameRules = gameRules;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_1928 method_8450() {
        return gameRules;
    }

    public void spawn(class_1297 entity) {
        entities.add(entity);
    }

    public List<class_1297> entities() {
        return entities;
    }
}
