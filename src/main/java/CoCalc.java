/*
 * Runs a stack-based scientific calculator, with hex, binary and bitwise keys, as an applet on a
 * 10 by 10 key grid described by the help table. Clicks and mapped key presses reach mouseDown,
 * which finds the cell and calls processButton to act on the four-register stack reg, the sixteen
 * store slots and lastX. Entry keys instead return a character that buildNumber appends to
 * numString and parses into x. drawReg then redraws the registers in the chosen display mode,
 * through fix, sci and eng or through hex and binary strings. Many static helpers turn overflow,
 * division by zero and domain errors into bigDouble, which later operations carry along and the
 * display shows as error; the shared Graphics g must be set by init, paint or mouseDown before any
 * drawing method runs.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class CoCalc extends Applet
{
	final static int twoMode=1;
	static final String twoString="";
	
	/**
	 * Returns its argument unchanged, so sizes passed through it are used as written, in pixels.
	 */
	int basicSize( int oSize){
		return( oSize);
	}
	
	int buttonSizeX=basicSize(40), buttonSizeY=basicSize(15);
	/**
	 * Baseline offset inside a row: 4*15/5 = 12 pixels below the row's top edge.
	 */
	int textOffset=4*buttonSizeY/5;
	
	public static final int bigInt=2000000000;
	public static final long bigLong=9000000000000000000L;
	/**
	 * Error marker: drawReg shows any register at or above this value as "error", and many helpers
	 * below pass such an input straight through instead of computing with it.
	 */
	public static final double bigDouble=1.0000000000000002E300;
	public static final double dEps=1.0E-13;
	/**
	 * Degrees per radian, about 57.3; radians() divides by it and degrees() multiplies by it.
	 */
	public static final double OneRadian=(180/Math.PI);
	public static final double ln10=Math.log(10);
	
	/**
	 * Returned by binaryExponent for zero; it is far below any real exponent, so a zero operand
	 * passes the sum tests in multiply and divide, while divide still rejects it as a divisor.
	 */
	public static final int binary0=-2000;
	/**
	 * Returned for NaN and infinity; multiply and divide treat any exponent at or above it as out
	 * of range.
	 */
	public static final int binaryLimit=980;
	/**
	 * Reads the unbiased IEEE 754 exponent from the bit pattern: shifting right by 52 leaves the
	 * sign and exponent bits, the mask drops the sign, and 1023 is the bias. For example 8.0 gives
	 * 3, -0.5 gives -1 and 1e300 gives 996.
	 */
	public static int binaryExponent(double d){
		if ( d==0) return(binary0);
		if( Double.isNaN(d) || Double.isInfinite( d)) return(binaryLimit);
		long i=Double.doubleToLongBits(d);
		int e=(int)(i>>52);
		return((e&0x7ff)-1023);
	}

	/**
	 * Busy-waits by polling the clock until the given milliseconds have passed; zero or a negative
	 * value returns at once.
	 */
	public static void delay(int millis){
		if (millis<=0) return;
		long finalTime=System.currentTimeMillis()+millis;
		while(System.currentTimeMillis()<finalTime){}
	}

	public static boolean almost0(double d){
		return(Math.abs(d)<dEps);
	}
	
	/**
	 * Integer division rounded toward negative infinity when the remainder is negative; a zero
	 * divisor returns bigInt. With eng's divisor 3, floorDiv(-7,3) sees -7%3 = -1, so -7/3 = -2
	 * becomes -3, while floorDiv(7,3) stays 2.
	 */
	public static int floorDiv(int num, int den){
		if(den==0) return(bigInt);
		int mod=num%den;
		return(mod<0?num/den-1:num/den);
	}

	/**
	 * Clamps current into [min, max]: minMax(0,15,20) is 15.
	 */
	public static int minMax(int min, int max, int current){
		if (current<min) return(min);
		if (current>max) return(max);
		return(current);
	}
	
	/**
	 * Rounds half up through floor(d+.5), so 2.5 gives 3 and -2.5 gives -2; inputs beyond ±bigInt
	 * are clamped first, so the result stays within ±bigInt.
	 */
	public static int roundi(double d){
		if(d<-bigInt) return(-bigInt);
		if(d>bigInt) return(bigInt);
		return((int)Math.floor(d+.5));
	}

	public static long roundl(double d){ //really an integer
		if(d<-bigLong) return(-bigLong);
		if(d>bigLong) return(bigLong);
		return((long)Math.floor(d+.5));
	}

	public static double roundd(double d){ //really an integer
		return(Math.floor(d+.5));
	}

	/**
	 * Drops the fraction toward zero: 2.7 gives 2 and -2.7 gives -2; the error marker passes
	 * through.
	 */
	public static double trunc(double d){ //really an integer
		if (d>=bigDouble) return(bigDouble);
		if (d<0) return(Math.ceil(d));
		return(Math.floor(d));
	}

	/**
	 * d minus its truncation, so -2.7 gives about -0.7 and 2.7 about 0.7.
	 */
	public static double frac(double d){ //fractional part, same sign as d
		if (d>=bigDouble) return(bigDouble);
		return(d-trunc(d));
	}

	/**
	 * A non-positive input gives 0 rather than NaN, so in correlation a non-positive product under
	 * the root yields 0, which divide then reports as an error.
	 */
	public static double sqrt(double d){
		if (d>=bigDouble) return(bigDouble);
		if (d<=0) return(0);
		return(Math.sqrt(d));
	}

	/**
	 * Predicts overflow from the binary exponents before multiplying: the product's exponent is
	 * about b1+b2, so a sum above binaryLimit, or an operand that is NaN, infinite or the error
	 * marker (exponent 996), yields bigDouble. Example: 1e200*1e200 has 664+664 = 1328 and gives
	 * bigDouble.
	 */
	public static double multiply(double d1, double d2){
		int b1=binaryExponent(d1);
		int b2=binaryExponent(d2);
		if (b1<binaryLimit && b2<binaryLimit && b1+b2<=binaryLimit){
			return(d1*d2);
		}
		return(bigDouble);
	}

	/**
	 * Same test on the quotient's exponent b1-b2, plus a zero divisor (exponent binary0):
	 * divide(1,0) is bigDouble, and divide(1e300,1e-100) has 996-(-333) = 1329 and is rejected as
	 * well.
	 */
	public static double divide(double d1, double d2){
		int b1=binaryExponent(d1);
		int b2=binaryExponent(d2);
		if (b1<binaryLimit && b2<binaryLimit && b2!=binary0 && b1-b2<=binaryLimit){
			return(d1/d2);
		}
		return(bigDouble);
	}

	/**
	 * Computes first, then reports bigDouble if either operand is at or above the marker or the
	 * result's magnitude reaches it.
	 */
	public static double subtract( double d1, double d2){
		double d;
		d=d1-d2;
		if (d1>=bigDouble || d2>=bigDouble || Math.abs(d)>=bigDouble) return(bigDouble);
		return(d);
	}

	public static double add( double d1, double d2){
		double d;
		d=d1+d2;
		if (d1>=bigDouble || d2>=bigDouble || Math.abs(d)>=bigDouble) return(bigDouble);
		return(d);
	}

	public static double hypot( double a, double b)
	{
		return(Math.sqrt(a*a+b*b));
	}

	public static double sin(double radians)
	{
		if (radians>=bigDouble) return(bigDouble);
		return(Math.sin(radians));
	}

	/**
	 * Inputs beyond ±1 are clamped to the nearest end instead of giving NaN, so asin(2) is π/2.
	 */
	public static double asin(double y)
	{
		if (y>=bigDouble) return(bigDouble);
		if (y<=-1) return(-Math.PI/2);
		if (y>=1) return(Math.PI/2);
		return(Math.asin(y));
	}

	public static double cos(double radians)
	{
		if (radians>=bigDouble) return(bigDouble);
		return(Math.cos(radians));
	}

	/**
	 * Same clamping: acos(2) is 0 and acos(-3) is π.
	 */
	public static double acos(double x)
	{
		if(x>=bigDouble) return(bigDouble);
		if(x>=1) return(0);
		if(x<=-1) return(Math.PI);
		return(Math.acos(x));
	}
	
	/**
	 * frac(radians/π) is ±0.5 exactly at odd multiples of π/2, where the tangent has a pole;
	 * inputs within almost0's 1e-13 of that give bigDouble. For example 90 degrees becomes π/2, c
	 * is 0.5 and the result is the error marker.
	 */
	public static double tan(double radians)
	{
		if (radians>=bigDouble) return(bigDouble);
		double c=frac(radians/Math.PI);
		if (almost0(Math.abs(c)-.5)) return(bigDouble);
		return(Math.tan(radians));
	}

	/**
	 * Takes x then y, the reverse of atan2's order, and lifts negative angles by 2π so the result
	 * lies in [0, 2π): x=1, y=-1 gives -π/4 and then 7π/4.
	 */
	public static double atanXY(double x, double y)
	{
		if(x>=bigDouble || y>=bigDouble) return(bigDouble);
		double d=Math.atan2(y, x);
		return(d<0?d+2*Math.PI:d);
	} //must return 0 to 2*pi

	public static double radians(double degrees)
	{
		return(degrees>=bigDouble?bigDouble:degrees/OneRadian);
	}

	public static double degrees(double radians)
	{
		return(radians>=bigDouble?bigDouble:radians*OneRadian);
	}

	/**
	 * Non-positive or error input gives bigDouble instead of NaN or -infinity.
	 */
	public static double ln(double d){
		return((d<=0||d>=bigDouble)?bigDouble:Math.log(d));
	}

	public static double log(double d){
		return((d<=0||d>=bigDouble)?bigDouble:Math.log(d)/ln10);
	}

	/**
	 * Any exception thrown from Math.pow becomes the error marker; an infinite result is returned
	 * as it is and displays as error because it exceeds bigDouble.
	 */
	public static double pow(double a, double b)
	{
		double result;
		try{
			result=Math.pow(a,b);
		} catch (Exception e){
			result=bigDouble;
		}
		return( result);
	}

	public static double exp( double d)
	{
		return( pow( Math.E, d));
	}
	
	/**
	 * floor(log10|d|), the power of ten of the leading digit: 0.05 gives -2 and 12345 gives 4;
	 * zero gives bigInt.
	 */
	public static int iexponent(double d){//INT(LOG10(ABS(d))), integer is an implied part here
		if (d==0) return(bigInt);
		return(roundi(Math.floor(log(Math.abs(d)))));
	}

	public static double exponent(double d){ 	//10^iexponent(d)
		return(pow(10,iexponent(d)));
	}
	/**
	 * Divides by 10^iexponent so one digit precedes the point: 0.05 becomes 5 and 12345 becomes
	 * 1.2345; zero or the error marker gives 0.
	 */
	public static double mantissa(double d){ 	//1<=|mantissa|<10, or zero
		if (d==0 || d>=bigDouble) return(0);
		return(d/exponent(d));
	}
	
	/**
	 * Builds length copies of ch; a negative length or one of a million or more gives an empty
	 * string.
	 */
	public static String makeString(char ch, int length)
	{
		if( length<0 || length>=1000000 ) return( "");
		char[] car=new char[length];
		for( int i=0; i<length; i++) car[i]=ch;
		return(new String(car));
	}
	
	/**
	 * Left-pads with spaces up to length; a string already that long, or a length of 0, comes back
	 * unchanged, which is how callers passing field 0 get no padding.
	 */
	public static String right( String s, int length){
		int toadd=length-s.length();
		if( toadd<=0) return( s);
		return( makeString( ' ', toadd).concat(s));
	}
	
	/**
	 * Converts in the given radix and upper-cases letters, so 255 in radix 16 is "FF" and -5 in
	 * radix 2 is "-101"; a bad radix or a magnitude at bigLong gives a blank field instead.
	 */
	public static String longToString(long i, int field, int radix){
		if (radix<2 || radix>16) return(makeString(' ', field));
		if (Math.abs(i)>=bigLong) return(makeString(' ', field));
		String s="";
		try{
			s=Long.toString(i,radix);
		} catch (Exception e){
			s="";
		}
		return(right(s.toUpperCase(),field));
	}

	/**
	 * Trims and parses; a bad radix or a parse failure such as "12G" in hex returns bigLong, which
	 * buildNumber turns into the error marker.
	 */
	public static long toLong(String s, int radix){
		if (radix<2 || radix>16) return(bigLong);
		long i;
		try{
			i=Long.parseLong(s.trim(), radix);
		}catch (Exception e){
			i=bigLong;
		}
		return(i);
	}
	
	/**
	 * A lone "." returns bigDouble directly; other text is trimmed and parsed, and a parse failure
	 * also gives bigDouble.
	 */
	public static double toDouble( String s) {
		if (s.trim().equals(".")) return(bigDouble);
		double d;
		try{
			d=Double.valueOf( s.trim());
		}catch (Exception e){
			d=bigDouble;
		}
		return(d);
	}
	
	/**
	 * Substring by start and count that clamps instead of throwing: copy("abc",1,10) is "bc", a
	 * negative start moves to 0, and a start past the end or a count of 0 or less gives "".
	 */
	public static String copy( String s, int start, int nchar)
	{
		int n=s.length();
		if ( n<=0 || nchar<=0 || start>=n) return(s.substring(0,0));
		if( start<0) start=0;
		if( nchar>n-start ) nchar=n-start;
		return( s.substring( start, start+nchar));
	}
	/**
	 * Turns an end index into a count for copy, so an end past the string is clamped the same way.
	 */
	public static String substring( String s, int start, int finish)
	{
		return( copy( s, start, finish-start));
	}
	
	/**
	 * Returns char 0 for an index outside the string, so callers can test the first or last
	 * character of an empty string.
	 */
	public static char charAt(String s, int i){
		if ( i<0 || i>=s.length()) return(0);
		return(s.charAt(i));
	}
	/**
	 * Splits intoS at index and puts insertS between the halves: insert(".","123",1) is "1.23".
	 */
	public static String insert( String insertS, String intoS, int index){
		return(copy(intoS,0,index).concat(insertS).concat(copy(intoS,index,intoS.length())));
	}
	/**
	 * Removes nchars from index: delete("1-2",1,1) is "12"; with an empty string and index -1, as
	 * buildNumber's backspace can pass, both halves are empty.
	 */
	public static String delete( String s, int index, int nchars){
		return(copy(s, 0, index).concat(copy(s,index+nchars,s.length())));
	}

	/**
	 * zeroPad(5,3) is "005"; a number already as long is left as it is.
	 */
	public static String zeroPad(int i, int length){
		String s=String.valueOf(i);
		int toadd=length-s.length();
		if(toadd<=0) return(s);
		return(makeString('0',toadd).concat(s));
	}

	/**
	 * Strips trailing zeros and then a trailing point: "1.500" becomes "1.5" and "2.000" becomes
	 * "2". sci calls it on a digit string that has a point whenever it has more than one digit, so
	 * zeros before the point are not removed.
	 */
	private static String trim0(String s){
		int i;
		for (i=s.length(); i>0 && s.charAt(i-1)=='0'; i--){}
		if (i>0 && s.charAt(i-1)=='.') i--;
		return(copy(s,0,i));
	}

	/**
	 * Formats as mantissa digits and a signed exponent. Example d=12345, nPlaces=2: mantissa
	 * 1.2345, tl=roundl(123.45)=123, giving "1.23e+004", or "1.23e4" with remove0s. The sign is
	 * taken off first and put back at the end, so the rounding works on a positive number.
	 */
	public static String sci(double d, int nPlaces, int field, boolean remove0s){
		String s;
		int iexp;
		nPlaces=minMax(0,15,nPlaces);
		if (d==0){
			if (remove0s) s="0e0"; else
			if (nPlaces==0) s="0e+000"; else s="0."+makeString('0',nPlaces)+"e+000";
			return(right(s,field));
		}
		int signLength=d<0?1:0;
		if(signLength==1) d=Math.abs(d);
		double man=mantissa(d);	//1<=mantissa<10
		iexp=iexponent(d);
		double d10=pow(10, nPlaces);
		long tl=roundl(man*d10);
		// Rounding can carry into an extra digit: 9.996 with 2 places gives tl=1000, and 1000/100
		// reaches 10, so tl becomes 100 and the exponent becomes 1, producing "1.00e+001".
		if(tl/d10>=10){
			tl=roundl(tl/10.0);
			iexp++;
		}
		
		s=String.valueOf(tl);
		// With 2 places "123" becomes "1.23"; a single digit, as with 0 places, gets no point.
		if (s.length()>1) s=insert(".",s,1);	//put in decimal point after 1st digit
		if (remove0s) s=trim0(s)+'e'+iexp; else
		if(iexp<0) s=s+"e-"+zeroPad(Math.abs(iexp),3);
		else s=s+"e+"+zeroPad(iexp,3);
		
		if(signLength==1) s='-'+s;
		return(right(s,field));
	}
	
	/**
	 * Rounds d·10^nPlaces to a long and puts the point nPlaces digits from the right: 3.14159 with
	 * 2 places gives tl=314 and "3.14".
	 */
	public static String fix(double d, int nPlaces, int field){
		String s;
		nPlaces=minMax(0,15,nPlaces);
		if (d==0){
			if (nPlaces==0) s="0"; else s="0."+makeString('0',nPlaces);
			return(right(s,field));
		}
		double nPlaces10=Math.pow(10,nPlaces);
		// Values too small to show a nonzero digit, such as 0.004 with 2 places (below 0.01), and
		// values whose scaled form reaches 1e16 are handed to sci instead.
		if(Math.abs(d)<1/nPlaces10 || Math.abs(d)*nPlaces10>=1e16){
			return(sci(d,nPlaces,field,false));
		}
		int signLength=d<0?1:0;
		if(signLength==1) d=Math.abs(d);
		long tl=roundl(d*nPlaces10);
		s=String.valueOf(tl);
		// Fewer digits than nPlaces+1 means the value is below 1 and needs leading zeros: 0.05
		// with 2 places gives tl=5, padded to "0.05".
		if (s.length()<nPlaces+1) s="0."+makeString('0',nPlaces-s.length())+s;
		else if (nPlaces>0) s=insert(".",s,s.length()-nPlaces);
		if(signLength==1) s='-'+s;
		return(right(s,field));
	}

	/**
	 * Engineering notation: the exponent is iexponent rounded down to a multiple of 3, so the
	 * mantissa lies from 1 up to 1000; nPlaces is capped at 12.
	 */
	public static String eng(double d, int nPlaces, int field){
		int iexp;
		String s;
		nPlaces=minMax(0,12,nPlaces);
		if (d==0){
			if (nPlaces==0) s=right("0"+"e+000",field);
			else s=right("0."+makeString('0',nPlaces)+"e+000",field);
			return(s);
		}
		int signLength=d<0?1:0;
		if (signLength==1) d=Math.abs(d);
		iexp=iexponent(d);
		// floorDiv rather than / keeps negative exponents rounding down: 0.05 has iexponent -2,
		// which becomes -3, so with 2 places tl=roundl(0.05*100/0.001)=5000 and the text is
		// "50.00e-003".
		iexp=floorDiv(iexp,3)*3;
		double nPlaces10=pow(10, nPlaces);

		double iexp10=pow(10,iexp);
		long tl=roundl(d*nPlaces10/iexp10);
		// Carry past 1000: 999.999 with 2 places gives tl=100000, which is 1000 once scaled, so tl
		// becomes 100 and the exponent 3, giving "1.00e+003".
		if (tl/nPlaces10>=1000){
			tl=roundl(tl/1000.0);
			iexp+=3;
		}
		s=String.valueOf(tl);
		if(nPlaces>0) s=insert(".",s,s.length()-nPlaces);
		if(iexp<0) s=s+"e-"+zeroPad(Math.abs(iexp),3);
		else s=s+"e+"+zeroPad(iexp,3);
		if(signLength==1) s='-'+s;
		return(right(s,field));
	}
	
	/**
	 * Drawing context shared by every draw method; init, paint and mouseDown each replace it
	 * before drawing, and mouseDown disposes it at the end.
	 */
	Graphics g;
	Font propFont;
	Font monoFont;
	FontMetrics propFontMetrics;
	FontMetrics monoFontMetrics;
	/**
	 * Scratch corner lists that drawButton reuses for each outline.
	 */
	int[] lineX=new int[5];
	int[] lineY=new int[5];
	
	static String notInBin="Sorry.  This key has no effect in Bin mode.";
	static String onlyInHex="Sorry.  This key only works in Hex mode.";
	static String onlyInDec="Sorry.  This key only works in Fix/Sci/Eng modes.";
	
	/**
	 * One of the display constants below; drawReg formats by it and buildNumber accepts or refuses
	 * keys by it.
	 */
	int displayMode;
	static final int displayFix=0;
	static final int displaySci=1;
	static final int displayEng=3;
	static final int displayHex=4;
	static final int displayBin=5;
	
	/**
	 * Decimal places for Fix, Sci and Eng, set to 0-15 by the key pressed after choosing one of
	 * those modes.
	 */
	int displayDigits=4;

	/**
	 * Text of the number being typed into x; while it is empty no entry is in progress and drawReg
	 * formats x from reg[0].
	 */
	String numString="";
	/**
	 * The stack: index 0 is x, then y, z and t.
	 */
	double[] reg={0,0,0,0};
	/**
	 * Sixteen slots addressed 0-F by store and recall; slots 0-5 also hold the statistics sums n,
	 * Σx, Σx², Σy, Σy², Σxy.
	 */
	double[] store={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	boolean degreeMode=true;
	/**
	 * When false, the next typed number replaces x instead of pushing the stack; Enter, clx and
	 * clearing an error set it false, and mouseDown sets it true before each key.
	 */
	boolean stackEnabled=true;
	/**
	 * x as it was before the last single-result operation, brought back by the last x key.
	 */
	double lastX;
	
	/**
	 * Decides how the next key is used: storeMode, recallMode and digitMode take a digit key, and
	 * helpMode shows the key's help text instead of running it.
	 */
	int mode;
	static int regularMode=0;
	static int storeMode=1;
	static int recallMode=2;
	static int helpMode=3;
	static int digitMode=4;

	static final int nCols=10,nRows=10;
	/**
	 * Key table indexed [col][row]: "b:" marks a button, "r:" a radio choice and an empty string
	 * no key; the name runs from index 2 to the next ':' and the rest is the help text.
	 */
	static final String[][] help=
	{
		{
			"b:CoCalc: ver 1.03. Freeware: Sample Labs: www.samplelabs.example",
			"",
			"",
			"",
			"",
			"r:Fix: Display a fixed number of decimal digits (0 - F).",
			"b:1/x: Set x=1/x, y=y, z=z, t=t.",
			"b:y^x: Set x=y^x, y=z, z=t, t=t.",
			"b:n!: Set x=factorial(round(x)), e.g., 4!=1*2*3*4.",
			"b:%: Set x=x*y/100, y=y, z=z, t=t.",	//10
		},//0													//0
		{
			"b:Help: For help, press 'Help' then press another button.",   	
			"",  	
			"",  	
			"",
			"",																//1
			"r:Sci: Display numbers in scientific notation (with 0 - F digits).",
			"b:x^2: Set x=x^2, y=y, z=z, t=t.",
			"b:x^0.5: Set x=square root of x, y=y, z=z, t=t.",
			"b:asin: Set x=arcsin(x), y=y, z=z, t=t.  Note Rad|Deg setting.",
			"b:sin: Set x=sin(x), y=y, z=z, t=t.  Note Rad|Deg setting.",	//10
		},//1													//1
		{
			"r:Deg: Trigonometric functions will be done in degrees.",
			"",
			"",
			"",
			"",																//2
			"r:Eng: Display numbers in engineering notation (with 0 - F digits).",
			"b:ln: Set x=the natural log (base e) of x.",
			"b:e^x: Set x=e to the x.  Also called natural antilog.",
			"b:acos: Set x=arccos(x), y=y, z=z, t=t.  Note Rad|Deg setting.",
			"b:cos: Set x=cos(x), y=y, z=z, t=t.  Note Rad|Deg setting.",	//10
		},//2													//2
		{
			"r:Rad: Trigonometric functions will be done in radians.",
			"",  
			"",
			"",
			"",																//3
			"r:Hex: Display rounded numbers in hexadecimal format.",
			"b:log: Set x=the natural log (base 10) of x.",
			"b:10^x: Set x=10 to the x.  Also called common antilog.",
			"b:atan: Set x=arctan(x), y=y, z=z, t=t.  Note Rad|Deg setting.",
			"b:tan: Set x=tan(x), y=y, z=z, t=t.  Note Rad|Deg setting.",   	//10	
		},//3													//3
		{
			"",
			"",
			"",
			"",
			"",																//4
			"r:Bin: Display rounded numbers in binary format.",
			"b:frac: Set x=the fractional part of x, y=y, z=z, t=t.",
			"b:int: Set x=the integer part of x, y=y, z=z, t=t.",
			"b:->Rec: to Rectangular: Set x=x*cos(y), y=x*sin(y), z=z, t=t.",
			"b:->Pol: to Polar: Set x=sqrt(x^2+y^2), y=arcTan2(y,x), z=z, t=t.",//10
		},//4													//4
		{
			"b:D: If in Hex mode, append 'D' to the number in x.",
			"b:A: If in Hex mode, append 'A' to the number in x.",
			"b:7: Append '7' to the number in x.",
			"b:4: Append '4' to the number in x.",
			"b:1: Append '1' to the number in x.",
			"b:0: Append '0' to the number in x.",
			"b:last x: Set x=last x, y=x, z=y, t=z.",  
			"b:pi: Set x=3.14159265359, y=x, z=y, t=z.",
			"b:->Deg: Change x from Radians to Degrees: Sets x= x / 2pi * 360.",
			"b:->Rad: Change x from Degrees to Radians: Sets x= x * 360 / 2pi.",
		},//5													//5
		{
			"b:E: If in Hex mode, append 'E' to the number in x.",
			"b:B: If in Hex mode, append 'B' to the number in x.",
			"b:8: Append '8' to the number in x.",
			"b:5: Append '5' to the number in x.",
			"b:2: Append '2' to the number in x.",
			"b:.: Append '.' to the number in x.", 
			"b:store: Store x in a slot (press 0 - F).",
			"b:recall: Recall x from a stored value (press 0 - F).",
			"b:clrReg: Clears the storage registers (0-F). Do it before Statistics.",
			"b:L.R.: Linear Regression: x=intercept, y=slope, z=z, t=t.",	   //10
		},//6													//6
		{
			"b:F: If in Hex mode, append 'F' to the number in x.",
			"b:C: If in Hex mode, append 'C' to the number in x.",
			"b:9: Append '9' to the number in x.",
			"b:6: Append '6' to the number in x.",
			"b:3: Append '3' to the number in x.",
			"b:Enter: Set x=x. y=x, z=y, t=z.",
			"b:x<->y: Swap the x and y register values, z=z, t=t.",
			"b:roll Dn: roll down: Sets x=y, y=z, z=t, t=x.",
			"b:S.D.: Sets x=standard deviation x's, y=s.d. y's, z=z, t=t.",
			"b:mean: Sets x=mean of x's, y=mean of y's, z=z, t=t.", //10
		},//7													//7
		{
			"b:chs: Change the sign of x (or its exponent).", 
			"b:eex: If in Fix/Sci/Eng modes, enter an exponent for x.",
			"b:/: Set x=x/y, y=z, z=t, t=t.",
			"b:x: Set x=x*y, y=z, z=t, t=t.",
			"b:-: Set x=x-y, y=z, z=t, t=t.",
			"b:+: Set x=x+y, y=z, z=t, t=t.",
			"b:clx: clear x: Set x=0, y=y, z=z, t=t.",
			"b:<-: When entering a number, this backspaces.",
			"b:y^,r: Sets x=expected y, y=correlation coefficient (r), z=z, t=t.",
			"b:x^,r: Sets x=expected x, y=correlation coefficient (r), z=z, t=t.",//10
		},	//8													//8
		{
			"b:div: Set x=round(y) integerDivide round(x), y=z, z=t, t=t.",
			"b:mod: Set x=round(y) modulus round(x), y=z, z=t, t=t.",
			"b:>>: Set x=round(y) shiftRight round(x), y=z, z=t, t=t.",
			"b:<<: Set x=round(y) shiftLeft round(x), y=z, z=t, t=t.",  
			"b:and: Set x=round(y) and round(x), y=z, z=t, t=t.", 
			"b:or: Set x=round(y) or round(x), y=z, z=t, t=t.",
			"b:xor: Set x=round(y) xor round(x), y=z, z=t, t=t.", 
			"b:not: Set x=64bit 2's complement of round(x), y=y, z=z, t=t.",
			"b:Sig-: s0=s0-1, s1=s1-x, s2=s2-x^2, s3=s3-y, s4=s4-y^2, s5=s5-xy; x=s0.",
			"b:Sig+: s0=s0+1, s1=s1+x, s2=s2+x^2, s3=s3+y, s4=s4+y^2, s5=s5+xy; x=s0.", //10
		}	//9													//9
	};
	
	/**
	 * Creates the two fonts and reads their metrics by setting each on the context in turn; the
	 * widths are needed later to center key labels and right-align register text.
	 */
	public void init(){
		g=getGraphics();
		setBackground(Color.white);

		monoFont=new Font("Courier",Font.BOLD,basicSize(13));
		propFont=new Font("Helvetica",Font.BOLD,basicSize(11));
		g.setFont(monoFont);
		monoFontMetrics=g.getFontMetrics();
		g.setFont(propFont);
		propFontMetrics=g.getFontMetrics();
 	}
	
	public String getAppletInfo(){
		return("CoCalc ver. 1.03. Freeware from Sample Labs: 800 555-0100,\n email: info@samplelabs.example, http://www.samplelabs.example,\n mail: PO Box 0000, Anytown, ST 00000, USA.\nRead CoCalc.html for more extensive documentation.");
	}
	
	/**
	 * For Fix, Sci and Eng it also enters digitMode; since mouseDown acts on the mode saved before
	 * the key ran, the next key press, not this one, supplies the digit count. Clearing numString
	 * ends any entry, whose value is already in x.
	 */
	void setDisplayMode(int tDisplayMode) {
		displayMode=tDisplayMode;
		if (displayMode!=displayHex && displayMode!=displayBin){
			mode=digitMode;
			helpMessage("Specify the number of decimal places (0 - F)...");
		}
		numString="";
		drawAllRadioButtons();
		drawReg();
	}
	
	/**
	 * Extracts the label from the table string: "b:1/x: ..." gives "1/x"; cells outside the grid
	 * give "".
	 */
	String buttonName(int col, int row){
		if (col<0 || row<0 || col>=nCols || row>=nRows) return("");
		return(substring(help[col][row],2,help[col][row].indexOf(':',2)));
	}
		
	/**
	 * Draws the border and a bevel whose light and dark edges swap when selected, so the key looks
	 * pressed; cells not marked 'b' are skipped. An empty title leaves the label painted earlier
	 * in place, since nothing fills the cell.
	 */
	void drawButton(int col, int row, String title, boolean selected){
		if (charAt(help[col][row],0)!='b') return;
		lineX[0]=col*buttonSizeX;
		lineY[0]=(row+1)*buttonSizeY;
		
		lineX[1]=lineX[0];
		lineY[1]=lineY[0]-buttonSizeY;

		lineX[2]=lineX[1]+buttonSizeX;
		lineY[2]=lineY[1];
		
		lineX[3]=lineX[2];
		lineY[3]=lineY[0];
		
		lineX[4]=lineX[0];
		// The fifth point repeats the first so drawPolygon closes the outline.
		lineY[4]=lineY[0];

		g.setColor(Color.black);
		g.drawPolygon(lineX,lineY,5); // border
		
		// Moves the corners one pixel inward so the bevel lines sit inside the black border.
		lineX[0]++; // 3d
		lineX[1]++;
		lineX[2]--;
		lineY[0]--;
		lineY[1]++;
		lineY[2]++;
		
		if (selected) g.setColor(Color.lightGray);
		else g.setColor(Color.white);
		g.drawLine(lineX[0],lineY[0],lineX[1],lineY[1]);
		g.drawLine(lineX[1],lineY[1],lineX[2],lineY[2]);

		// Turns the middle corner into the bottom-right one, so the second pair of lines draws the
		// bottom and right edges.
		lineX[1]=lineX[2];
		lineY[1]=lineY[0];
		
		if (selected) g.setColor(Color.white);
		else g.setColor(Color.lightGray);
		g.drawLine(lineX[0],lineY[0],lineX[1],lineY[1]);
		g.drawLine(lineX[1],lineY[1],lineX[2],lineY[2]);
		
		// The two top-left keys get red labels.
		if (row==0 && col<=1) g.setColor(Color.red);
		else g.setColor(Color.black);
		g.setFont(propFont);
		int x2=propFontMetrics.stringWidth(title)/2;
		g.drawString(title,col*buttonSizeX+buttonSizeX/2-x2,row*buttonSizeY+textOffset);
	}
	
	/**
	 * A filled dot, black when selected and light gray otherwise, inside a ring, with the label to
	 * its right.
	 */
	void drawRadioButton( int col, int row, String title, boolean selected)
	{
		if( selected) g.setColor( Color.black);
		else g.setColor( Color.lightGray);
		g.fillOval( col*buttonSizeX+basicSize(5), row*buttonSizeY+basicSize(5), basicSize(6), basicSize(6));
		g.setColor( Color.black);
		g.drawOval( col*buttonSizeX+basicSize(2), row*buttonSizeY+basicSize(2), basicSize(11), basicSize(11));
		g.setFont( propFont);
		g.drawString( title, col*buttonSizeX+basicSize(16), row*buttonSizeY+textOffset);
	}
	
	/**
	 * Redraws the Deg/Rad pair and the five display-mode choices from degreeMode and displayMode.
	 */
	void drawAllRadioButtons()
	{
		drawRadioButton( 2, 0, buttonName(2,0), degreeMode);
		drawRadioButton( 3, 0, buttonName(3,0), !degreeMode);

		drawRadioButton( 0, 5, buttonName(0,5), displayMode==displayFix);
		drawRadioButton( 1, 5, buttonName(1,5), displayMode==displaySci);
		drawRadioButton( 2, 5, buttonName(2,5), displayMode==displayEng);
		drawRadioButton( 3, 5, buttonName(3,5), displayMode==displayHex);
		drawRadioButton( 4, 5, buttonName(4,5), displayMode==displayBin);
	}
	
	/**
	 * Erases the register area and redraws x, y, z and t from the bottom up (x in row 4, t in row
	 * 1), right-aligned at the right edge of the fifth column.
	 */
	void drawReg()
	{
		g.setColor( Color.lightGray);
		g.fillRect( basicSize(15), buttonSizeY+basicSize(1), 5*buttonSizeX-basicSize(16), 4*buttonSizeY-basicSize(2));	//erase

		g.setColor( Color.blue);
		g.setFont( monoFont);
		
		for( int i=0; i<4; i++)
		{
			String ts;
			// x shows the typed text while an entry is in progress, so partial input such as
			// "1.5e-" stays visible.
			if( i==0 && numString.length()!=0) ts=numString;
			else
			if( reg[i]>=bigDouble) ts="error";
			else
			if( displayMode==displayFix) ts=fix(reg[i],displayDigits,0);
			else
			if( displayMode==displaySci) ts=sci(reg[i],displayDigits,0,false);
			else
			if( displayMode==displayEng) ts=eng(reg[i],displayDigits,0);
			else
			if( displayMode==displayHex){
				// Hex and binary show the rounded value as a long; magnitudes at or beyond bigLong
				// show "error".
				if(Math.abs(reg[i])>=bigLong) ts="error";
				else ts=longToString(roundl(reg[i]),0,16);
			} else 
			if( displayMode==displayBin){
				if(Math.abs(reg[i])>=bigLong) ts="error";
				else ts=longToString(roundl(reg[i]),0,2);
			} else ts="error";
			// The right edge is 5*40-3 = 197 pixels; text whose left end would fall left of x=15,
			// over the register labels, is replaced by a notice.
			int tx=5*buttonSizeX-basicSize(3)-monoFontMetrics.stringWidth(ts);
			if ( tx<15){
				ts="Number too long!";
				tx=15;
			}
			g.drawString(ts, tx, (4-i)*buttonSizeY+textOffset);
		}
	}

	/**
	 * Binary operators call this after writing x: y takes z and z takes t, while t keeps its
	 * value.
	 */
	void rollDownZT(){
		reg[1]=reg[2];
		reg[2]=reg[3];
	}

	/**
	 * Pushes: t is lost, and x stays while also being copied into y.
	 */
	void enterUp(){
		for (int i=3; i>=1; i--) reg[i]=reg[i-1];
	}
	
	/**
	 * Applies one entry key to numString, then parses numString into x; a lone "0" is dropped
	 * first so the next digit replaces it.
	 */
	void buildNumber(char ch, boolean tStackEnabled){
		String typed=numString;
		if (numString.equals("0")) numString="";
		//0-9
		if (ch>='0' && ch<='9'){
			if (displayMode==displayBin){	//Bin mode
				if (ch!='0' && ch!='1') helpMessage(notInBin);
				else numString=numString.concat(String.valueOf(ch));
			} else numString=numString.concat(String.valueOf(ch));	//other modes
		}//end '0'-'9'
		//A-F
		else if (ch>='A' && ch<='F'){	//Hex keys
			if (displayMode==displayHex)
			numString=numString.concat(String.valueOf(ch));
			else helpMessage(onlyInHex);
		}	//end else 'A'-'F'
		//-
		else if (ch=='-'){	//minus
			// '-' toggles the sign of the mantissa when no 'e' is typed and of the exponent after
			// one: "12e5" becomes "12e-5", and pressing again gives "12e5".
			int ePos=numString.indexOf('e');
			if( ePos<0){
				int mPos=numString.indexOf('-');
				if (mPos>=0) numString=delete(numString, mPos,1);
				else numString=insert("-", numString, 0);
			} else {
				int mPos=numString.indexOf('-',ePos+1);
				if (mPos>=0) numString=delete(numString, mPos,1);
				else numString=insert("-", numString, ePos+1);
			}
		}	//end '-'
		//.
		else if( ch=='.'){	//'.'
			if (displayMode==displayHex || displayMode==displayBin)
			helpMessage(onlyInDec);
			else if (numString.indexOf('.')<0 && numString.indexOf('e')<0){
				if (numString.length()==0) numString="0";
				numString=numString.concat(String.valueOf(ch));
			}
		}	//end '.'
		//e
		else if( ch=='e'){	//'e'
			if (displayMode==displayHex || displayMode==displayBin)
			helpMessage(onlyInDec);
			else if (numString.indexOf(ch)<0){
				// An exponent typed first starts from "1", so "e" then "3" gives 1e3.
				if (numString.length()==0) numString="1";
				numString=numString.concat(String.valueOf(ch));
			}	
		}	//end 'e'
		//<-
		else if( ch=='<'){
			// Backspace; on an empty entry delete returns "".
			numString=delete(numString,numString.length()-1,1);
    		}
		// A key that the mode refuses, or a backspace with nothing typed, leaves the entry, x and
		// the stack as they were.
		if (numString.equals(typed.equals("0")?"":typed)) {numString=typed; return;}
		// The first accepted key of a new entry pushes the stack unless the previous key disabled
		// it, such as Enter, in which case the entry overwrites x.
		if (typed.length()==0 && tStackEnabled) enterUp();

		//:::::::::::::::::FILL REGISTERS::::::::::::::::::
		String tns=numString;
		ch=charAt(tns,tns.length()-1);
		// A trailing '-' or 'e' gets a '0' for parsing only: "12e" parses as 12e0 and "-" as -0,
		// while numString keeps what was typed.
		if(ch=='-' || ch=='e') tns+='0';
		// Backspacing the whole entry away leaves "0" with x=0.
		if (tns.equals("")){
			numString="0";
			reg[0]= 0;
		} else if (displayMode==displayBin){
			// Binary and hex entries parse as longs; a failure comes back as bigLong and becomes
			// the error marker.
			reg[0]=toLong(tns,2);
			reg[0]=(Math.abs(reg[0])>=bigLong)?bigDouble:reg[0];
		} else if (displayMode==displayHex){
			reg[0]=toLong(tns,16);
			reg[0]=(Math.abs(reg[0])>=bigLong)?bigDouble:reg[0];
		} else reg[0]=toDouble(tns);
	}
	
	int getDigit(){
		return( 0);
	}

	/**
	 * Repaints the whole layout: the gray field, an outer frame, the line above the bottom strip
	 * that helpMessage writes to, every 'b' key, the radio choices, the register labels and the
	 * registers.
	 */
	public void paint( Graphics tg){
		g=tg;
		int row, col;
		g.setColor( Color.lightGray);
		g.fillRect( 0, 0, nCols*buttonSizeX+1, (nRows+1)*buttonSizeY);
		g.setColor( Color.black);
		g.drawRect( 0, 0, nCols*buttonSizeX, (nRows+1)*buttonSizeY);
		g.drawLine( 0, nRows*buttonSizeY, nCols*buttonSizeX, nRows*buttonSizeY);

		for( row=0; row<nRows; row++)
		{
			for( col=0; col<nCols; col++)
			{
				if( charAt( help[col][row], 0)=='b')
				drawButton( col, row, buttonName( col, row), false);
			}
		}
		drawAllRadioButtons();

		g.setColor( Color.black);
		g.setFont( propFont);
		g.drawString("t:",4,buttonSizeY+textOffset);
		g.drawString("z:",4,2*buttonSizeY+textOffset);
		g.drawString("y:", 4,3*buttonSizeY+textOffset);
		g.drawString("x:",4,4*buttonSizeY+textOffset);
		
		drawReg();
	}

	/**
	 * Clears the strip below the key grid and writes msg in red; an empty msg just clears it.
	 */
	void helpMessage(String msg){
		g.setColor(Color.lightGray);
		g.fillRect(1,nRows*buttonSizeY+1,nCols*buttonSizeX-1,buttonSizeY-2);
		g.setColor(Color.red);
		g.setFont(propFont);
		g.drawString(msg,basicSize(4),nRows*buttonSizeY+textOffset);
	}

	/**
	 * r1*r2 − r3*r4 through the guarded operations, so an overflow anywhere becomes the error
	 * marker.
	 */
	double msm(double r1, double r2, double r3, double r4){
		return(subtract(multiply(r1,r2),multiply(r3,r4)));
	}
	
	/**
	 * Correlation from the sums: (Σxy − ΣxΣy/n) over √((Σx² − (Σx)²/n)(Σy² − (Σy)²/n)). For points
	 * (1,2) and (2,4) the sums are n=2, Σx=3, Σx²=5, Σy=6, Σy²=20, Σxy=10, giving 1/√(0.5·2) = 1.
	 * n of 0 gives the error marker, and zero spread makes sqrt give 0, which divide reports as an
	 * error.
	 */
	double correlation(){
		if(store[0]>bigDouble || store[0]==0) return(bigDouble);
		double r1=subtract(store[5],multiply(store[1],store[3]/store[0]));
		double r2=subtract(store[2],multiply(store[1],store[1]/store[0]));
		double r3=subtract(store[4],multiply(store[3],store[3]/store[0]));
		return(divide(r1,sqrt(multiply(r2,r3))));
	}

	/**
	 * Least-squares intercept (ΣyΣx² − ΣxΣxy)/(nΣx² − (Σx)²); for the points above (6·5 −
	 * 3·10)/(10 − 9) = 0.
	 */
	double intercept(){
		return(divide(msm(store[3],store[2],store[1],store[5]),
			msm(store[0],store[2],store[1],store[1])));
	}
	
	/**
	 * Least-squares slope (nΣxy − ΣxΣy)/(nΣx² − (Σx)²); for the points above (20 − 18)/1 = 2.
	 */
	double slope(){
		return(divide(msm(store[0],store[5],store[1],store[3]),
			msm(store[0],store[2],store[1],store[1])));
	}
	
	/**
	 * Runs the action of the key at (col,row) against reg, store and lastX. Entry keys (digits,
	 * A-F, point, chs, eex, backspace) do nothing here and only return their character for
	 * mouseDown to route; the other keys return 0. oStackEnabled is the stack flag from before
	 * this key, used by keys that push a new value.
	 */
	char processButton(int col, int row, boolean oStackEnabled){
		char chDigit=0;
		if (col==0) {
	    		if (row==0) {
		    		// The top-left key repaints everything and shows the text of its own table
		    		// entry after the "b:" prefix.
		    		paint(g);
				helpMessage(copy(help[0][0],2,255));
	    		} 
			else if (row==5) setDisplayMode(displayFix);
	    		else if (row==6) {
		    		lastX=reg[0];	//-----------1/x
		    		reg[0]=divide(1,reg[0]);
			}
			else if (row==7) {	//-----------y^x
	    			lastX=reg[0];
				// y^x as e^(x·ln y). A non-positive y makes ln return the error marker, multiply
				// passes it on, and e raised to it is infinite, so x then shows error.
				reg[0]=pow(Math.E,multiply(reg[0],ln(reg[1])));
				rollDownZT();
	    		}
			else if (row==8) {	//-----------factorial
    				lastX=reg[0];
				// 166! is about 9e297, below bigDouble, while 167! is about 1.5e300, so inputs
				// above 166 are reported as an error without looping. A negative x rounds to a
				// negative n, the loop does not run and the result is 1.
				if(reg[0]>166) {
					reg[0]=bigDouble;
					return(chDigit);
				}
				int n=roundi(reg[0]);
				reg[0]=1;
				for(int i=2; i<=n; i++){
					reg[0]*=i;
				}
			}
			else if (row==9) {	//-----------%
    				lastX=reg[0];
				reg[0]=divide(multiply(reg[0],reg[1]),100);
			}
		}//end col==0

		else if (col==1) {
			if (row==5) setDisplayMode(displaySci);
			else if (row==6) {	//-----------x^2
	    			lastX=reg[0];
	    			reg[0]=multiply(reg[0],reg[0]);
			}
			else if (row==7) {	//-----------sqrt
				lastX=reg[0];
				reg[0]=sqrt(reg[0]);
	   		 }
			else if (row==8) {	//-----------asin
	    			lastX=reg[0];
			    	reg[0]=asin(reg[0]);
				// Inverse functions produce radians and convert when Deg is selected; sin, cos and
				// tan convert their input the other way first.
				if(degreeMode) reg[0]=degrees(reg[0]);
			}
			else if( row==9){	//-----------sin
		    		lastX=reg[0];
				if(degreeMode) reg[0]=radians(reg[0]);
				reg[0]=sin(reg[0]);
			}
        	}//end col==1

		//------------------COL==2-------------------
        	else if (col==2) {
			if (row==0){
		    		degreeMode=true;
					drawAllRadioButtons();
	    		}
			else if (row==5) setDisplayMode(displayEng);
			else if (row==6)	//-----------ln
			{
	    			lastX=reg[0];
			    	reg[0]=ln(reg[0]);
			}
			else if (row==7)	//-----------e^x
			{
	    			lastX=reg[0];
	    			reg[0]=pow(Math.E,reg[0]);
			}
			else if (row==8)	//-----------acos
			{
	    			lastX=reg[0];
				reg[0]=acos(reg[0]);
				if(degreeMode) reg[0]=degrees(reg[0]);
			}
			else if (row==9)	//-----------cos
			{
	   			lastX=reg[0];
				if(degreeMode) {
					reg[0]=radians(reg[0]);
				}
				reg[0]=cos(reg[0]);
			}
        	}//end col==2

        	//------------------COL==3-------------------
        	else if( col==3)
        	{
			if (row==0)
	    		{
		    		degreeMode=false;	//-----------RadMode
					drawAllRadioButtons();
	    		}
			else if( row==5) {
				setDisplayMode(displayHex);
			}
			else if( row==6) {	//-----------log(x)
	    			lastX=reg[0];
				reg[0]=log(reg[0]);
			}
			else if( row==7) {	//-----------10^x
	    			lastX=reg[0];
	    			reg[0]=pow(10,reg[0]);
			}
			else if (row==8){	//-----------atan
	    			lastX=reg[0];
				// atan as the angle of (1, x), which atanXY puts in [0, 2π): x=-1 gives 7π/4, or
				// 315 in Deg mode.
				reg[0]=atanXY(1.,reg[0]);
				if(degreeMode) reg[0]=degrees(reg[0]);
			}
			else if( row==9)	//-----------tan
			{
		    		lastX=reg[0];
				if(degreeMode) {
					reg[0]=radians(reg[0]);
				}
				reg[0]=tan(reg[0]);
			}
        	}//end col==3

		//~~~~~~~~~~~~~~~~~~~~~~~~~COL==4~~~~~~~~~~~~~~~~~~~~~~~~~
        	else if (col==4) {
			if (row==5) setDisplayMode(displayBin);
			else if (row==6) {	//-----------frac
				lastX=reg[0];
				reg[0]= frac(reg[0]);
			}
			else if (row==7) {	//-----------int
	    			lastX=reg[0];
				reg[0]= trunc(reg[0]);
			}
			else if (row==8) {	//------------->Rec;
			    	// ->Rec takes r from x and the angle from y: r=2 at 90 degrees gives x≈0 and
			    	// y=2.
			    	double r=reg[0];
				double theta=reg[1];
				if(degreeMode) theta=radians(theta);
				reg[0]=multiply(r,cos(theta));
				reg[1]=multiply(r,sin(theta));
			}
			else if (row==9) {	//------------->Pol
		    		double tx=reg[0];
		    		double ty=reg[1];
				// ->Pol sets x to √(x²+y²) and y to the angle of (x,y) in [0, 2π), so (0,-1) gives
				// 1 and 270 in Deg mode.
				reg[0]=hypot(tx,ty);
				reg[1]=atanXY(tx,ty);
				if( degreeMode) reg[1]=degrees( reg[1]);
			}
       		}//end else

        	//~~~~~~~~~~~~~~~~~~~~~~~~~COL==5~~~~~~~~~~~~~~~~~~~~~~~~~
        	else if (col==5) {
			if (row==0) chDigit='D';
			else if (row==1) chDigit='A';
			else if (row==2) chDigit='7';
			else if (row==3) chDigit='4';
			else if (row==4) chDigit='1';
			else if (row==5) chDigit='0';
			else if( row==6) {
				// last x and pi push the stack unless the previous key disabled it, then set x.
				if(oStackEnabled) enterUp();
				reg[0]=lastX;
			}
			else if( row==7) {
				if(oStackEnabled) enterUp();
				reg[0]=Math.PI;	//----------PI
			}
			else if( row==8) {
				lastX=reg[0];
				reg[0]=degrees( reg[0]);	//----------RadToDeg
			}
			else if (row==9) {
				lastX=reg[0];
				reg[0]=radians(reg[0]);		//-----------DegToRad
			}
       		}//end else

        
		//~~~~~~~~~~~~~~~~~~~~~~~~~COL==6~~~~~~~~~~~~~~~~~~~~~~~~~
		else if (col==6) {
			if (row==0) chDigit='E';
			else if (row==1) chDigit='B';
			else if (row==2) chDigit='8';
			else if (row==3) chDigit='5';
			else if (row==4) chDigit='2';
			else if (row==5) chDigit='.';
			else if (row==6){	// Store
				// The slot digit comes with the next key; mouseDown completes the store from the
				// saved mode.
				mode=storeMode;
				helpMessage("Enter the slot number ('0' to 'F') in which to store x...");
			}
			else if (row==7){
				mode=recallMode;	// Recall
				helpMessage("Enter the slot number ('0' to 'F') from which to recall x...");
			}
			else if (row==8) {	// CLS
	    			// This also zeroes the statistics sums held in slots 0-5.
	    			for (int i=0; i<16; i++) store[i]=0;
			}
			else if (row==9) {	// Lin Reg
		    		// The intercept and slope overwrite x and y; z and t are kept.
		    		reg[0]=intercept();
		    		reg[1]=slope();
			}
		}//end else

        
		//~~~~~~~~~~~~~~~~~~~~~~~~~COL==7~~~~~~~~~~~~~~~~~~~~~~~~~
		else if (col==7) {
			if (row==0) chDigit='F';
			else if (row==1) chDigit='C';
			else if (row==2) chDigit='9';
			else if (row==3) chDigit='6';
			else if (row==4) chDigit='3';
			else if( row==5) {	// Enter
				// Pushes and disables the stack, so the next typed number replaces the copy of x
				// left in x.
				enterUp();
				stackEnabled=false;
			}
			else if( row==6)	// Exchange x,y	
			{
		    		double d=reg[1];
				reg[1]=reg[0];
				reg[0]=d;
			}
			else if( row==7)	// RollDown
			{
				double d=reg[0];
				// Rotates: x takes y, y takes z, z takes t and t takes the old x.
				for( int i=0; i<3; i++) reg[i]=reg[i+1];
				reg[3]=d;
			}
			else if( row==8)	// S.D.
			{
				// Two pushes when the stack is enabled, one otherwise, leave the old x and y (or
				// old y and z) in z and t beneath the two results. Sample s.d. is √((nΣx² −
				// (Σx)²)/(n(n−1))): for the points above √((10−9)/2) ≈ 0.707 for x; n of 0 or 1
				// makes the divisor 0 and gives error.
				if( oStackEnabled) enterUp();
				enterUp();
				reg[0]=sqrt( divide( msm(store[0],store[2],store[1],store[1]), multiply(store[0],store[0]-1)));
				reg[1]=sqrt( divide( msm(store[0],store[4],store[3],store[3]),	multiply(store[0],store[0]-1)));
			}
			else if( row==9) //Mean
			{
				if(oStackEnabled) enterUp();
				enterUp();
				// Means are Σx/n and Σy/n; with n=0 divide reports an error.
				reg[0]=divide( store[1], store[0]);
				reg[1]=divide( store[3], store[0]);
			}
		}//end else

        
		//~~~~~~~~~~~~~~~~~~~~~~~~~COL==8~~~~~~~~~~~~~~~~~~~~~~~~~
		else if (col==8) {
			if (row==0) {
					chDigit='-';	//------------sign
			}
			else if (row==1) chDigit='e';	//------------e+-
			else if (row==2) {
				lastX=reg[0];	//------------/
				// Binary operators take y as the left operand: 8 Enter 2 / gives 4.
				reg[0]=divide(reg[1],reg[0]);
				rollDownZT();
			}
			else if (row==3) {
				lastX=reg[0];	//------------x
				reg[0]=multiply(reg[1],reg[0]);
				rollDownZT();
			}
			else if (row==4) {
				lastX=reg[0];	//-------------
				reg[0]=subtract(reg[1],reg[0]);
				rollDownZT();
			}
			else if (row==5) {
				lastX=reg[0];	//------------+
				reg[0]=add(reg[1], reg[0]);
				rollDownZT();
			}
			else if( row==6) {
				reg[0]=0;	//------------CLx
		    		numString="";
				stackEnabled=false;
			}
			else if (row==7) {
				// With nothing typed and x showing error, this key clears x to 0; otherwise it
				// backspaces the entry.
				if( numString.equals("") && reg[0]>=bigDouble) {
					reg[0]=0;	// CLr
					stackEnabled=false;
				}
				else chDigit='<';
			}
			else if (row==8) {	//-----------y^
		    		// y^ and x^ move y to z and z to t by hand, then set x to the estimate and y
		    		// to r: with intercept 0 and slope 2, y^ of 3 is 6 and x^ of 4 is 2.
		    		reg[3]=reg[2];
				reg[2]=reg[1];
				reg[0]=add(intercept(),multiply(slope(),reg[0]));
				reg[1]=correlation();
			}//end y^
			else if (row==9) {	//-----------x^
		    		reg[3]=reg[2];
				reg[2]=reg[1];
				reg[0]=divide(subtract(reg[0],intercept()), slope());
				reg[1]=correlation();
       			}//end x^
		}//end else

	       	//~~~~~~~~~~~~~~~~~~~~~~~~~COL9~~~~~~~~~~~~~~~~~~~~~~~~~~
		else if( col==9) {

			if( row==0) {
				lastX=reg[0]; //-----------Div
				// Integer keys work on x and y rounded to longs; magnitudes at or beyond bigLong
				// and, for div and mod, a divisor rounding to 0 give the error marker. Java long
				// division truncates toward zero, so y=-7, x=2 gives div -3 and mod -1.
				if(Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong || roundl(reg[0])==0) {
					reg[0]=bigDouble;
				} else reg[0]=(roundl(reg[1])/roundl(reg[0]));
				rollDownZT();
			}
			else if( row==1) {
				lastX=reg[0]; //-----------Mod
				if(Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong || roundl(reg[0])==0) {
					reg[0]=bigDouble;
				} else reg[0]=(roundl(reg[1])%roundl(reg[0]));
				rollDownZT();
			}
			else if (row==2) {
				lastX=reg[0]; //----------->>
				if(Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) {
					reg[0]=bigDouble;
				} else reg[0]=(roundl(reg[1]) >> roundl(reg[0]));
				rollDownZT();
			}
			else if (row==3) {
				lastX=reg[0]; //-----------<<
				if(Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) {
					reg[0]=bigDouble;
				} else reg[0]=(roundl(reg[1]) << roundl(reg[0]));
				rollDownZT();
			}
			else if (row==4) {
				lastX=reg[0]; //-----------And
				if(Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) {
					reg[0]=bigDouble;
				} else reg[0]=(roundl(reg[0]) & roundl(reg[1]));
				rollDownZT();
			}
			else if (row==5) {
				lastX=reg[0]; //-----------Or
				if( Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) {
					reg[0]=bigDouble;
				} else reg[0]=(roundl(reg[0])| roundl(reg[1]));
				rollDownZT();
			}
			else if (row==6) {
				lastX=reg[0]; //-----------Xor
				if( Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) {
					reg[0]=bigDouble;
				} else reg[0]=(roundl(reg[0])^roundl(reg[1]));
				rollDownZT();
			}
			else if (row==7) {
				lastX=reg[0]; //------------Not
				if(Math.abs(reg[0])>=bigLong) {
					// Bitwise not gives -(n+1): 5 becomes -6.
					reg[0]=bigDouble;
				} else reg[0]=~roundl(reg[0]);
			}
			else if( row==8){
				// Sig- and Sig+ ignore the key only when x and y are both errors; if just one is,
				// n still changes and only the valid coordinate's sums, without Σxy, are updated.
				// x then shows n.
				if( !(reg[0]<bigDouble || reg[1]<bigDouble)) return(chDigit);
				store[0]=subtract(store[0],1);
				if(reg[0]<bigDouble) {
					store[1]=subtract(store[1],reg[0]);
					store[2]=subtract(store[2],multiply(reg[0],reg[0]));
				}
				if(reg[1]<bigDouble) {
					store[3]=subtract(store[3],reg[1]);
					store[4]=subtract(store[4],multiply(reg[1],reg[1]));
				}
				if(reg[0]<bigDouble && reg[1]<bigDouble){
					store[5]=subtract(store[5],multiply(reg[0],reg[1]));
				}
				reg[0]=store[0];
			}
			else if( row==9) {
				if( !(reg[0]<bigDouble || reg[1]<bigDouble)) return(chDigit);
				// Adds the point (x,y) into n, Σx, Σx², Σy, Σy² and Σxy in slots 0-5.
				store[0]=add(store[0],1);
				if(reg[0]<bigDouble) {
					store[1]=add(store[1],reg[0]);
					store[2]=add(store[2],multiply(reg[0],reg[0]));
				}
				if(reg[1]<bigDouble) {
					store[3]=add(store[3],reg[1]);
					store[4]=add(store[4],multiply(reg[1],reg[1]));
				}
				if(reg[0]<bigDouble && reg[1]<bigDouble){
					store[5]=add(store[5],multiply(reg[0],reg[1]));
				}
				reg[0]=store[0];
			}
				
		}//end else	
	    		return(chDigit);
		}//end processButton()

	/**
	 * Turns a click into a grid cell of 40 by 15 pixels and runs it. A pending help request shows
	 * the text of whatever is clicked; otherwise the key runs through processButton, and its
	 * returned character is consumed by a pending store, recall or digit count, applied as a sign
	 * change, or handed to buildNumber. Outside those pending modes, a key returning 0 ends the
	 * entry.
	 */
	public boolean mouseDown(Event e, int x, int y) {
		g=getGraphics();

		int col=x/buttonSizeX;
		int row=y/buttonSizeY;
		char digit=0;
		// Radio cells count as keys here; drawButton skips them when drawing.
		boolean isButton=col>=0 && col<nCols && row>=0 && row<nRows &&
			!help[col][row].equals("");
		if( isButton) drawButton(col,row,"",true);	//want to delay to see it!
		
		helpMessage("");	//clear helpMessage space
		if( mode==helpMode) {
	    		// A click outside the grid while help is pending shows the Help key's own text.
	    		if( row<0 || row>=nRows || col<0 || col>=nCols) {
		    		col=1;
				row=0;
	    		}
			helpMessage(copy(help[col][row],2,255));
			mode=regularMode;
		}
		else if( col==1 && row==0) {
			helpMessage("Press a key you want to know about...");
			mode=helpMode;
		}
		
		else if(isButton) {
			int oMode=mode;
			// The old flag goes to processButton and buildNumber, and the flag is set true, so
			// only keys that clear it again (Enter, clx, clearing an error) stop the next entry
			// from pushing.
			boolean oStackEnabled=stackEnabled;
			stackEnabled=true;

			char chDigit=processButton(col,row,oStackEnabled);
			int intDigit=-1;
			// Digit keys map to 0-15, e.g. 'A' is 10. Any other key gives -1.
			if (chDigit>='0' && chDigit<='9') intDigit=chDigit-'0';
			else if (chDigit>='A' && chDigit<='F') intDigit=chDigit-'A'+10;
			
			if (oMode==storeMode) {
				// Store copies x into the slot 0-15 given by the digit key.
				if (intDigit>=0) store[intDigit]=reg[0];
				else helpMessage("Sorry.  To store x, press 'store' then a digit ('0' - 'F').");
				mode=regularMode;
			}
			else if (oMode==recallMode) {
				if (intDigit>=0) {
					// Recall pushes the stack and then loads the slot into x.
					enterUp();
					reg[0]=store[intDigit];
				} else helpMessage("Sorry.  To recall x, press 'recall' then a digit ('0' - 'F').");
				mode=regularMode;
			}
			else if (oMode==digitMode) {
				if (intDigit>=0) displayDigits=intDigit;
				mode=regularMode;
			}
        		else if (chDigit=='-' && numString.length()==0) {
				// chs with no entry negates x directly; the error marker stays positive because
				// the error checks test only for values at or above bigDouble.
				if(Math.abs(reg[0])>= bigDouble) reg[0]= bigDouble;
				else reg[0]=-reg[0];
			}
			else if (chDigit!=0) {
		    		buildNumber(chDigit, oStackEnabled);
			}
			else numString="";
    		}//end else
		drawReg();

		if( isButton) {
			// Holds the pressed look for about 100 ms before restoring the raised key.
			delay(100);
			drawButton( col, row, "", false);
		}	//so you can see what key it was
		// The context came from getGraphics at the top and is released here; paint installs its
		// own.
		g.dispose();
		return true;
	}

	/**
	 * Maps typed characters to key cells and replays them as clicks at the top-left pixel of the
	 * cell. Letters a-f in either case are hex digit keys, so 'e' is the digit E rather than eex;
	 * 'x' multiplies, newline is Enter and '\b' is backspace. Every key press returns true, mapped
	 * or not.
	 */
	public boolean keyDown(Event e, int key){
		// Only key presses are handled.
		if (e.id!=Event.KEY_PRESS) return(false);
		int col= -1;
		int row= -1;
		if (key=='^') {col=0; row=7;}
		else if (key=='!') {col=0; row=8;}
		else if (key=='%') {col=0; row=9;}
		
		else if (key=='d') {col=5; row=0;}
		else if (key=='D') {col=5; row=0;}
		else if (key=='a') {col=5; row=1;}
		else if (key=='A') {col=5; row=1;}
		else if (key=='7') {col=5; row=2;}
		else if (key=='4') {col=5; row=3;}
		else if (key=='1') {col=5; row=4;}
		else if (key=='0') {col=5; row=5;}

		else if (key=='e') {col=6; row=0;}
		else if (key=='E') {col=6; row=0;}
		else if (key=='b') {col=6; row=1;}
		else if (key=='B') {col=6; row=1;}
		else if (key=='8') {col=6; row=2;}
		else if (key=='5') {col=6; row=3;}
		else if (key=='2') {col=6; row=4;}
		else if (key=='.') {col=6; row=5;}

		else if (key=='f') {col=7; row=0;}
		else if (key=='F') {col=7; row=0;}
		else if (key=='c') {col=7; row=1;}
		else if (key=='C') {col=7; row=1;}
		else if (key=='9') {col=7; row=2;}
		else if (key=='6') {col=7; row=3;}
		else if (key=='3') {col=7; row=4;}
		else if (key=='\n') {col=7; row=5;}

		else if (key=='/') {col=8; row=2;}
		else if (key=='x') {col=8; row=3;}
		else if (key=='-') {col=8; row=4;}
		else if (key=='+') {col=8; row=5;}
		else if (key=='\b') {col=8; row=7;}
		if (col!= -1) mouseDown(null,col*buttonSizeX,row*buttonSizeY);
		return(true);
	}
	
}
