// Stand-in for Minecraft's PacketCodecs: the string, boolean and int codecs.
package net.minecraft;

public final class class_9135 {
    public static final class_9139<class_2540, String> field_48554 = class_9139.method_56438((value, buf) -> buf.method_10814(value), class_2540::method_19772);
    public static final class_9139<class_2540, Boolean> field_48547 = class_9139.method_56438((value, buf) -> buf.writeByte(value ? 1 : 0), buf -> buf.readByte() != 0);
    public static final class_9139<class_2540, Integer> field_48550 = class_9139.method_56438((value, buf) -> buf.method_10804(value), class_2540::method_10816);

    private class_9135() {
    }
}
