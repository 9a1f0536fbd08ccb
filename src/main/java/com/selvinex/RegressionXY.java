package com.selvinex;

import java.util.Locale;

/**
 * The result of CoData.runDataRegressionXY: y = c[0] + c[1] x + c[2] x^2 + ...
 */
public class RegressionXY
{
	String xName, yName;
	double[] coefficients;

	RegressionXY(String xName, String yName, double[] coefficients){
		this.xName=xName;
		this.yName=yName;
		this.coefficients=coefficients;
	}

	/**
	 * The fitted equation, with 5 significant digits, e.g. "Y = 1.2498 - 0.21319 X + 0.017263 X^2".
	 */
	public String getEquation(){
		StringBuffer s=new StringBuffer(yName+" = "+digits(coefficients[0]));
		for (int i=1; i<coefficients.length; i++){
			String c=digits(coefficients[i]);
			// A negative coefficient's sign becomes the operator: "- 0.21319", not "+ -0.21319".
			s.append(c.startsWith("-")?" - "+c.substring(1):" + "+c);
			s.append(" "+xName+(i>1?"^"+i:""));
		}
		return(s.toString());
	}

	static String digits(double d){
		// Locale.ROOT keeps '.' as the decimal mark in any default locale; %.5g gives 5
		// significant digits.
		return(String.format(Locale.ROOT,"%.5g",d));
	}
}
