import com.selvinex.Drawing;

/**
 * This class demonstrates drawing an image, entirely via the
 * com.selvinex.Drawing class.
 */
public class HelloWorld {

  public static void main(String args[]) {
    System.err.println("Creating HelloWorld.jpg...");

    //make the image     
    Drawing drawing = new Drawing();
    drawing.setXBounds(0, 1.2);
    drawing.setYBounds(0, 0.4);

    drawing.setTextColor(0xFF0000); //red
    drawing.setTextFont(0);
    drawing.setTextHeight(0.1);
    drawing.setShapeAngle(0);
    drawing.setCharacters("Hello, World!");
    // 0.6, 0.2 is the midpoint of the 0 to 1.2 x bounds and 0 to 0.4 y bounds set above.
    drawing.create("text", "0.6, 0.2");  //at x,y

    //write the image to a file  
    String error = drawing.fileSaveAs(Drawing.JPEG, "HelloWorld.jpg");
    // An empty string means the save worked; any other text is the error message.
    if (error.length() > 0) 
      System.err.println(error);
    
    error = drawing.fileSaveAsImage();
    if (error.length() > 0) 
      System.err.println(error);
    
    drawing.getCurrentImage(); 

    //clean up
    drawing.reset();

    System.err.println("Done.");   
    System.exit(0);
  }

}
