/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D, which MicroEmulator 2.0.4 lacks.
 * Only the members DartboardScene calls. It is a plain renderer for one textured quad that faces
 * the camera: bindTarget keeps the Graphics (its clip is the viewport), clear fills the viewport
 * with the Background colour, render projects the bounding box of the vertices through the
 * perspective camera (translations only) and draws the texture's image upright into it, sampling
 * the nearest texel and blending by the image's alpha, and releaseTarget lets the Graphics go.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D
{
    private static Graphics3D instance;

    private Graphics target;
    private int viewX, viewY, viewW, viewH;
    private Camera camera;
    private float camX, camY, camZ;

    public static Graphics3D getInstance()
    {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints)
    {
        this.target = (Graphics) target;
        viewX = this.target.getClipX();
        viewY = this.target.getClipY();
        viewW = this.target.getClipWidth();
        viewH = this.target.getClipHeight();
    }

    public void clear(Background background)
    {
        target.setColor(background.color & 0xFFFFFF);
        target.fillRect(viewX, viewY, viewW, viewH);
    }

    /** The transform is copied, as in M3G: later changes to it do not move the camera. */
    public void setCamera(Camera camera, Transform transform)
    {
        this.camera = camera;
        camX = transform.tx;
        camY = transform.ty;
        camZ = transform.tz;
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform)
    {
        VertexArray pos = vertices.positions;
        float[] bias = vertices.positionBias;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, z = 0.0F;
        float[] v = new float[3];
        for (int i = 0; i < pos.vertexCount; i++)
        {
            for (int c = 0; c < 3; c++)
                v[c] = pos.values[i * pos.componentCount + c] * vertices.positionScale + (bias == null ? 0.0F : bias[c]);
            minX = Math.min(minX, v[0] + transform.tx);
            maxX = Math.max(maxX, v[0] + transform.tx);
            minY = Math.min(minY, v[1] + transform.ty);
            maxY = Math.max(maxY, v[1] + transform.ty);
            z += (v[2] + transform.tz) / pos.vertexCount;
        }
        // Distance in front of the camera; a quad at or behind the near plane is clipped away.
        float depth = camZ - z;
        if (depth <= camera.near || depth >= camera.far || appearance.texture == null)
            return;
        float halfH = depth * (float) Math.tan(Math.toRadians(camera.fovy / 2.0F));
        float scaleY = viewH / (2.0F * halfH);
        float scaleX = viewW / (2.0F * halfH * camera.aspectRatio);
        float left = viewX + viewW / 2.0F + (minX - camX) * scaleX;
        float right = viewX + viewW / 2.0F + (maxX - camX) * scaleX;
        float top = viewY + viewH / 2.0F - (maxY - camY) * scaleY;
        float bottom = viewY + viewH / 2.0F - (minY - camY) * scaleY;

        int x0 = Math.max(viewX, (int) Math.ceil(left)), x1 = Math.min(viewX + viewW, (int) Math.ceil(right));
        int y0 = Math.max(viewY, (int) Math.ceil(top)), y1 = Math.min(viewY + viewH, (int) Math.ceil(bottom));
        if (x0 >= x1 || y0 >= y1)
            return;
        Image2D img = appearance.texture.image;
        int w = x1 - x0, h = y1 - y0;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            int ty = (int) ((y0 + y + 0.5F - top) * img.height / (bottom - top));
            ty = Math.min(img.height - 1, Math.max(0, ty));
            for (int x = 0; x < w; x++)
            {
                int tx = (int) ((x0 + x + 0.5F - left) * img.width / (right - left));
                tx = Math.min(img.width - 1, Math.max(0, tx));
                out[y * w + x] = img.pixels[ty * img.width + tx];
            }
        }
        target.drawRGB(out, 0, w, x0, y0, w, h, true);
    }

    public void releaseTarget()
    {
        target = null;
    }
}
