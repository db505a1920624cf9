// Stand-in for Minecraft's Item, with its Settings and its use hook.
package net.minecraft;

public class class_1792 {
    private final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /** Use in the air: passes by default. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** "paper" reads Paper and "investigation_journal" Investigation Journal. */
    public class_2561 getName() {
        // Literal text built from the id, whereas Minecraft gives translatable text keyed by the
        // item.
        class_2960 id = class_7923.field_41178.method_10221(this);
        StringBuilder name = new StringBuilder();
        for (String word : (id == null ? "item" : id.method_12832()).split("_")) {
            if (!name.isEmpty()) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(name.toString());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    public static class class_1793 {
        private int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
