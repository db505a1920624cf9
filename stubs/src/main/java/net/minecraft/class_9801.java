// Stand-in for Minecraft's BuiltBuffer: finished quads, four vertices of x, y, u, v each.
package net.minecraft;

import java.util.List;

public record class_9801(List<float[]> vertices) {
}
