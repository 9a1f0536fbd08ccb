/*
 * Runs Lorenz and Regress end to end and compares their output with values worked out here. It
 * then drives one CoData table through calls that must fail, each leaving its message in
 * getRunError() and the table unchanged, and checks that inserted rows and columns land where
 * asked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvinex.CoData;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Lorenz and Regress through their run(), and the table rules they rest on.
 */
public class CoDataTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void lorenzWritesItsEulerStepsToLorenzDt() throws Exception {
    new Lorenz().run(); // writes lorenz.dt in the working directory, target/
    List<String> lines = Files.readAllLines(Path.of("lorenz.dt"));
    // 2001 lines are the header and 2000 rows, one for each iterate from 1 to 2000; iterates -1000
    // to 0 are expected to write no row.
    assertEquals(2001, lines.size());
    assertEquals("X, Y, Z", lines.get(0));
    double x = 2, y = 2, z = 2;
    for (int iterate = -1000; iterate <= 2000; iterate++) {
      for (int step = 0; step < 50; step++) {
        // Euler steps of the Lorenz system with sigma 10, rho 28 and beta 8/3, 50 steps of 0.0001
        // between rows.
        double dx = 10 * (y - x), dy = -x * z + 28 * x - y, dz = x * y - 8.0 / 3.0 * z;
        x += dx * 0.0001;
        y += dy * 0.0001;
        z += dz * 0.0001;
      }
      // Only the first and last rows are compared, as floats joined by ", ", the way runDataSaveAs
      // writes an 'f' column.
      if (iterate == 1 || iterate == 2000)
        assertEquals((float) x + ", " + (float) y + ", " + (float) z, lines.get(iterate));
    }
  }

  @Test
  public void regressPrintsTheFittedEquation() {
    // System.out is swapped to catch the println and restored in finally, so a failing run doesn't
    // leave later tests printing into the buffer.
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      new Regress().run();
    } finally {
      System.setOut(saved);
    }
    assertEquals("Y = 1.2498 - 0.21319 X + 0.017263 X^2" + System.lineSeparator(), out.toString());
  }

  @Test
  public void aCallThatFailsLeavesItsMessageAndChangesNothing() throws Exception {
    CoData data = new CoData();
    data.runDataInsertColumns(1, "fd", "A, B");
    data.runDataInsertRows(1, 2);
    data.setDataRow(1, "1, 2");
    data.setDataRow(2, "3, 4");
    assertEquals("", data.getRunError());

    // A 2-row table takes new rows only before rows 1 to 3, and a 2-column one takes new columns
    // only before columns 1 to 3.
    data.runDataInsertRows(4, 1);
    assertEquals("Can't insert 1 rows before row 4 of 2.", data.getRunError());
    data.runDataInsertColumns(4, "d", "C");
    assertEquals("Column 4 is out of range 1 - 3.", data.getRunError());
    data.runDataInsertColumns(3, "i", "C");
    assertEquals("Unknown type letter 'i'.", data.getRunError());
    // A bad value fails the whole row before any column is set, so row 2 keeps 3 and 4, as the
    // saved file shows later.
    data.setDataRow(2, "5, x");
    assertEquals("Can't read the values \"5, x\".", data.getRunError());
    data.setDataDouble(3, 1, 9);
    assertEquals("Column 3 is out of range 1 - 2.", data.getRunError());
    String dir = folder.getRoot().getPath();
    // The range is checked before the file is opened, so no file is made.
    data.runDataSaveAs(5, dir, "a.dt", 1, 2, 1, 3, "\n");
    assertEquals("Row 3 is out of range 1 - 2.", data.getRunError());
    assertFalse(new File(dir, "a.dt").exists());
    data.runDataSaveAs(5, dir + "/none", "a.dt", 1, 2, 1, 2, "\n");
    assertTrue(data.getRunError(), data.getRunError().startsWith("Can't write"));
    // Column A holds only 1 and 3, two different X values, short of the 3 that degree 2 needs.
    data.runDataRegressionXY(0, 1, 2, 2, "", true, false, 0);
    assertEquals("A polynomial of degree 2 needs 3 different X values; there are 2.", data.getRunError());
    data.runDataRegressionXY(0, 1, 2, 1, "", true, true, 0);
    assertTrue(data.getRunError().startsWith("Only model 0"));
    // No fit has worked yet, so the result was never set.
    assertNull(data.dataRegressionXY);

    // Inserted rows and columns go where they are asked for, each column at its own precision.
    data.runDataInsertRows(2, 1);
    // C goes between A and B; A is 'f', so 1/3 is kept as the float 0.33333334, while C is 'd' and
    // keeps 0.3333333333333333, and B's cell in the new row stays NaN.
    data.runDataInsertColumns(2, "d", "C");
    data.setDataDouble(1, 2, 1.0 / 3);
    data.setDataDouble(2, 2, 1.0 / 3);
    // Starting at row 1, the file begins with the line of names before rows 1 to 3.
    data.runDataSaveAs(5, dir, "a.dt", 1, 3, 1, 3, "\n");
    assertEquals("", data.getRunError());
    assertEquals("A, C, B\n1.0, NaN, 2.0\n0.33333334, 0.3333333333333333, NaN\n3.0, NaN, 4.0\n",
        Files.readString(Path.of(dir, "a.dt")));
  }
}
