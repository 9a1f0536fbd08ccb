package com.selvinex;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * A drawing in user coordinates, y growing upward, made of objects and saved as a picture. The
 * settings (text colour, font, height, angle and characters) are taken by the next object created.
 * Calls that can fail return "" when they worked, else the error message.
 */
public class Drawing
{
	/**
	 * The .draw file: plain text, one call a line, the method's name then its arguments, e.g.
	 * "setTextHeight 0.1", "setCharacters Hello" or "create text 0.6, 0.2".
	 */
	public static final int DRAW=0;
	public static final int JPEG=10;
	/**
	 * Pixels per user unit, so 0 to 1.2 by 0 to 0.4 makes a 600 by 200 picture.
	 */
	public static final int RESOLUTION=500;

	/**
	 * Default bounds are 0 to 1 each way.
	 */
	double xMin, xMax, yMin, yMax;
	int textColor, textFont;
	double textHeight, shapeAngle;
	String characters;
	Vector<Text> objects=new Vector<Text>();
	BufferedImage currentImage;

	/**
	 * A text object: its characters centred on x, y with the settings of its time.
	 */
	static class Text {
		double x, y, height, angle;
		int color;
		String characters;
	}

	public Drawing(){
		reset();
	}

	/**
	 * Empties the drawing, restores the settings and drops the current image.
	 */
	public void reset(){
		xMin=0; xMax=1; yMin=0; yMax=1;
		// 0x000000 is black; font 0 is the one face.
		textColor=0x000000; textFont=0; textHeight=0.1; shapeAngle=0;
		characters="";
		objects.removeAllElements();
		currentImage=null;
	}

	public void setXBounds(double min, double max){ xMin=min; xMax=max; }
	public void setYBounds(double min, double max){ yMin=min; yMax=max; }
	public void setTextColor(int rgb){ textColor=rgb; }
	/**
	 * 0 is the one face: a plain sans-serif.
	 */
	public void setTextFont(int font){ textFont=font; }
	public void setTextHeight(double height){ textHeight=height; }
	/**
	 * Degrees, counterclockwise.
	 */
	public void setShapeAngle(double degrees){ shapeAngle=degrees; }
	public void setCharacters(String s){ characters=s; }

	/**
	 * Adds an object of that type ("text" is the one there is) at "x, y" with the current settings.
	 */
	public String create(String type, String xy){
		// The font is only checked here, so a bad setTextFont shows up as an error on the next
		// create.
		if (!type.equals("text")) return("Drawing can't create a \""+type+"\".");
		if (textFont!=0) return("Drawing has no text font "+textFont+".");
		double[] d;
		try{
			d=numbers(xy,2);
		} catch (NumberFormatException e){
			return("Drawing can't read the point \""+xy+"\".");
		}
		Text t=new Text();
		t.x=d[0]; t.y=d[1];
		// The object keeps the settings it was made with; later setters don't change it.
		t.height=textHeight; t.angle=shapeAngle; t.color=textColor; t.characters=characters;
		objects.addElement(t);
		return("");
	}

	/**
	 * Saves the drawing as fileName, of fileType JPEG.
	 */
	public String fileSaveAs(int fileType, String fileName){
		if (fileType!=JPEG) return("Drawing can't save file type "+fileType+".");
		BufferedImage image=drawPage();
		// drawPage gives null when either side comes to less than one pixel.
		if (image==null) return("The drawing's bounds are empty.");
		try{
			FileOutputStream out=new FileOutputStream(fileName);
			try{
				ImageIO.write(image,"jpg",out);
			} finally {
				// Closed even when the write fails.
				out.close();
			}
		} catch (IOException e){
			return("Can't write "+fileName+": "+e.getMessage());
		}
		return("");
	}

	/**
	 * Draws the page into an image in memory, which getCurrentImage() then returns.
	 */
	public String fileSaveAsImage(){
		BufferedImage image=drawPage();
		if (image==null) return("The drawing's bounds are empty.");
		// Replaced only when drawing worked, so a failure keeps the previous image.
		currentImage=image;
		return("");
	}

	public BufferedImage getCurrentImage(){
		return(currentImage);
	}

	/**
	 * Reads the drawing file inName, of inType DRAW, and saves it as outName, of outType JPEG.
	 * keep: true leaves the drawing read in this Drawing, in place of what it held; false converts
	 * it in a Drawing of its own and leaves this one as it was.
	 */
	public String convertDrawing(String inName, int inType, String outName, int outType, boolean keep){
		Drawing drawing=keep?this:new Drawing();
		// With keep true, this drawing is emptied before reading, and a read that fails keeps the
		// lines before the failing one.
		drawing.reset();
		String error=drawing.fileRead(inName,inType);
		if (error.length()>0) return(error);
		return(drawing.fileSaveAs(outType,outName));
	}

	String fileRead(String fileName, int fileType){
		if (fileType!=DRAW) return("Drawing can't read file type "+fileType+".");
		try{
			BufferedReader in=new BufferedReader(new FileReader(fileName));
			try{
				String line;
				// n counts lines from 1 for the message.
				for (int n=1; (line=in.readLine())!=null; n++){
					// Trimmed, so leading spaces don't matter and a blank line reaches call as "".
					String error=call(line.trim());
					if (error.length()>0) return(fileName+", line "+n+": "+error);
				}
			} finally {
				in.close();
			}
		} catch (Exception e){
			// Any exception, not only an IOException, comes back as this message.
			return("Can't read "+fileName+": "+e.getMessage());
		}
		return("");
	}

	/**
	 * Makes the call that a line of a .draw file holds. A blank line holds none.
	 */
	String call(String line){
		// split always returns two strings, so c[1] exists and is "" when nothing follows the
		// name.
		String[] c=split(line);
		try{
			// Integer.decode also reads "0xff0000" and "#ff0000". setCharacters takes the rest of
			// the line, trimmed, so the text keeps inner spaces but not outer ones.
			if (c[0].equals("")) return("");
			else if (c[0].equals("setXBounds")) { double[] d=numbers(c[1],2); setXBounds(d[0],d[1]); }
			else if (c[0].equals("setYBounds")) { double[] d=numbers(c[1],2); setYBounds(d[0],d[1]); }
			else if (c[0].equals("setTextColor")) setTextColor(Integer.decode(c[1]).intValue());
			else if (c[0].equals("setTextFont")) setTextFont(Integer.parseInt(c[1]));
			else if (c[0].equals("setTextHeight")) setTextHeight(numbers(c[1],1)[0]);
			else if (c[0].equals("setShapeAngle")) setShapeAngle(numbers(c[1],1)[0]);
			else if (c[0].equals("setCharacters")) setCharacters(c[1]);
			else if (c[0].equals("create")) { String[] a=split(c[1]); return(create(a[0],a[1])); }
			else return("Drawing has no call \""+c[0]+"\".");
		} catch (NumberFormatException e){
			// A wrong count from numbers lands here as well.
			return("Drawing can't read the numbers \""+c[1]+"\".");
		}
		return("");
	}

	/**
	 * Splits "name rest" at the first space into {"name", "rest"}.
	 */
	static String[] split(String s){
		int space=s.indexOf(' ');
		if (space<0) return(new String[]{s,""});
		// "create text 0.6, 0.2" gives {"create", "text 0.6, 0.2"}.
		return(new String[]{s.substring(0,space),s.substring(space+1).trim()});
	}

	/**
	 * Reads n comma-separated numbers, e.g. "0.6, 0.2".
	 */
	static double[] numbers(String s, int n){
		String[] parts=s.split(",");
		// A wrong count throws the same exception as a bad number, so callers catch one thing.
		if (parts.length!=n) throw new NumberFormatException(s);
		double[] d=new double[n];
		for (int i=0; i<n; i++) d[i]=Double.parseDouble(parts[i].trim());
		return(d);
	}

	/**
	 * Draws the objects on a white page that spans the bounds, or returns null when the bounds are
	 * empty.
	 */
	BufferedImage drawPage(){
		// E.g. 0 to 1.2 gives 600 pixels. max not above min, or a span under half a pixel, gives
		// width below 1.
		int width=(int)Math.round((xMax-xMin)*RESOLUTION);
		int height=(int)Math.round((yMax-yMin)*RESOLUTION);
		if (width<1 || height<1) return(null);
		BufferedImage image=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		Graphics2D g=image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0,0,width,height);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		for (Text t : objects){
			double px=(t.x-xMin)*RESOLUTION;
			// User y grows upward and image rows downward: yMax 0.4 and y 0.1 give row 150.
			double py=(yMax-t.y)*RESOLUTION;
			g.setColor(new Color(t.color));
			// Text height in units becomes the font size in pixels: 0.1 gives 50.
			g.setFont(new Font(Font.SANS_SERIF,Font.PLAIN,(int)Math.round(t.height*RESOLUTION)));
			FontMetrics fm=g.getFontMetrics();
			// A copy, so the rotation applies to this text only.
			Graphics2D tg=(Graphics2D)g.create();
			// Negative, because image y grows downward, so positive degrees turn counterclockwise
			// on the page; the turn is about the text's centre.
			tg.rotate(-Math.toRadians(t.angle),px,py);
			// Half the width left and (ascent - descent) / 2 down put the middle of the glyph box
			// on px, py.
			tg.drawString(t.characters,(float)(px-fm.stringWidth(t.characters)/2.0),
				(float)(py+(fm.getAscent()-fm.getDescent())/2.0));
			tg.dispose();
		}
		g.dispose();
		return(image);
	}
}
