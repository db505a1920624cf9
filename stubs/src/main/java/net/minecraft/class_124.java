// Stand-in for Minecraft's Formatting: the colours the mod and the host use.
package net.minecraft;

public enum class_124 {
    field_1080("gray", 0xAAAAAA),
    field_1061("red", 0xFF5555);

    private final String name;
    private final int rgb;

    class_124(String name, int rgb) {
        this.name = name;
        this.rgb = rgb;
    }

    public String colorName() {
        return name;
    }

    public int rgb() {
        return rgb;
    }

    public static class_124 byName(String name) {
        for (class_124 formatting : values()) {
            if (formatting.name.equals(name)) {
                return formatting;
            }
        }
        return null;
    }
}
