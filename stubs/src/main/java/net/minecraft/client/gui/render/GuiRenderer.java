/*
 * Stand-in for Minecraft's GuiRenderer: draws a frame's GuiRenderState. Instead of the GPU it paints
 * with Java2D onto a picture the size of the window: each element's quads, plain or vertical
 * gradients, or textured (the uploaded picture, sampled as its sampler says, tinted by the vertex
 * colour), and text in the font's Java2D face through its pose, each clipped to its scissor, stratum
 * by stratum in the order drawn.
 */
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class GuiRenderer {
    private final Window window;

    public GuiRenderer(Window window) {
        this.window = window;
    }

    /** The frame as a picture of the window's size. */
    public BufferedImage draw(GuiRenderState state) {
        BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        for (GuiRenderState.Drawn drawn : state.inDrawOrder()) {
            if (drawn.state() instanceof GuiTextRenderState text) drawText(g, text);
            else if (drawn.state() instanceof GuiElementRenderState element) drawElement(g, element);
        }
        g.dispose();
        return image;
    }

    private double scale() {
        return window.getGuiScale();
    }

    private void clip(Graphics2D g, @Nullable ScreenRectangle scissor) {
        g.setTransform(new AffineTransform());
        double s = scale();
        g.setClip(scissor == null ? null : new Rectangle2D.Double(scissor.left() * s, scissor.top() * s, scissor.width() * s, scissor.height() * s));
    }

    private void drawText(Graphics2D g, GuiTextRenderState text) {
        clip(g, text.scissorArea());
        Matrix3x2f m = text.pose();
        g.scale(scale(), scale());
        g.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        g.setFont(text.font().face());
        int color = text.color();
        if (text.dropShadow()) {
            g.setColor(new Color(color & 0xFF000000 | (color & 0xFCFCFC) >> 2, true));
            drawString(g, text.font(), text.text(), text.x() + 1, text.y() + 1 + Font.BASELINE);
        }
        g.setColor(new Color(color, true));
        drawString(g, text.font(), text.text(), text.x(), text.y() + Font.BASELINE);
    }

    /** Each character at the whole-unit advance the font gives it. */
    private static void drawString(Graphics2D g, Font font, String text, int x, int baseline) {
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            g.drawString(new String(Character.toChars(c)), x, baseline);
            x += font.advance(c);
            i += Character.charCount(c);
        }
    }

    /** A vertex as an element builds it: where it lands at GUI coordinates, its texture coordinates and colour. */
    private static final class Vertex {
        float x;
        float y;
        float u;
        float v;
        int color = -1;
    }

    private static final class Quads implements VertexConsumer {
        final List<Vertex> vertices = new ArrayList<>();

        @Override
        public VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y) {
            Vector2f at = pose.transformPosition(x, y, new Vector2f());
            Vertex vertex = new Vertex();
            vertex.x = at.x;
            vertex.y = at.y;
            vertices.add(vertex);
            return this;
        }

        /** A vertex through a 3D pose lands where its x and y do; the GUI has no depth. */
        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, Vector3fc position) {
            Vector3f at = pose.pose().transformPosition(position, new Vector3f());
            return addVertexWith2DPose(new Matrix3x2f(), at.x, at.y);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            Vertex last = vertices.getLast();
            last.u = u;
            last.v = v;
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            vertices.getLast().color = argb;
            return this;
        }
    }

    private void drawElement(Graphics2D g, GuiElementRenderState element) {
        Quads quads = new Quads();
        element.buildVertices(quads);
        clip(g, element.scissorArea());
        GpuTextureView texture = element.textureSetup().texture0();
        boolean linear = element.textureSetup().sampler0() != null && element.textureSetup().sampler0().filter() == FilterMode.LINEAR;
        // Each run of four vertices is drawn as the axis-aligned box around them, sampling the box
        // of their texture coordinates, unlike Minecraft, whose GPU draws the quad's true shape
        // and blends colour across its corners; here a quad without a texture gets at most a
        // top-to-bottom gradient from its first two vertices' colours, and a textured one is
        // tinted by its first vertex's colour alone.
        for (int i = 0; i + 3 < quads.vertices.size(); i += 4) {
            List<Vertex> quad = quads.vertices.subList(i, i + 4);
            float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
            float u0 = Float.MAX_VALUE, v0 = Float.MAX_VALUE, u1 = -Float.MAX_VALUE, v1 = -Float.MAX_VALUE;
            for (Vertex vertex : quad) {
                x0 = Math.min(x0, vertex.x);
                y0 = Math.min(y0, vertex.y);
                x1 = Math.max(x1, vertex.x);
                y1 = Math.max(y1, vertex.y);
                u0 = Math.min(u0, vertex.u);
                v0 = Math.min(v0, vertex.v);
                u1 = Math.max(u1, vertex.u);
                v1 = Math.max(v1, vertex.v);
            }
            double s = scale();
            int px0 = (int) Math.round(x0 * s), py0 = (int) Math.round(y0 * s), px1 = (int) Math.round(x1 * s), py1 = (int) Math.round(y1 * s);
            if (px1 <= px0 || py1 <= py0) continue;
            if (texture == null) {
                int top = quad.get(0).color, bottom = quad.get(1).color;
                g.setPaint(top == bottom ? new Color(top, true) : new GradientPaint(0, py0, new Color(top, true), 0, py1, new Color(bottom, true)));
                g.fillRect(px0, py0, px1 - px0, py1 - py0);
            } else {
                BufferedImage picture = texture.picture();
                if (picture != null) blit(g, picture, linear, quad.get(0).color, px0, py0, px1, py1, u0, v0, u1, v1);
            }
        }
    }

    private static void blit(Graphics2D g, BufferedImage picture, boolean linear, int color, int px0, int py0, int px1, int py1,
                             float u0, float v0, float u1, float v1) {
        int sx0 = Math.max(0, (int) Math.floor(u0 * picture.getWidth()));
        int sy0 = Math.max(0, (int) Math.floor(v0 * picture.getHeight()));
        int sx1 = Math.min(picture.getWidth(), (int) Math.ceil(u1 * picture.getWidth()));
        int sy1 = Math.min(picture.getHeight(), (int) Math.ceil(v1 * picture.getHeight()));
        if (sx1 <= sx0 || sy1 <= sy0) return;
        BufferedImage source = picture;
        AlphaComposite composite = AlphaComposite.SrcOver;
        if ((color & 0xFFFFFF) != 0xFFFFFF) {
            source = picture.getSubimage(sx0, sy0, sx1 - sx0, sy1 - sy0);
            float[] factors = {(color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, (color >>> 24) / 255f};
            source = new RescaleOp(factors, new float[4], null).filter(source, null);
            sx1 -= sx0;
            sy1 -= sy0;
            sx0 = sy0 = 0;
        } else if ((color >>> 24) != 0xFF) {
            composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (color >>> 24) / 255f);
        }
        g.setComposite(composite);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                linear ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(source, px0, py0, px1, py1, sx0, sy0, sx1, sy1, null);
        g.setComposite(AlphaComposite.SrcOver);
    }
}
