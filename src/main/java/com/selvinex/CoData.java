package com.selvinex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * A data table: columns, each with a name, a type letter ('f' float or 'd' double) and its values.
 * Rows and columns count from 1, and an empty value is NaN. A run... or set... call leaves "" in
 * getRunError() when it worked, else its message, and then has changed nothing.
 */
public class CoData
{
	/**
	 * The .dt data file: plain text, a line of the column names, then a line a row, the values
	 * separated by ", " as setDataRow reads them.
	 */
	public static final int DT=5;

	/**
	 * Every column's values array holds exactly nRows entries; each insert keeps them all in step.
	 */
	static class Column {
		String name;
		char type;
		double[] values;
	}

	Vector<Column> columns=new Vector<Column>();
	int nRows;
	String runError="";
	/**
	 * The result of the last runDataRegressionXY that worked.
	 */
	public RegressionXY dataRegressionXY;

	public String getRunError(){
		return(runError);
	}

	public int getDataNColumns(){
		return(columns.size());
	}

	public int getDataNRows(){
		return(nRows);
	}

	/**
	 * Empties the table.
	 */
	public void runDataReset(){
		runError="";
		columns.removeAllElements();
		nRows=0;
	}

	/**
	 * Inserts one column per type letter before column, named from the comma-separated names.
	 */
	public void runDataInsertColumns(int column, String types, String names){
		runError="";
		// split drops trailing empty strings, so "A," gives one name; the spaces of "A, B" are
		// trimmed at creation.
		String[] name=names.split(",");
		// All checks run before the first change, so a call that fails leaves the table as it was.
		if (column<1 || column>columns.size()+1) runError="Column "+column+" is out of range 1 - "+(columns.size()+1)+".";
		else if (name.length!=types.length()) runError="There are "+types.length()+" type letters and "+name.length+" names.";
		// Stops at the first bad letter, which the message names, and is skipped when an earlier
		// check failed.
		for (int i=0; i<types.length() && runError.length()==0; i++)
			if (types.charAt(i)!='f' && types.charAt(i)!='d') runError="Unknown type letter '"+types.charAt(i)+"'.";
		if (runError.length()>0) return;
		for (int i=0; i<name.length; i++){
			Column c=new Column();
			c.name=name[i].trim();
			c.type=types.charAt(i);
			// A new column gets one NaN for each existing row.
			c.values=new double[nRows];
			Arrays.fill(c.values,Double.NaN);
			// Adding i keeps the new columns in the order of their names.
			columns.insertElementAt(c,column-1+i);
		}
	}

	/**
	 * Inserts n empty rows before row.
	 */
	public void runDataInsertRows(int row, int n){
		runError="";
		if (row<1 || row>nRows+1 || n<0){
			runError="Can't insert "+n+" rows before row "+row+" of "+nRows+".";
			return;
		}
		for (Column c : columns){
			// E.g. nRows 2, row 2, n 1: v[0] is the old [0], v[1] is NaN and v[2] is the old [1].
			// An n of 0 copies the column unchanged.
			double[] v=new double[nRows+n];
			System.arraycopy(c.values,0,v,0,row-1);
			Arrays.fill(v,row-1,row-1+n,Double.NaN);
			System.arraycopy(c.values,row-1,v,row-1+n,nRows-row+1);
			c.values=v;
		}
		nRows+=n;
	}

	public void setDataDouble(int column, int row, double value){
		runError="";
		if (!inTable(column,row)) return;
		Column c=columns.elementAt(column-1);
		// An 'f' column keeps only what a float holds, so 1/3 is stored as the float nearest it.
		c.values[row-1]=c.type=='f'?(float)value:value;
	}

	/**
	 * Sets the row's columns, in order, from the comma-separated values, e.g. "10, 0.75".
	 */
	public void setDataRow(int row, String values){
		runError="";
		// There may be fewer values than columns; the later columns keep theirs. Every value is
		// read before any is set, so a bad one changes nothing.
		String[] v=values.split(",");
		double[] d=new double[v.length];
		if (v.length>columns.size()) runError="There are "+v.length+" values for "+columns.size()+" columns.";
		else if (!inTable(1,row)) return;
		try{
			for (int i=0; i<v.length; i++) d[i]=Double.parseDouble(v[i].trim());
		} catch (NumberFormatException e){
			runError="Can't read the values \""+values+"\".";
		}
		if (runError.length()>0) return;
		for (int i=0; i<v.length; i++) setDataDouble(i+1,row,d[i]);
	}

	/**
	 * Sets runError as it fails, so callers just return and leave the message.
	 */
	boolean inTable(int column, int row){
		if (column<1 || column>columns.size()) runError="Column "+column+" is out of range 1 - "+columns.size()+".";
		else if (row<1 || row>nRows) runError="Row "+row+" is out of range 1 - "+nRows+".";
		return(runError.length()==0);
	}

	/**
	 * Writes columns column1 to column2 of rows row1 to row2 to fileName, of fileType DT, in
	 * directory ("" is the working directory), each line ended by newline.
	 */
	public void runDataSaveAs(int fileType, String directory, String fileName,
		int column1, int column2, int row1, int row2, String newline){
		runError="";
		// Both corners must lie in the table and the second must not be before the first.
		if (fileType!=DT) runError="CoData can't save file type "+fileType+".";
		else if (!inTable(column1,row1) || !inTable(column2,row2)) return;
		else if (column2<column1 || row2<row1) runError="Columns "+column1+" - "+column2+", rows "+row1+" - "+row2+" hold nothing.";
		if (runError.length()>0) return;
		File file=directory.length()==0?new File(fileName):new File(directory,fileName);
		try{
			FileWriter out=new FileWriter(file);
			try{
				// Starts one row early to write the column names as the first line; rows 1 to 3
				// make four lines.
				for (int row=row1-1; row<=row2; row++){
					StringBuffer line=new StringBuffer();
					for (int column=column1; column<=column2; column++){
						Column c=columns.elementAt(column-1);
						if (column>column1) line.append(", ");
						// 'f' columns are written as floats, e.g. 0.33333334 rather than the
						// stored double's digits.
						if (row<row1) line.append(c.name);
						else if (c.type=='f') line.append((float)c.values[row-1]);
						else line.append(c.values[row-1]);
					}
					out.write(line.append(newline).toString());
				}
			} finally {
				// Closed even when a write fails; the message then names the file.
				out.close();
			}
		} catch (IOException e){
			runError="Can't write "+file+": "+e.getMessage();
		}
	}

	/**
	 * A least-squares regression of yColumn on xColumn, left in dataRegressionXY.
	 * @param model 0, the polynomial y = a + b x + c x^2 + ..., the one model there is
	 * @param xColumn the X column
	 * @param yColumn the Y column
	 * @param degree the polynomial's degree
	 * @param keepIf a condition on the rows to use; "" uses every row, the one setting there is
	 * @param constant true fits the constant term a, the one setting there is
	 * @param insertResiduals true would insert a column of residuals; false, the one setting there is
	 * @param weightColumn a column of weights; 0, none, is the one setting there is
	 */
	public void runDataRegressionXY(int model, int xColumn, int yColumn, int degree,
		String keepIf, boolean constant, boolean insertResiduals, int weightColumn){
		runError="";
		if (model!=0 || keepIf.length()>0 || !constant || insertResiduals || weightColumn!=0){
			runError="Only model 0, with a constant term and no residuals, unweighted, over every row, is available.";
			return;
		}
		// Row 1 only lets inTable check the columns, and an empty table fails here.
		if (!inTable(xColumn,1) || !inTable(yColumn,1)) return;
		double[] x=columns.elementAt(xColumn-1).values;
		double[] y=columns.elementAt(yColumn-1).values;
		int m=degree+1;
		// A sorted copy, so the X column keeps its order.
		double[] sorted=x.clone();
		Arrays.sort(sorted);
		int distinct=0;
		for (int i=0; i<nRows; i++) if (i==0 || sorted[i]!=sorted[i-1]) distinct++;
		// The normal equations for m coefficients can only be solved with m different X values;
		// degree 2 over X 1 and 3 fails.
		if (degree<0 || distinct<m){
			runError="A polynomial of degree "+degree+" needs "+m+" different X values; there are "+distinct+".";
			return;
		}
		// The normal equations: a[i][j] is the sum of x^(i+j) and a[i][m] the sum of x^i y.
		double[][] a=new double[m][m+1];
		for (int r=0; r<nRows; r++){
			// Powers x^0 to x^(2m-2), the highest sum a[m-1][m-1] needs; m 3 gives x^0 to x^4.
			double[] p=new double[2*m-1];
			p[0]=1;
			for (int k=1; k<p.length; k++) p[k]=p[k-1]*x[r];
			for (int i=0; i<m; i++){
				for (int j=0; j<m; j++) a[i][j]+=p[i+j];
				a[i][m]+=p[i]*y[r];
			}
		}
		// Gaussian elimination with partial pivoting, then back substitution.
		for (int k=0; k<m; k++){
			// The row with the largest entry in column k becomes the pivot, so no division by a
			// small or zero pivot when a larger one exists.
			int best=k;
			for (int i=k+1; i<m; i++) if (Math.abs(a[i][k])>Math.abs(a[best][k])) best=i;
			double[] t=a[k]; a[k]=a[best]; a[best]=t;
			for (int i=k+1; i<m; i++){
				double f=a[i][k]/a[k][k];
				// Entries left of column k are already zero, so j starts at k.
				for (int j=k; j<=m; j++) a[i][j]-=f*a[k][j];
			}
		}
		double[] coefficients=new double[m];
		for (int i=m-1; i>=0; i--){
			double s=a[i][m];
			for (int j=i+1; j<m; j++) s-=a[i][j]*coefficients[j];
			coefficients[i]=s/a[i][i];
		}
		// Set only when the fit worked; a failed call leaves the previous result.
		dataRegressionXY=new RegressionXY(columns.elementAt(xColumn-1).name,
			columns.elementAt(yColumn-1).name,coefficients);
	}

	public int length(String s){
		return(s.length());
	}

	public void exit(int status){
		System.exit(status);
	}

	public long currentTimeMillis(){
		return(System.currentTimeMillis());
	}

	public void println(String s){
		System.out.println(s);
	}

	public String newline(){
		// The platform line separator, for runDataSaveAs's newline.
		return(System.getProperty("line.separator"));
	}
}
