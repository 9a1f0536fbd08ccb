/*
 * Fits a regression of Y on X over ten fixed sample points held in the inherited CoData table,
 * then prints the fitted equation. run builds and fills the table before the regression, and
 * checkRunError prints the message and calls exit(1) whenever the run error is non-empty.
 */
import com.selvinex.CoData;

/* This class demonstrates a regression of Y on X 
   with a standard CoData data structure.
*/
public class Regress extends CoData {

    void checkRunError() {
        if ( length(getRunError()) > 0 ) error(getRunError());
    } 

    void error(String s) {
        System.out.println("Error: " + s);
        exit(1);
    }

    public void run() {

        runDataReset();
        checkRunError();
        runDataInsertColumns(1, "dd", "X,Y");
        checkRunError();
        runDataInsertRows(1, 10);
        checkRunError();
        // Each string gives X then Y for one of the ten rows inserted above.
        setDataRow(1, "10, 0.75");
        setDataRow(2, "12, 1.22");
        setDataRow(3, "14, 1.63");
        setDataRow(4, "16, 2.29");
        setDataRow(5, "18, 3.44");
        setDataRow(6, "20, 3.70");
        setDataRow(7, "22, 4.51");
        setDataRow(8, "24, 6.22");
        setDataRow(9, "26, 7.35");
        setDataRow(10, "28, 8.90");

        runDataRegressionXY(0, 1, 2, 2, "", true, false, 0);
        checkRunError();

        println(dataRegressionXY.getEquation());

    }
    
    public static void main(String[] args) {
        Regress regress = new Regress();
        regress.run();    
    }

}
