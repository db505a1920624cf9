// Stand-in for Minecraft's BufferBuilder: collects textured quads. One bound to a draw context
// and a render layer draws each quad as soon as its fourth vertex has its texture coordinates;
// one begun from the Tessellator keeps them for BufferRenderer.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_287 implements class_4588 {
    private final List<float[]> vertices = new ArrayList<>();
    private final class_332 target;
    private final class_1921 layer;

    public class_287(class_332 target, class_1921 layer) {
        this.target = target;
        this.layer = layer;
    }

    @Override
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f position = matrix.transformPosition(new Vector3f(x, y, z));
        vertices.add(new float[] {position.x, position.y, 0.0f, 0.0f});
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        float[] vertex = vertices.getLast();
        vertex[2] = u;
        vertex[3] = v;
        if (target != null && vertices.size() % 4 == 0) {
            target.drawQuads(vertices.subList(vertices.size() - 4, vertices.size()), layer.image(), layer.glint());
        }
        return this;
    }

    public class_9801 method_60800() {
        return new class_9801(List.copyOf(vertices));
    }
}
