/*
 * Runs each calculator job against both applets. The Parameterized runner builds the test once per
 * name, open() launches the applet through CoCalcLauncher.open, and press() clicks keys by
 * dispatching MOUSE_PRESSED events at the centre of the cell where the applet's help table lists
 * the label. Results are read back by reflection on private fields such as reg, numString, mode
 * and store. What the screen shows is checked by counting red or blue pixels in a Robot screen
 * capture, taken only after settle() has let painting catch up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * The calculator jobs, for CoCalc and for CoCalc2, each applet opened as the launcher opens it and
 * its keys pressed the way the applet receives them. Needs a display (Xvfb).
 */
@RunWith(Parameterized.class)
public class CoCalcTest {

  /**
   * Each name yields one full run of every test, and the {0} pattern puts CoCalc or CoCalc2 in the
   * reported test names.
   */
  @Parameters(name = "{0}")
  public static Object[] applets() {
    return new Object[] {"CoCalc", "CoCalc2"};
  }

  @Parameter public String name;

  Applet calc;
  int bx, by;

  @Before
  public void open() throws Exception {
    // Only the name CoCalc2 opens CoCalc2; the launcher builds the frame, runs init() and start()
    // on this thread and returns the applet itself.
    calc = CoCalcLauncher.open(name.equals("CoCalc2"));
    // The button size decides both where press() clicks and which strip pixels() captures, so it
    // is read from the opened applet; the casts assume both fields hold ints.
    bx = (Integer) field("buttonSizeX");
    by = (Integer) field("buttonSizeY");
    // Waits for the first paint so that early captures don't see an unpainted window.
    settle();
  }

  /**
   * The frame is the applet's parent and is disposed directly; a close through the window would
   * reach the launcher's System.exit and end the whole run.
   */
  @After
  public void close() {
    ((Frame) calc.getParent()).dispose();
  }

  Object field(String f) throws Exception {
    // getDeclaredField finds only fields declared by the applet's own class, and setAccessible
    // lets private ones be read.
    Field field = calc.getClass().getDeclaredField(f);
    field.setAccessible(true);
    return field.get(calc);
  }

  /**
   * The tests treat reg as the stack: index 0 is x, 1 is y, 2 is z and 3 is t, as assertStack
   * compares it.
   */
  double[] reg() throws Exception {
    return (double[]) field("reg");
  }

  /** Clicks each key by its label; a text that is no label is typed character by character. */
  void press(String... keys) throws Exception {
    // help is indexed [column][row] over the 10 by 10 key grid, and an entry names its key's label
    // between "b:" or "r:" and the next colon.
    String[][] help = (String[][]) field("help");
    for (String key : keys) {
      // -1 marks a label not found; when several cells match, the loop keeps the last one.
      int col = -1, row = -1;
      for (int c = 0; c < 10; c++)
        for (int r = 0; r < 10; r++)
          if (help[c][r].startsWith("b:" + key + ":") || help[c][r].startsWith("r:" + key + ":")) {
            col = c;
            row = r;
          }
      if (col < 0) {
        // Only a multi-character text may fall back to typing, so an unknown one-character label
        // fails here instead of calling press with itself forever; for example "12.5" becomes
        // presses of 1, 2, . and 5.
        assertTrue("no key " + key, key.length() > 1);
        for (char ch : key.toCharArray()) press(String.valueOf(ch));
        continue;
      }
      // Clicks the cell's centre: with bx and by both 40, column 3, row 2 is the point (140, 100).
      MouseEvent e = new MouseEvent(calc, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
          col * bx + bx / 2, row * by + by / 2, 1, false, MouseEvent.BUTTON1);
      // invokeAndWait makes the applet handle the press on the event thread before the next key is
      // pressed or any field is read.
      EventQueue.invokeAndWait(() -> calc.dispatchEvent(e));
    }
  }

  void assertX(double expected) throws Exception {
    // Compares x within 1e-9, so results of sin, log and the like pass despite rounding.
    assertEquals(expected, reg()[0], 1e-9);
  }

  void assertError() throws Exception {
    // A failed operation is recognised only by a huge x, 1e300 or more, not by any message.
    assertTrue("x should be the error value", reg()[0] >= 1e300);
  }

  void settle() throws Exception {
    // Flushes drawing to the display and waits for the event queue to empty; the extra 200 ms
    // covers painting that finishes after the queue is idle.
    Toolkit.getDefaultToolkit().sync();
    new Robot().waitForIdle();
    Thread.sleep(200);
  }

  /** Counts the pixels of a colour in the applet's rows row1 to row2 as the screen shows them. */
  int pixels(int row1, int row2, int rgb) throws Exception {
    settle();
    Point p = calc.getLocationOnScreen();
    // The strip stays one pixel inside its edges on each side: for the message line, row 10, with
    // bx and by 40 it starts 401 pixels below the applet's top and is 398 wide and 38 high.
    BufferedImage image = new Robot().createScreenCapture(
        new Rectangle(p.x + 1, p.y + row1 * by + 1, 10 * bx - 2, (row2 - row1 + 1) * by - 2));
    int n = 0;
    // The alpha byte is masked off, and the RGB value must match exactly, so anti-aliased edges in
    // other shades are not counted.
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if ((image.getRGB(x, y) & 0xffffff) == rgb) n++;
    return n;
  }

  static final int RED = 0xff0000, BLUE = 0x0000ff;

  @Test
  public void showsKeysRegistersAndMessageLine() throws Exception {
    // The launcher sizes the applet as 10 by 11 cells plus one pixel, so 401 wide means 40-pixel
    // buttons for CoCalc and 601 means 60 for CoCalc2.
    assertEquals(10 * bx + 1, calc.getWidth());
    assertEquals(11 * by + 1, calc.getHeight());
    assertEquals(name.equals("CoCalc") ? 401 : 601, calc.getWidth());
    assertTrue("red CoCalc and Help keys", pixels(0, 0, RED) > 0);
    assertTrue("blue registers", pixels(1, 4, BLUE) > 0);
    // Row 10 is the message line below the ten key rows, and it starts with no red.
    assertEquals("empty message line", 0, pixels(10, 10, RED));
  }

  @Test
  public void entersANumberAndRefusesWhatTheModeRefuses() throws Exception {
    // The first chs negates the mantissa; the one after eex and 3 negates the exponent, giving
    // -12.5e-3, that is -0.0125.
    press("12.5", "chs", "eex", "3", "chs");
    assertEquals("-12.5e-3", field("numString"));
    assertX(-0.0125);
    // Backspace drops the exponent's 3, and x is read from what remains, "-12.5e-", as -12.5.
    press("<-");
    assertEquals("-12.5e-", field("numString"));
    assertX(-12.5);
    // A is a hex digit, refused in the decimal mode: numString and x stay as they were and a red
    // message appears.
    press("A");
    assertEquals("-12.5e-", field("numString"));
    assertX(-12.5);
    assertTrue("Sorry message", pixels(10, 10, RED) > 0);
    // With nothing typed, a refused key and a backspace leave x and the stack alone.
    press("clx", "1", "Enter", "2", "Enter", "3", "Enter", "4", "x<->y", "A", "<-");
    assertStack(3, 4, 2, 1);
    press("Enter", "A");
    assertStack(3, 3, 4, 2);
  }

  @Test
  public void stackLiftsUnlessEnterOrClxCameJustBefore() throws Exception {
    press("1", "Enter", "2", "Enter", "3", "Enter", "4");
    assertStack(4, 3, 2, 1);
    press("x<->y");
    assertStack(3, 4, 2, 1);
    // roll Dn moves x to t and the rest down one, so 3, 4, 2, 1 becomes 4, 2, 1, 3.
    press("roll Dn");
    assertStack(4, 2, 1, 3);
    // After clx the next digit replaces x instead of lifting the stack, so y, z and t stay 2, 1,
    // 3.
    press("clx", "5");
    assertStack(5, 2, 1, 3);
    // + adds x to y and drops the stack with t copied down: 5 + 2 = 7, then z 1 and t 3 and 3.
    press("+");
    assertStack(7, 1, 3, 3);
    // last x brings back the x that + used, 5, and lifts 7 into y.
    press("last x");
    assertStack(5, 7, 1, 3);
    // A digit after an operation lifts the stack, and the old t, 3, is lost.
    press("6");
    assertStack(6, 5, 7, 1);
  }

  void assertStack(double x, double y, double z, double t) throws Exception {
    assertArrayEquals(new double[] {x, y, z, t}, reg(), 1e-9);
  }

  @Test
  public void arithmeticAndItsErrors() throws Exception {
    // Two-number operations work on y and x in that order: 7 / 2 is 3.5, 8 - 2 is 6, and later y^x
    // gives 2^10 = 1024.
    press("7", "Enter", "2", "/");
    assertX(3.5);
    press("8", "Enter", "2", "-");
    assertX(6);
    press("3", "Enter", "4", "x");
    assertX(12);
    press("4", "1/x");
    assertX(0.25);
    press("2", "Enter", "10", "y^x");
    assertX(1024);
    press("3", "x^2");
    assertX(9);
    press("16", "x^0.5");
    assertX(4);
    // % gives x percent of y, 15% of 200 = 30, and leaves 200 in y.
    press("200", "Enter", "15", "%");
    assertX(30);
    assertEquals(200, reg()[1], 0);
    press("5", "n!");
    assertX(120);
    press("1", "Enter", "0", "/");
    assertError();
    press("0", "1/x");
    assertError();
    // 200! is about 7.9e374, past the largest double, so it also yields the error value.
    press("200", "n!");
    assertError();
  }

  @Test
  public void logs() throws Exception {
    press("100", "log");
    assertX(2);
    press("3", "10^x");
    assertX(1000);
    // e^x followed by ln returns 2, so each undoes the other.
    press("2", "e^x", "ln");
    assertX(2);
    press("0", "ln");
    assertError();
  }

  @Test
  public void trigonometryInDegreesAndRadians() throws Exception {
    press("30", "sin");
    assertX(0.5);
    press("60", "cos");
    assertX(0.5);
    press("45", "tan");
    assertX(1);
    press(".5", "asin");
    assertX(30);
    press(".5", "acos");
    assertX(60);
    press("1", "atan");
    assertX(45);
    // tan 90 in degrees must give the error value, though Math.tan of the double nearest pi/2 is a
    // finite number near 1.6e16.
    press("90", "tan");
    assertError();
    // ->Rec takes the angle from y and the radius from x: 90 degrees and 2 give x = 2 cos 90 = 0
    // and y = 2 sin 90 = 2.
    press("90", "Enter", "2", "->Rec");
    assertX(0);
    assertEquals(2, reg()[1], 1e-9);
    // ->Pol of y 3 and x 4 gives the radius 5 in x and the angle atan2(3, 4), about 36.87 degrees,
    // in y.
    press("3", "Enter", "4", "->Pol");
    assertX(5);
    assertEquals(Math.toDegrees(Math.atan2(3, 4)), reg()[1], 1e-9);
    press("pi", "->Deg");
    assertX(180);
    press("->Rad");
    assertX(Math.PI);
    press("Rad");
    assertFalse((Boolean) field("degreeMode"));
    // In radians, pi, 2 and / build pi/2, whose sine is 1; atan 1 is then pi/4, not 45.
    press("pi", "2", "/", "sin");
    assertX(1);
    press("1", "atan");
    assertX(Math.PI / 4);
    press("Deg");
    assertTrue((Boolean) field("degreeMode"));
  }

  @Test
  public void fracAndInt() throws Exception {
    // frac and int keep the sign: -2.75 splits into -2 and -0.75, so int truncates toward zero
    // instead of flooring.
    press("2.75", "chs", "frac");
    assertX(-0.75);
    press("2.75", "chs", "int");
    assertX(-2);
  }

  /**
   * Calls a formatter by reflection with the value, the places and a third argument fixed at 0; a
   * null target in invoke works only for static methods.
   */
  String format(String method, double d, int places) throws Exception {
    Method m = calc.getClass().getMethod(method, double.class, int.class, int.class);
    return (String) m.invoke(null, d, places, 0);
  }

  @Test
  public void displayModesAndHexAndBinEntry() throws Exception {
    // Sci, Eng and Fix take the next key as the digit count, with F counting as 15; the modes
    // expected are 0 Fix, 1 Sci, 3 Eng, 4 Hex and 5 Bin.
    press("Sci", "3");
    assertEquals(1, field("displayMode"));
    assertEquals(3, field("displayDigits"));
    press("Eng", "F");
    assertEquals(3, field("displayMode"));
    assertEquals(15, field("displayDigits"));
    press("Fix", "2");
    assertEquals(0, field("displayMode"));
    assertEquals(2, field("displayDigits"));
    assertEquals("3.14", format("fix", Math.PI, 2));
    assertEquals("0.05", format("fix", 0.05, 2));
    // Fix is expected to switch to exponent form when two places would show 0.004 as 0.00.
    assertEquals("4.00e-003", format("fix", 0.004, 2));
    assertEquals("50.00e-003", format("eng", 0.05, 2));
    // Rounding may carry into a new power: 999.96 to one place is 1000.0, so the exponent becomes
    // 3 and the mantissa 1.0, as 9.9996 becomes 1.000e+001 below.
    assertEquals("1.0e+003", format("eng", 999.96, 1));
    Method sci = calc.getClass().getMethod("sci", double.class, int.class, int.class, boolean.class);
    assertEquals("-1.23e+003", sci.invoke(null, -1234.5, 2, 0, false));
    assertEquals("1.000e+001", sci.invoke(null, 9.9996, 3, 0, false));
    press("Hex");
    assertEquals(4, field("displayMode"));
    // In Hex, F and F enter 255; in Bin, 1, 0 and 1 enter 5, and the digit 2 is refused without
    // changing numString.
    press("FF");
    assertX(255);
    press("Bin", "101");
    assertEquals(5, field("displayMode"));
    assertX(5);
    press("2");
    assertEquals("101", field("numString"));
  }

  @Test
  public void integerOperations() throws Exception {
    // div truncates, so 7 div 2 is 3, and -7 mod 2 is -1, taking the dividend's sign as Java's %
    // does.
    press("7", "Enter", "2", "div");
    assertX(3);
    press("7", "chs", "Enter", "2", "mod");
    assertX(-1);
    press("1", "Enter", "4", "<<");
    assertX(16);
    press("16", "Enter", "2", ">>");
    assertX(4);
    press("12", "Enter", "10", "and");
    assertX(8);
    press("12", "Enter", "10", "or");
    assertX(14);
    press("12", "Enter", "10", "xor");
    assertX(6);
    // not is the bitwise complement, so 5 becomes -6 in two's complement.
    press("5", "not");
    assertX(-6);
    press("7", "Enter", "0", "div");
    assertError();
  }

  @Test
  public void storeRecallAndClrReg() throws Exception {
    // store and recall take a register key, and the hex key C names register 12 of the 16 in
    // store.
    press("42", "store", "C", "clx", "recall", "C");
    assertX(42);
    assertEquals(42, ((double[]) field("store"))[12], 0);
    // + is no register key, so the store is refused, mode returns to 0 and a red message shows.
    press("store", "+");
    assertEquals(0, field("mode"));
    assertTrue("Sorry message", pixels(10, 10, RED) > 0);
    press("clrReg");
    assertArrayEquals(new double[16], (double[]) field("store"), 0);
  }

  @Test
  public void statistics() throws Exception {
    press("clrReg");
    // Each Sig+ adds the point with x from x and y from y, here (1, 2), (2, 4) and (3, 6), and
    // leaves the count, 3, in x; the point (9, 7) added and then taken out by Sig- leaves the
    // count at 3.
    press("2", "Enter", "1", "Sig+", "4", "Enter", "2", "Sig+", "6", "Enter", "3", "Sig+");
    assertX(3);
    press("7", "Enter", "9", "Sig+", "7", "Enter", "9", "Sig-");
    assertX(3);
    // mean puts the mean of the x values, 2, in x and that of the y values, 4, in y; S.D. then
    // gives the sample deviations 1 and 2.
    press("mean");
    assertX(2);
    assertEquals(4, reg()[1], 1e-9);
    press("S.D.");
    assertX(1);
    assertEquals(2, reg()[1], 1e-9);
    // The points lie on y = 2x, so L.R. gives intercept 0 in x and slope 2 in y; y^,r at x = 5
    // estimates 10 with r = 1 in y, and x^,r at y = 10 estimates 5.
    press("L.R.");
    assertX(0);
    assertEquals(2, reg()[1], 1e-9);
    press("5", "y^,r");
    assertX(10);
    assertEquals(1, reg()[1], 1e-9);
    press("10", "x^,r");
    assertX(5);
  }

  @Test
  public void helpShowsTheNextKeysTextWithoutDoingIt() throws Exception {
    // Help sets mode 3, in which the next key shows its text and is not done: ln leaves 9 in x and
    // mode goes back to 0.
    press("9", "Help");
    assertEquals(3, field("mode"));
    press("ln");
    assertEquals(0, field("mode"));
    assertX(9);
    assertTrue("help text", pixels(10, 10, RED) > 0);
    press("CoCalc");
    assertX(9);
    assertTrue("version line", pixels(10, 10, RED) > 0);
  }

  @Test
  public void keyboardKeysOnceTheAppletHasTheFocus() throws Exception {
    Robot robot = new Robot();
    robot.setAutoDelay(40);
    Point p = calc.getLocationOnScreen();
    // A real mouse click is used here, not a dispatched event, to give the applet the keyboard
    // focus.
    robot.mouseMove(p.x + 2 * bx + bx / 2, p.y + 2 * by + by / 2); // a cell without a key
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    settle();
    // The keys compute 6 x 7 / 2 - 3: 42, then 21, then 1 is typed, erased by backspace and
    // replaced by 3, so 21 - 3 = 18.
    int[] keys = {KeyEvent.VK_6, KeyEvent.VK_ENTER, KeyEvent.VK_7, KeyEvent.VK_X, KeyEvent.VK_2,
        KeyEvent.VK_SLASH, KeyEvent.VK_1, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_3, KeyEvent.VK_MINUS};
    for (int key : keys) {
      robot.keyPress(key);
      robot.keyRelease(key);
    }
    // Robot key events reach the applet asynchronously, so x is polled up to 50 times 100 ms
    // before the final check.
    for (int i = 0; i < 50 && reg()[0] != 18; i++) Thread.sleep(100);
    assertX(18);
  }
}
