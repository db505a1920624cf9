// Stand-in for Minecraft's Formatting: the colour the mod uses.
package net.minecraft;

public enum class_124 {
    field_1080(0xAAAAAA);

    private final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }

    public int rgb() {
        return rgb;
    }
}
