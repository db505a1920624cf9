// Stand-in for Minecraft's TextureManager: dynamic textures registered under generated ids.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();
    private final Map<String, Integer> counters = new ConcurrentHashMap<>();

    public class_2960 method_4617(String prefix, class_1043 texture) {
        int number = counters.merge(prefix, 1, Integer::sum);
        class_2960 id = class_2960.method_60655("minecraft", "dynamic/" + prefix + "_" + number);
        textures.put(id, texture);
        return id;
    }

    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /** What the dynamic texture registered under the id last uploaded, or null. */
    public java.awt.image.BufferedImage uploadedImage(class_2960 id) {
        return textures.get(id) instanceof class_1043 dynamic ? dynamic.uploaded() : null;
    }
}
