// Stand-in render command queue (not a host class): prints what renderers submit, in camera-relative world
// coordinates; custom geometry reports whether its texture exists on the class path.
package standin.console;

import java.util.Locale;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5481;
import org.joml.Vector3f;

public final class PrintingRenderQueue implements class_11659 {
    @Override
    public void method_73478(class_4587 matrices, float x, float y, class_5481 text, boolean dropShadow, class_327.class_6415 layerType, int light, int color, int backgroundColor, int outlineColor) {
        Vector3f at = matrices.peek().position().transformPosition(x, y, 0.0F, new Vector3f());
        Out.line("[draw] world text " + format(at) + " " + class_332.hex(color) + " \"" + text.asString() + "\"");
    }

    @Override
    public void method_73482(class_4587 matrices, class_243 nameLabelPos, int y, class_2561 label, boolean notSneaking, int light, double squaredDistanceToCamera, class_12075 cameraState) {
        Vector3f at = matrices.peek().position().transformPosition((float) nameLabelPos.field_1352, (float) nameLabelPos.field_1351 + y, (float) nameLabelPos.field_1350, new Vector3f());
        Out.line("[draw] label " + format(at) + " \"" + label.getString() + "\"");
    }

    /**
     * Runs the custom renderer at once rather than keeping the command for the frame's drawing,
     * and draws nothing; it only prints whether the layer's texture is a class path resource and
     * the quad count.
     */
    @Override
    public void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 customRenderer) {
        class_2960 texture = layer.texture();
        String resource = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        VertexCounter counter = new VertexCounter();
        customRenderer.render(matrices.peek(), counter);
        if (PrintingRenderQueue.class.getClassLoader().getResource(resource) == null) {
            Out.line("[draw] missing texture " + texture);
        } else {
            Out.line("[draw] texture " + texture + " quads=" + counter.vertices / 4);
        }
    }

    private static String format(Vector3f at) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", at.x, at.y, at.z);
    }

    /**
     * Keeps no vertex data. It only counts calls to the position method, which the caller divides
     * by four to get quads.
     */
    private static final class VertexCounter implements class_4588 {
        private int vertices;

        @Override
        public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public class_4588 method_39415(int argb) {
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            return this;
        }

        @Override
        public class_4588 method_22922(int overlay) {
            return this;
        }

        @Override
        public class_4588 method_60803(int light) {
            return this;
        }

        @Override
        public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
            return this;
        }
    }
}
