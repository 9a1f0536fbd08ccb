/*
 * Runs HelloWorld and Minimal as separate Java processes through run, then checks what they print
 * and the JPEG they leave in a temporary folder. The other tests call Drawing directly. They check
 * that a .draw file read by convertDrawing gives the same pixels as the same setter and create
 * calls, and that failing calls return an error string where success returns "". Each test gets a
 * fresh TemporaryFolder, so no files carry over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvinex.Drawing;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HelloWorld and Minimal as their users run them, each in a JVM of its own (they call
 * System.exit), and the .draw file that Minimal rests on.
 */
public class DrawingTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  static final String NL = System.lineSeparator();

  /** Runs the program in dir and returns what it printed. */
  String run(String program, File dir) throws Exception {
    // The class path is the location HelloWorld was loaded from, so the child process runs the
    // same compiled classes as the test.
    String classes = new File(HelloWorld.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes, program)
        .directory(dir).redirectErrorStream(true).start();
    // All output is read before waitFor so the child cannot stall on a full pipe; a nonzero exit
    // code fails the test.
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor());
    return out;
  }

  @Test
  public void helloWorldWritesRedTextCentredOnAWhitePage() throws Exception {
    assertEquals("Creating HelloWorld.jpg..." + NL + "Done." + NL, run("HelloWorld", folder.getRoot()));
    BufferedImage image = ImageIO.read(new File(folder.getRoot(), "HelloWorld.jpg"));
    assertEquals(3.0, image.getWidth() / (double) image.getHeight(), 0.01);
    int left = image.getWidth(), right = 0, top = image.getHeight(), bottom = 0;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++) {
        // A pixel counts as red when red is above 200 and green and blue are below 80, which
        // allows for JPEG blur; the red pixels' bounding box locates the text.
        int rgb = image.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        if (r > 200 && g < 80 && b < 80) {
          left = Math.min(left, x); right = Math.max(right, x);
          top = Math.min(top, y); bottom = Math.max(bottom, y);
        }
      }
    int corner = image.getRGB(0, 0);
    assertTrue("white page", (corner >> 16 & 255) > 240 && (corner >> 8 & 255) > 240 && (corner & 255) > 240);
    // The text centre may be off the middle by 3% of the width, e.g. 18 pixels on a 600-pixel
    // image, and by 10% of the height vertically.
    assertEquals(image.getWidth() / 2.0, (left + right) / 2.0, image.getWidth() * 0.03);
    assertEquals(image.getHeight() / 2.0, (top + bottom) / 2.0, image.getHeight() * 0.1);
    assertTrue("legible text height", bottom - top > image.getHeight() / 6);
  }

  @Test
  public void minimalConvertsWheatDrawAndReportsAMissingFile() throws Exception {
    File dir = folder.newFolder();
    // Needs the system property basedir to name the directory holding wheat.draw.
    Files.copy(new File(System.getProperty("basedir"), "wheat.draw").toPath(), new File(dir, "wheat.draw").toPath());
    assertEquals("Creating wheat.jpg..." + NL + NL, run("Minimal", dir));
    BufferedImage image = ImageIO.read(new File(dir, "wheat.jpg"));
    assertTrue(image.getWidth() > 0);

    File empty = folder.newFolder();
    String out = run("Minimal", empty);
    // With no input file, Minimal still exits with 0, since run asserts that, but it reports the
    // file and writes no image.
    assertTrue(out, out.contains("Can't read wheat.draw"));
    assertFalse(new File(empty, "wheat.jpg").exists());
  }

  @Test
  public void aDrawFileDrawsLikeTheSameCallsAndNamesABadLine() throws Exception {
    Drawing byCalls = new Drawing();
    byCalls.setXBounds(0, 1);
    byCalls.setYBounds(0, 0.5);
    byCalls.setTextColor(0x0000FF);
    byCalls.setShapeAngle(30);
    byCalls.setCharacters("Wheat, 12 %");
    assertEquals("", byCalls.create("text", "0.5, 0.25"));
    assertEquals("", byCalls.fileSaveAsImage());

    File file = folder.newFile("a.draw");
    Files.writeString(file.toPath(), "setXBounds 0, 1\nsetYBounds 0, 0.5\n\nsetTextColor 0x0000FF\n"
        + "setShapeAngle 30\nsetCharacters Wheat, 12 %\ncreate text 0.5, 0.25\n");
    Drawing byFile = new Drawing();
    String jpeg = new File(folder.getRoot(), "a.jpg").getPath();
    // The type 10 is the one fileSaveAs also accepts for a .jpg path below.
    assertEquals("", byFile.convertDrawing(file.getPath(), 0, jpeg, 10, true));
    assertEquals("", byFile.fileSaveAsImage());
    // The file adds a blank line and text with a comma, and it must still match the calls pixel
    // for pixel.
    BufferedImage a = byCalls.getCurrentImage(), b = byFile.getCurrentImage();
    assertEquals(a.getWidth(), b.getWidth());
    for (int x = 0; x < a.getWidth(); x++)
      for (int y = 0; y < a.getHeight(); y++) assertEquals(a.getRGB(x, y), b.getRGB(x, y));

    // Without keep, the drawing read stays out of this one.
    Files.writeString(file.toPath(), "setXBounds 0, 1\nsetTextHeight high\n");
    // The error names the file and the 1-based number of the failing line.
    assertEquals(file.getPath() + ", line 2: Drawing can't read the numbers \"high\".",
        byCalls.convertDrawing(file.getPath(), 0, jpeg, 10, false));
    Files.writeString(file.toPath(), "setXBounds 0, 3\n");
    assertEquals("", byCalls.convertDrawing(file.getPath(), 0, jpeg, 10, false));
    assertEquals("", byCalls.fileSaveAsImage());
    assertEquals(a.getWidth(), byCalls.getCurrentImage().getWidth());
  }

  @Test
  public void callsThatCannotWorkReturnTheirError() {
    Drawing drawing = new Drawing();
    assertEquals("Drawing can't create a \"circle\".", drawing.create("circle", "0, 0"));
    assertEquals("Drawing can't read the point \"0.5\".", drawing.create("text", "0.5"));
    // Equal x bounds leave a zero-width drawing, which the save refuses.
    drawing.setXBounds(1, 1);
    assertEquals("The drawing's bounds are empty.", drawing.fileSaveAsImage());
    drawing.reset();
    assertEquals("Drawing can't save file type 3.", drawing.fileSaveAs(3, "a.gif"));
    // The parent folder "no" does not exist, so writing fails.
    assertTrue(drawing.fileSaveAs(10, new File(folder.getRoot(), "no/a.jpg").getPath()).startsWith("Can't write"));
  }
}
