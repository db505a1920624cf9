// Stand-in for Minecraft's GameMode, setting the abilities each mode gives.
package net.minecraft;

public enum class_1934 {
    field_9215("survival"),
    field_9220("creative"),
    field_9216("adventure"),
    field_9219("spectator");

    private final String id;

    class_1934(String id) {
        this.id = id;
    }

    public String method_8381() {
        return id;
    }

    public void method_8382(class_1656 abilities) {
        abilities.field_7476 = this == field_9215 || this == field_9220;
    }

    public static class_1934 method_8378(String id) {
        for (class_1934 mode : values()) {
            if (mode.id.equals(id)) {
                return mode;
            }
        }
        // An unknown id gives null here, whereas Minecraft's lookup falls back to survival.
        return null;
    }
}
