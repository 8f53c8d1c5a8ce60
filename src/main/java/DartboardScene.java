/*
 * Draws one textured square, the dartboard image, with M3G, and lets callers pan the camera and
 * move it toward the square. The constructor builds the geometry, texture and appearance once.
 * setOffset and zoomIn change only camera fields, and render reads those fields each frame to
 * place the camera before it draws the square into the given Graphics. The square lies in the
 * plane z = 10, and the camera sits at z = distance looking down the negative z axis, so distance
 * minus 10 is the gap between camera and board.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class DartboardScene {

   private Camera camera;
   private Transform worldTransform = new Transform();
   private Background background = new Background();
   private VertexBuffer vertexBuffer;
   private IndexBuffer indexBuffer;
   private Appearance appearance;
   private Image image;
   private Graphics3D renderer;

   /**
    * The constructor overwrites this initial 30 with 14.7, so the camera starts 4.7 units in front
    * of the square.
    */
   public float distance = 30.0F;

   private float offsetX = 0.0F;
   private float offsetY = 0.0F;

   public DartboardScene(int width, int height) {
      this.renderer = Graphics3D.getInstance();
      this.camera = new Camera();
      // The near plane of 1 means the square is clipped once the camera comes within 1 unit of it,
      // that is once distance drops below 11.
      this.camera.setPerspective(60.0F, (float) width / height, 1.0F, 1000.0F);

      // Quad corners (x, y, z) for a single triangle strip
      short[] positions = new short[12];
      // Corners in strip order are (10,10), (-10,10), (10,-10) and (-10,-10), all at z = 10, so
      // the four vertices form two triangles covering a 20 by 20 square.
      positions[0] = 10;
      positions[1] = 10;
      positions[2] = 10;
      positions[3] = -10;
      positions[4] = 10;
      positions[5] = 10;
      positions[6] = 10;
      positions[7] = -10;
      positions[8] = 10;
      positions[9] = -10;
      positions[10] = -10;
      positions[11] = 10;

      // Four vertices of three components each, stored as 2-byte shorts; setPositions uses scale 1
      // and no bias, so these values are world units.
      final VertexArray positionArray = new VertexArray(positions.length / 3, 3, 2);
      positionArray.set(0, positions.length / 3, positions);

      byte[] normals = new byte[12];
      // Every normal is (0,0,127), the largest byte value, pointing along +z toward the camera.
      normals[0] = 0;
      normals[1] = 0;
      normals[2] = 127;
      normals[3] = 0;
      normals[4] = 0;
      normals[5] = 127;
      normals[6] = 0;
      normals[7] = 0;
      normals[8] = 127;
      normals[9] = 0;
      normals[10] = 0;
      normals[11] = 127;

      final VertexArray normalArray = new VertexArray(normals.length / 3, 3, 1);
      normalArray.set(0, normals.length / 3, normals);

      short[] texCoords = new short[8];
      // Pairs with the corners in order as (1,0), (0,0), (1,1) and (0,1), so each image corner
      // lands on one square corner.
      texCoords[0] = 1;
      texCoords[1] = 0;
      texCoords[2] = 0;
      texCoords[3] = 0;
      texCoords[4] = 1;
      texCoords[5] = 1;
      texCoords[6] = 0;
      texCoords[7] = 1;

      final VertexArray texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
      texCoordArray.set(0, texCoords.length / 2, texCoords);

      final int[] stripLengths = new int[1];
      stripLengths[0] = 4;

      vertexBuffer = new VertexBuffer();
      VertexBuffer buffer = vertexBuffer;
      buffer.setPositions(positionArray, 1.0F, null);
      buffer.setNormals(normalArray);
      buffer.setTexCoords(0, texCoordArray, 1.0F, null);


      // One strip of four vertices starting at index 0 covers the whole vertex buffer.
      indexBuffer = new TriangleStripArray(0, stripLengths);

      try {
         image = Image.createImage("/PT4_bigdartboartd.png");
      } catch (Exception e) {
         Main.log("RUN Exception:" + e.getMessage() + "("+ e.toString() + ")");
      }

      Image2D image2D = new Image2D(100, image);
      Texture2D texture = new Texture2D(image2D);

      texture.setFiltering(208, 210);
      texture.setWrapping(240, 240);
      texture.setBlending(228);
      appearance = new Appearance();
      appearance.setTexture(0, texture);

      CompositingMode compositingMode;
      (compositingMode = new CompositingMode()).setBlending(64);
      appearance.setCompositingMode(compositingMode);
      background.setColor(0);
      distance = 14.7F;
   }

   public final void setOffset(int x, int y) {
      // Scales input by 10/6400: x = 640 gives offsetX = 1.0, and y is negated, so y = 640 gives
      // offsetY = -1.0.
      this.offsetX = 1.0F * (x * 10.0F / 6400.0F);
      this.offsetY = -1.0F * (y * 10.0F / 6400.0F);
   }

   public final void zoomIn() {
      // Each call moves the camera 0.01 closer, with no lower bound; from 14.7 it takes 370 calls
      // to reach 11, where near-plane clipping begins.
      this.distance = (float) (distance - 0.01);
   }

   public final void render(Graphics graphics) {
      // Binds with a depth buffer and no hints; every bindTarget must be matched by the
      // releaseTarget below.
      renderer.bindTarget(graphics, true, 0);
      renderer.clear(background);

      // The transform holds only a translation, so the camera keeps the default orientation
      // looking down -z; at distance 14.7 with a 60 degree view, about 2 × 4.7 × tan 30° ≈ 5.4
      // units of the 20-unit square are visible vertically.
      Transform cameraTransform = new Transform();
      cameraTransform.postTranslate(this.offsetX, this.offsetY, this.distance);
      renderer.setCamera(camera, cameraTransform);

      cameraTransform.setIdentity();

      // worldTransform is never modified, so the square is drawn at its raw vertex coordinates.
      renderer.render(vertexBuffer, indexBuffer, appearance, worldTransform);
      renderer.releaseTarget();
   }
}
