import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;

/**
 * Stand-in for the browser's applet host, which no longer runs on Java 17. It does the host's part
 * and no more: shows CoCalc, or CoCalc2 when the first argument is 2, in a Frame just the size of
 * its keyboard, calls init() and start(), and exits when the window is closed.
 */
public class CoCalcLauncher extends Frame
{
	public static void main(String args[]){
		// Any first argument but "2", or none, opens CoCalc.
		open(args.length>0 && args[0].equals("2"));
	}

	static Applet open(boolean two){
		if (two){
			CoCalc2 calc=new CoCalc2();
			// Ten key widths by eleven key heights, one pixel more each way; CoCalcTest checks
			// this size.
			new CoCalcLauncher(calc,10*calc.buttonSizeX+1,11*calc.buttonSizeY+1);
			return(calc);
		}
		CoCalc calc=new CoCalc();
		new CoCalcLauncher(calc,10*calc.buttonSizeX+1,11*calc.buttonSizeY+1);
		return(calc);
	}

	CoCalcLauncher(Applet applet, int width, int height){
		super(applet.getClass().getName());
		applet.setPreferredSize(new Dimension(width,height));
		add("Center",applet);
		// pack() sizes the Frame from the preferred size set above, so that has to come first.
		pack();
		// init() needs the applet's peer for getGraphics(), and a showing applet would be painted
		// before init() sets its fonts, so the applet stays hidden until init() is done.
		applet.setVisible(false);
		setVisible(true);
		applet.init();
		applet.setVisible(true);
		applet.start();
	}

	public boolean handleEvent(Event e){
		// Closing the window ends the whole program, so the return below only runs for other
		// events.
		if (e.id==Event.WINDOW_DESTROY) System.exit(0);
		return(super.handleEvent(e));
	}
}
