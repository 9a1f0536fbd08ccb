import com.selvinex.Drawing;

/**
 * This is a minimal example of accessing a .draw file
 * via the com.selvinex.Drawing class.
 */
public class Minimal {

  public static void main(String[] args) {
    System.err.println("Creating wheat.jpg...");
    Drawing drawing = new Drawing();

    //read a .draw file and save it as a JPG
    String error = drawing.convertDrawing("wheat.draw", 
      Drawing.DRAW, "wheat.jpg", Drawing.JPEG, false);
    // The returned string is printed even when empty, so a blank line means no error was reported.
    System.err.println(error);

    System.exit(0);
  }

}
