// Stand-in for Minecraft's ItemGroup: a creative tab's entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1761 {
    private final List<class_1799> entries = new ArrayList<>();

    public List<class_1799> entries() {
        return entries;
    }
}
