import com.selvinex.CoData;

/* This class demonstrates calculating a lot of numbers and putting them 
   in a standard CoData data structure.
*/
public class Lorenz extends CoData {

    void checkRunError() {
        if ( length(getRunError()) > 0 ) error(getRunError());
    } 

    void error(String s) {
        System.out.println("Error: " + s);
        exit(1);
    }

    public void run() {

        System.out.println("Creating lorenz.dt...");
 
        // Each stored row advances time by newtonStop times timeStep, 50 × 0.0001 = 0.005.
        double timeStep = 0.0001;
        int newtonStop = 50;
        int iterateStop = 2000;
        
        double x = 2;
        double y = 2;
        double z = 2;

        double contrib[] = new double[3];

        double startTime = currentTimeMillis();

        runDataReset();
        checkRunError(); 
        runDataInsertColumns(1, "fff", "X,Y,Z");
        checkRunError(); 
        runDataInsertRows(1, iterateStop);
        checkRunError(); 

        // iterate; iterations before 1 are warm-up and are not stored
        for (int iterate = -1000; iterate <= iterateStop; iterate++ ) {

            // lorenz system: integration steps
            for (int newton = 1; newton <= newtonStop; newton++) {
                // These are the Lorenz equations with sigma 10, rho 28 and beta 8/3.
                contrib[0] = 10.0 * (y - x);
                contrib[1] = -x*z + 28.0*x - y;
                contrib[2] = x*y - 8.0/3.0 * z;

                // All three derivatives are computed before x, y or z change, so each Euler step
                // works from one consistent point.
                x += contrib[0] * timeStep;
                y += contrib[1] * timeStep;
                z += contrib[2] * timeStep;
            }

            // The 1001 warm-up passes, -1000 through 0, are skipped, and passes 1 to 2000 fill
            // exactly the rows inserted above.
            if (iterate >= 1) {
                setDataDouble(1, iterate, x);
                setDataDouble(2, iterate, y);
                setDataDouble(3, iterate, z);
            }
        }       

        //save the file        
        runDataSaveAs(DT, "", "lorenz.dt", 1, getDataNColumns(),
            1, getDataNRows(), newline());
        checkRunError(); 

        // report results      
        System.out.println("Time = " + 
            (currentTimeMillis() - startTime) + " ms.");

    }
    
    public static void main(String[] args) {
        Lorenz lorenz = new Lorenz();
        lorenz.run();    
    }

}
