/*
 * Runs a four-register stack calculator applet with registers x, y, z and t, sixteen storage
 * slots, and fixed, scientific, engineering, hex and binary display. A click is turned into a
 * (column, row) cell of the help table; mouseDown passes it to processButton, which either works
 * on reg directly or returns a typing character that buildNumber adds to numString and parses into
 * x. keyDown turns keystrokes into clicks on matching cells. The static helpers return bigDouble
 * as an error marker instead of overflowing, and they format values for drawReg. Shared state
 * lives in reg, store, numString, mode, stackEnabled and displayMode, and every drawing method
 * writes to the Graphics field g, which init, paint and mouseDown set first.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class CoCalc2 extends Applet {
  static final int twoMode = 2; static final String twoString = "2";
  /**
   * Scales every pixel size by 3/2 with integer division: 40 gives 60, 15 gives 22 (22.5
   * truncated), and 13 gives 19.
   */
  int basicSize(int oSize) {
    return oSize*3/2;
  }
  int buttonSizeX = basicSize(40);
  int buttonSizeY = basicSize(15);
  /**
   * Baseline offset of text inside a cell: 22*4/5 = 17 pixels below the cell's top edge.
   */
  int textOffset = buttonSizeY*4/5;
  /**
   * Serves as the clamp in roundi and as the error result of floorDiv with a zero divisor and of
   * iexponent(0).
   */
  public static final int bigInt=2000000000; //value->2147483647
  public static final long bigLong=9000000000000000000L; //value->9223372036854775807
  /**
   * Error marker used throughout the class: helpers return it on failure and treat any input >= it
   * as already failed, and drawReg shows "error" for such values. Every check is a >= comparison,
   * so only the positive value acts as the marker.
   */
  public static final double bigDouble = 1.0000000000000002E300; // value->2^1023=1.7976931348623157x10^308
  /**
   * Tolerance for almost0, which tan uses to detect odd multiples of pi/2.
   */
  public static final double dEps = 1e-13;
  /**
   * Degrees per radian, about 57.2958; radians() divides by it and degrees() multiplies by it.
   */
  public static final double OneRadian = 180/Math.PI;
  public static final double ln10 = Math.log(10);
  /**
   * Exponent reported for 0.0, low enough that a product with zero never reaches binaryLimit.
   */
  public static final int binary0 = -2000;
  /**
   * Exponent ceiling: multiply and divide return bigDouble when an input's exponent, or the
   * estimated exponent of the result, passes this value.
   */
  public static final int binaryLimit = 980;
  public static int binaryExponent(double d) {
    if (d == 0.0) { return binary0; }
    if (Double.isNaN(d) || Double.isInfinite(d)) { return binaryLimit; }
    // Shifting the raw bits right by 52 leaves the sign bit and the 11-bit exponent field; masking
    // with 0x7ff drops the sign and subtracting the bias 1023 gives the power of two. For example,
    // 8.0 has the field 1026, which gives 3.
    int e = (int) (Double.doubleToLongBits(d)>>52);
    return (e & 0x7ff)-1023;
  }
  /**
   * Busy-waits and blocks the calling thread; mouseDown uses it to keep a button drawn as pressed
   * for 100 ms.
   */
  public static void delay(int millis) {
    if (millis <= 0) { return; }
    long finalTime = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < finalTime) { /* do nothing until time expires */ }
  }
  public static boolean almost0(double d) { return Math.abs(d)<dEps; }
  /**
   * Rounds the quotient toward negative infinity for a positive den: floorDiv(-4,3) takes num/den
   * = -1 and mod = -1, so it returns -2. eng calls it with den 3.
   */
  public static int floorDiv(int num, int den) {
    if (den == 0) return bigInt;
    int mod=num%den;
    return mod<0 ? num/den-1 : num/den;
  }
  public static int minMax(int min, int max, int current) {
    return current<min ? min : current>max ? max : current;
  }
  /**
   * Adding 0.5 and taking the floor sends halves upward: 2.5 gives 3 and -2.5 gives -2. Inputs
   * beyond plus or minus bigInt clamp to it.
   */
  public static int roundi(double d) { // round to nearest int
    return d<-bigInt ? -bigInt : d>bigInt ? bigInt : (int) Math.floor(d+0.5);
  }
  /**
   * Same half-up rule as roundi, clamped to plus or minus bigLong; hex, binary and the integer
   * keys round through it.
   */
  public static long roundl(double d) { // round to nearest long
    return d<-bigLong ? -bigLong : d>bigLong ? bigLong : (long) Math.floor(d+0.5);
  }
  public static double roundd(double d) { // round to nearest double (no fractional part)
    return Math.floor(d+0.5);
  }
  /**
   * Truncates toward zero, so -2.7 gives -2.0 and 2.7 gives 2.0.
   */
  public static double trunc(double d) { // cut off fractional part
    return d>=bigDouble ? bigDouble : (d<0.0) ? Math.ceil(d) : Math.floor(d);
  }
  /**
   * Because trunc goes toward zero, the fraction keeps the sign of d: -2.7 gives about -0.7.
   */
  public static double frac(double d) { // fractional part, preserving sign of d
    return d>=bigDouble ? bigDouble : (d-trunc(d));
  }
  /**
   * Negative inputs give 0.0 rather than NaN.
   */
  public static double sqrt(double d) {
    return d>=bigDouble ? bigDouble :
      (d<=0.0) ? 0.0 : Math.sqrt(d);
  }
  /**
   * Adding the two binary exponents estimates the product's exponent before multiplying. For 1e200
   * times 1e200, about 664 + 664 = 1328, which passes 980, so the result is bigDouble. NaN or
   * infinite inputs report binaryLimit and are caught by the first two tests.
   */
  public static double multiply(double d1, double d2) {
    int b1 = binaryExponent(d1);
    int b2 = binaryExponent(d2);
    if (b1 >= binaryLimit || b2 >= binaryLimit || b1+b2 > binaryLimit) {
      return bigDouble;
    } else {
      return d1*d2;
    }
  }
  /**
   * A zero divisor reports binary0 and gives bigDouble. Otherwise the exponent difference
   * estimates the size of the quotient, so 1e300 / 1e-10 is caught before it overflows.
   */
  public static double divide(double d1, double d2) {
    int b1 = binaryExponent(d1);
    int b2 = binaryExponent(d2);
    if (b1 >= binaryLimit || b2 >= binaryLimit || b2 == binary0 || (b1-b2) > binaryLimit) {
      return bigDouble;
    } else {
      return d1/d2;
    }
  }
  /**
   * The result is flagged when either input is already an error or the difference reaches
   * bigDouble in magnitude.
   */
  public static double subtract(double d1, double d2) {
    double d = d1-d2;
    return (d1>=bigDouble || d2>=bigDouble || Math.abs(d)>=bigDouble) ? bigDouble : d;
  }
  public static double add(double d1, double d2) {
    double d = d1+d2;
    return (d1>=bigDouble || d2>=bigDouble || Math.abs(d)>=bigDouble) ? bigDouble : d;
  }
  public static double hypot(double a, double b) {
    return Math.sqrt(a*a+b*b);
  }
  public static double sin(double radians) {
    return radians>=bigDouble ? bigDouble : Math.sin(radians);
  }
  /**
   * Inputs outside [-1, 1] clamp to plus or minus pi/2 instead of giving NaN.
   */
  public static double asin(double y) {  // returns angle between -90 and +90 degrees
    return y>=bigDouble ? bigDouble :
      y<=-1 ? -Math.PI/2 :
      (y>=1 ? Math.PI/2 : Math.asin(y));
  }
  public static double cos(double radians) {
    return radians>=bigDouble ? bigDouble : Math.cos(radians);
  }
  /**
   * Inputs at or beyond plus or minus 1 clamp to 0 or pi.
   */
  public static double acos(double x) { // returns angle between 0 and 180
    return x>=bigDouble ? bigDouble : x>=1 ? 0 : x<=-1 ? Math.PI : Math.acos(x);
  }
  public static double tan(double radians) {
    if (radians>=bigDouble) return bigDouble;
    // radians/pi has a fractional part of plus or minus 0.5 exactly at odd multiples of pi/2. For
    // pi/2 or 3pi/2 that gives |0.5| - 0.5 = 0, which almost0 accepts, so the tangent is reported
    // as bigDouble.
    double c = frac(radians/Math.PI); // if 0.5, return bigDouble.
    return almost0(Math.abs(c)-0.5) ? bigDouble : Math.tan(radians);
  }
  /**
   * Takes x before y, the reverse of Math.atan2, and moves negative angles up by 2pi. The point
   * (0,-1) gives 3pi/2 rather than -pi/2.
   */
  public static double atanXY(double x, double y) { // returns angle of (x,y), 0 to 2pi
    if (x>=bigDouble || y>=bigDouble) return bigDouble;
    double d=Math.atan2(y,x);
    return (d<0.0) ? d+2*Math.PI : d; // adjust from +-180 to 0-360
  }
  public static double radians(double degrees) {
    return degrees>=bigDouble ? bigDouble : (degrees/OneRadian);
  }
  public static double degrees(double radians) {
    return radians>=bigDouble ? bigDouble : (radians*OneRadian);
  }
  /**
   * Zero, negative or error inputs give bigDouble.
   */
  public static double ln(double d) {
    return (d<=0) || (d>=bigDouble) ? bigDouble :
      Math.log(d);
  }
  public static double log(double d) {
    return (d<=0) || (d>=bigDouble) ? bigDouble :
      Math.log(d)/ln10;
  }
  /**
   * Math.pow overflows to Infinity rather than throwing, and drawReg's >= bigDouble test shows
   * Infinity as "error".
   */
  public static double pow(double a, double b) {
    double result;
    try {
      result = Math.pow(a,b);
    } catch (Exception e) {
      result = bigDouble;
    }
    return result;
  }
  public static double exp(double d) {
    return pow(Math.E, d);
  }
  /**
   * Decimal exponent floor(log10|d|): 345 gives 2 and 0.05 gives floor(-1.30) = -2. Zero returns
   * bigInt.
   */
  public static int iexponent(double d) {
    if (d == 0.0) { return bigInt; }
    return roundi(Math.floor(log(Math.abs(d))));
  }
  public static double exponent(double d) {
    return pow(10,iexponent(d));
  }
  /**
   * Divides by 10^iexponent, so a positive d gives a value in [1, 10): 345 gives 3.45. Zero is
   * handled first so it is never divided by 10^bigInt.
   */
  public static double mantissa(double d) {
    if (d==0 || d>=bigDouble) { return 0.0; } else { return d/exponent(d); }
  }

  /**
   * Lengths below 0 or at least 1,000,000 give "".
   */
  public static String makeString(char ch, int length) {
    if (length<0 || length>=1000000) { return ""; }
    char[] car = new char[length];
    for (int i = 0; i<length; i++) { car[i] = ch; }
    return new String(car);
  }
  /**
   * Pads on the left to the field width. Longer strings are returned unchanged, and a field of 0
   * means no padding.
   */
  public static String right(String s, int length) { // supply spaces
    int toadd = length-s.length();
    if (toadd <= 0) { return s; }
    return makeString(' ', toadd).concat(s);
  }
  /**
   * A radix outside 2-16 or a magnitude at or beyond bigLong gives a blank field. Negative values
   * keep a leading minus rather than a two's complement form: -255 in radix 16 gives "-FF". Upper
   * case makes hex digits match the A-F keys.
   */
  public static String longToString(long i, int field, int radix) { // must handle 2-16
    if ((radix<2) || (radix>16) || (Math.abs(i)>=bigLong)) {
      return makeString(' ', field);
    } else {
      String s = "";
      try {
        s = Long.toString(i, radix);
      } catch (Exception e) {
        s = "";
      }
      return right(s.toUpperCase(), field);
    }
  }
  /**
   * Surrounding spaces are trimmed, and a bad radix or unparsable text gives bigLong, which
   * buildNumber turns into bigDouble.
   */
  public static long toLong(String s, int radix) {
    if (radix < 2 || radix > 16) { return bigLong; }
    long i;
    try {
      i = Long.parseLong(s.trim(), radix);
    } catch (Exception e) {
      i = bigLong;
    }
    return i;
  }
  /**
   * A lone "." counts as an error. Other text goes to Double.valueOf, which accepts forms such as
   * "-1.5e-3"; a parse failure gives bigDouble.
   */
  public static double toDouble(String s) {
    if (s.trim().equals(".")) { return bigDouble; }
    double d;
    try {
      d = Double.valueOf(s.trim()).doubleValue();
    } catch (Exception e) {
      d = bigDouble;
    }
    return d;
  }
  /**
   * Clamps start and count instead of throwing: copy("abc", 1, 255) gives "bc", and a start past
   * the end or a count of 0 or less gives "". Callers pass 255 to mean the rest of the string.
   */
  public static String copy(String s, int start, int nchar) {
    int size = s.length();
    if ((size<=0) || (nchar<=0) || (start>=size)) { return s.substring(0,0); }
    if (start<0) { start = 0; }
    if (nchar>(size-start)) { nchar = size-start; }
    return s.substring(start,start+nchar);
  }
  /**
   * finish is exclusive, so the result holds finish-start characters.
   */
  public static String substring(String s, int start, int finish) {
    return copy(s, start, finish-start);
  }
  /**
   * Out-of-range indexes give char 0, so callers can test the first character of an empty help
   * cell without checking its length.
   */
  public static char charAt(String s, int index) {
    if ((index<0) || (index>=s.length())) { return 0; }
    return s.charAt(index);
  }
  public static String insert(String insertS, String intoS, int index) {
    return copy(intoS,0,index) + insertS + copy(intoS,index,intoS.length());
  }
  /**
   * delete("12-3", 2, 1) gives "123". An index of -1 from backspacing an empty string gives "".
   */
  public static String delete(String s, int index, int nchars) {
    return copy(s,0,index) + copy(s,index+nchars,s.length());
  }
  /**
   * Pads with leading zeros: zeroPad(5, 3) gives "005". The callers pass absolute values.
   */
  public static String zeroPad(int i, int length) {
    String s = String.valueOf(i);
    int toadd = length-s.length();
    if (toadd <= 0) { return s; } else { return makeString('0', toadd).concat(s); }
  }
  /**
   * Strips trailing zeros and then a trailing point: "1.2300" gives "1.23" and "5.000" gives "5".
   */
  private static String trim0(String s) {
    int i = s.length();
    while (i>0 && s.charAt(i-1)=='0') { i--; }
    if (i > 0 && s.charAt(i-1)=='.') { i--; }
    return copy(s, 0, i);
  }
  /**
   * Formats as mantissa and exponent. For 12345 with 2 places, mantissa 1.2345 times 100 rounds to
   * 123, giving "1.23e+004".
   */
  public static String sci(double d, int nPlaces, int field, boolean remove0s)
  {
    // Clamps the place count to 0-15.
    nPlaces = minMax(0,15,nPlaces);
    if (d == 0.0) {
      String s;
      if (remove0s) {
        s="0e0";
      } else {
        s = ((nPlaces==0) ? "0e+000": ("0."+makeString('0',nPlaces)+"e+000"));
      }
      return right(s, field);
    }
    // Works on the magnitude so that mantissa and log see a positive value; the minus sign is
    // added back at the end.
    int signLength = (d<0.0) ? 1 : 0; if (signLength == 1) { d = Math.abs(d); }
    double man = mantissa(d);
    int iexp = iexponent(d);
    double d10 = pow(10,nPlaces);
    // Rounding can carry to 10.00: for 9.996 with 2 places, tl = 1000, and 1000/100 >= 10, so tl
    // becomes 100 and the exponent rises to give "1.00e+001".
    long tl = roundl(man*d10); if (tl/d10>=10.0) { tl=roundl(tl/10.0); iexp++; }
    String s = String.valueOf(tl);
    // Puts the decimal point after the single leading digit.
    if (s.length() > 1) { s = insert(".",s,1); }
    // Compact form used when remove0s is set: no padding or plus sign, so 1500 with 2 places gives
    // "1.5e3".
    if (remove0s) {
      s = trim0(s)+'e'+iexp;
    } else if (iexp < 0) {
      s += "e-"+zeroPad(Math.abs(iexp), 3);
    } else {
      s += "e+"+zeroPad(iexp, 3);
    }
    if (signLength == 1) s = '-'+s;
    return right(s, field);
  }
  /**
   * Formats with a fixed number of decimals. For -3.14159 with 2 places, tl = 314, the point goes
   * in before the last two digits, and the sign is added back, giving "-3.14".
   */
  public static String fix(double d, int nPlaces, int field)
  {
    nPlaces = minMax(0,15,nPlaces);
    if (d == 0.0) {
      String s=((nPlaces==0) ? "0" : ("0."+makeString('0',nPlaces)));
      return right(s, field);
    }
    double nPlaces10=Math.pow(10,nPlaces);
    // Switches to scientific form when the value would round to zero at this precision (0.0004
    // with 3 places is below 0.001), or when the scaled value reaches 1e16.
    if (Math.abs(d)<1.0/nPlaces10 || Math.abs(d)*nPlaces10>=1.0e16) {
      return sci(d,nPlaces,field,false); // number is too big for fix format
    }
    int signLength = (d<0.0) ? 1 : 0; if (signLength == 1) { d = Math.abs(d); }
    long tl = roundl(d*nPlaces10);
    String s = String.valueOf(tl);
    // Values below 1 have fewer digits than nPlaces+1, so they are padded after "0.": 0.05 with 3
    // places gives tl = 50 and then "0.050".
    if (s.length() < nPlaces+1) {
      s = "0."+makeString('0',nPlaces-s.length())+s;
    } else if (nPlaces > 0) {
      s = insert(".", s, s.length()-nPlaces);
    }
    if (signLength == 1) s= '-'+s;
    return right(s, field);
  }
  /**
   * Like sci, but the exponent is a multiple of 3 and the mantissa lies in [1, 1000). Places are
   * clamped to 0-12.
   */
  public static String eng(double d, int nPlaces, int field)
  {
    nPlaces = minMax(0,12,nPlaces);
    if (d == 0.0) {
      String s=((nPlaces==0)?"0":("0."+makeString('0',nPlaces)));
      return right(s+"e+000", field);
    }
    int signLength = (d<0.0) ? 1 : 0; if (signLength == 1) { d = Math.abs(d); }
    int iexp = iexponent(d);
    // floorDiv rounds the exponent down to a multiple of 3: 4 gives 3 and -2 gives -3.
    iexp = floorDiv(iexp, 3)*3;
    double nPlaces10 = pow(10,nPlaces);
    double iexp10 = pow(10,iexp);
    // For 12345 with 2 places, 12345*100/1000 = 1234.5 rounds to 1235, giving "12.35e+003". A
    // carry to 1000.00, as with 999.999, divides by 1000 and raises the exponent by 3, giving
    // "1.00e+003".
    long tl = roundl(d*nPlaces10/iexp10); if (tl/nPlaces10>=1000.0) { tl=roundl(tl/1000.0); iexp+=3; }
    String s = String.valueOf(tl);
    if (nPlaces > 0) {
      // tl is at least 10^nPlaces because d/iexp10 is at least 1, so at least one digit stays in
      // front of the point.
      s = insert(".",s, s.length()-nPlaces);
    }
    if (iexp < 0) {
      s += "e-"+zeroPad(Math.abs(iexp), 3);
    } else {
      s += "e+"+zeroPad(iexp, 3);
    }
    if (signLength == 1) s= '-'+s;
    return right(s, field);
  }

  /* variables and constants */
  int[] lineX = new int[5];
  /**
   * Together with lineX, holds the scratch corner points drawButton uses: five points that close
   * the rectangle outline, later reused for the bevel lines.
   */
  int[] lineY = new int[5];
  /**
   * Messages shown in the help line when a key does not apply in the current display mode.
   */
  static String notInBin="Sorry.  This key has no effect in Bin mode.";
  static String onlyInHex="Sorry.  This key only works in Hex mode.";
  static String onlyInDec="Sorry.  This key only works in Fix/Sci/Eng modes.";
  /**
   * Holds one of the display constants below; it starts as 0, which is Fix.
   */
  int displayMode;
  static final int displayFix=0;
  static final int displaySci=1;
  static final int displayEng=3; // In CoCalc2, this is the third mode (after Fix and Sci)
  static final int displayHex=4;
  static final int displayBin=5;
  /**
   * Digits after the point, or of the mantissa, set through digitMode to 0-15 by the next 0-F key.
   */
  int displayDigits=4;
  /**
   * Empty when nothing is being typed. While it is non-empty, drawReg shows it in place of x.
   */
  String numString = ""; // number being typed, not yet ready to put in x
  /**
   * Errors are stored in these registers as bigDouble.
   */
  double reg[] = {0, 0, 0, 0}; /* x, y, z, t */
  /**
   * Slots 0-15 for store and recall. Sig+ and Sig- also keep running sums in slots 0-5: n, sum of
   * x, sum of x^2, sum of y, sum of y^2 and sum of xy.
   */
  double store[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  /**
   * When true, trig inputs are converted from degrees and inverse trig results are converted to
   * degrees.
   */
  boolean degreeMode = true;
  /**
   * Set false by Enter, clx and backspace-clear so that the next number typed or recalled
   * overwrites x instead of pushing the stack. mouseDown sets it back to true before each button
   * and passes the previous value on.
   */
  boolean stackEnabled = true;
  /**
   * x as it was before the last operation that set lastX; the "last x" key brings it back.
   */
  double lastX;
  /**
   * Pending multi-key state: store, recall and digitMode make the next key choose a slot or a
   * digit count, and helpMode makes it show help.
   */
  int mode;
  /**
   * regularMode is 0 by default. Any mode other than the four named ones is handled as regular
   * input.
   */
  static int regularMode; static int storeMode=1; static int recallMode=2; static int helpMode=3; static int digitMode=4;
  /**
   * A 10x10 grid of cells; a further row below the grid is the help message line.
   */
  static final int nCols=10; static final int nRows=10;
  /**
   * Indexed [column][row], and the branches in processButton and the radio positions in
   * drawAllRadioButtons must match this layout. Empty strings mark cells that do not respond; rows
   * 1-4 of columns 0-4 are covered by the register display.
   */
  static final String[][] help = {
    // First index is the column, second index is the row.
    // A String starting with 'b' is drawn as a button; its name is the text
    //   between the first ':' and the next ':', and the rest is its help text.
    // Strings starting with 'r' describe the radio buttons.
    {"b:CoCalc: ver 1.03. Freeware: Example Labs: www.examplelabs.example","","","","",
     "r:Fix: Display a fixed number of decimal digits (0 - F).",
     "b:1/x: Set x=1/x, y=y, z=z, t=t.",
     "b:y^x: Set x=y^x, y=z, z=t, t=t.",
     "b:n!: Set x=factorial(round(x)), e.g., 4!=1*2*3*4.",
     "b:%: Set x=x*y/100, y=y, z=z, t=t."
    },
    {"b:Help: For help, press 'Help' then press another button.","","","","",
     "r:Sci: Display numbers in scientific notation (with 0 - F digits).",
     "b:x^2: Set x=x^2, y=y, z=z, t=t.",
     "b:x^0.5: Set x=square root of x, y=y, z=z, t=t.",
     "b:asin: Set x=arcsin(x), y=y, z=z, t=t.  Note Rad|Deg setting.",
     "b:sin: Set x=sin(x), y=y, z=z, t=t.  Note Rad|Deg setting."
    },
    {"r:Deg: Trigonometric functions will be done in degrees.","","","","",
     "r:Eng: Display numbers in engineering notation (with 0 - F digits).",
     "b:ln: Set x=the natural log (base e) of x.",
     "b:e^x: Set x=e to the x.  Also called natural antilog.",
     "b:acos: Set x=arccos(x), y=y, z=z, t=t.  Note Rad|Deg setting.",
     "b:cos: Set x=cos(x), y=y, z=z, t=t.  Note Rad|Deg setting."
    },
    {"r:Rad: Trigonometric functions will be done in radians.","","","","",
     "r:Hex: Display rounded numbers in hexadecimal format.",
     "b:log: Set x=the natural log (base 10) of x.",
     "b:10^x: Set x=10 to the x.  Also called common antilog.",
     "b:atan: Set x=arctan(x), y=y, z=z, t=t.  Note Rad|Deg setting.",
     "b:tan: Set x=tan(x), y=y, z=z, t=t.  Note Rad|Deg setting."
    },
    {"","","","","",
     "r:Bin: Display rounded numbers in binary format.",
     "b:frac: Set x=the fractional part of x, y=y, z=z, t=t.",
     "b:int: Set x=the integer part of x, y=y, z=z, t=t.",
     "b:->Rec: to Rectangular: Set x=x*cos(y), y=x*sin(y), z=z, t=t.",
     "b:->Pol: to Polar: Set x=sqrt(x^2+y^2), y=arcTan2(y,x), z=z, t=t."
    },
    {"b:D: If in Hex mode, append 'D' to the number in x.",
     "b:A: If in Hex mode, append 'A' to the number in x.",
     "b:7: Append '7' to the number in x.",
     "b:4: Append '4' to the number in x.",
     "b:1: Append '1' to the number in x.",
     "b:0: Append '0' to the number in x.",
     "b:last x: Set x=last x, y=x, z=y, t=z.",
     "b:pi: Set x=3.14159265359, y=x, z=y, t=z.",
     "b:->Deg: Change x from Radians to Degrees: Sets x= x / 2pi * 360.",
     "b:->Rad: Change x from Degrees to Radians: Sets x= x * 360 / 2pi."
    },
    {"b:E: If in Hex mode, append 'E' to the number in x.",
     "b:B: If in Hex mode, append 'B' to the number in x.",
     "b:8: Append '8' to the number in x.",
     "b:5: Append '5' to the number in x.",
     "b:2: Append '2' to the number in x.",
     "b:.: Append '.' to the number in x.",
     "b:store: Store x in a slot (press 0 - F).",
     "b:recall: Recall x from a stored value (press 0 - F).",
     "b:clrReg: Clears the storage registers (0-F). Do it before Statistics.",
     "b:L.R.: Linear Regression: x=intercept, y=slope, z=z, t=t."
    },
    {"b:F: If in Hex mode, append 'F' to the number in x.",
     "b:C: If in Hex mode, append 'C' to the number in x.",
     "b:9: Append '9' to the number in x.",
     "b:6: Append '6' to the number in x.",
     "b:3: Append '3' to the number in x.",
     "b:Enter: Set x=x. y=x, z=y, t=z.",
     "b:x<->y: Swap the x and y register values, z=z, t=t.",
     "b:roll Dn: roll down: Sets x=y, y=z, z=t, t=x.",
     "b:S.D.: Sets x=standard deviation x's, y=s.d. y's, z=z, t=t.",
     "b:mean: Sets x=mean of x's, y=mean of y's, z=z, t=t."
    },
    {"b:chs: Change the sign of x (or its exponent).",
     "b:eex: If in Fix/Sci/Eng modes, enter an exponent for x.",
     "b:/: Set x=x/y, y=z, z=t, t=t.",
     "b:x: Set x=x*y, y=z, z=t, t=t.",
     "b:-: Set x=x-y, y=z, z=t, t=t.",
     "b:+: Set x=x+y, y=z, z=t, t=t.",
     "b:clx: clear x: Set x=0, y=y, z=z, t=t.",
     "b:<-: When entering a number, this backspaces.",
     "b:y^,r: Sets x=expected y, y=correlation coefficient (r), z=z, t=t.",
     "b:x^,r: Sets x=expected x, y=correlation coefficient (r), z=z, t=t."
    },
    {"b:div: Set x=round(y) integerDivide round(x), y=z, z=t, t=t.",
     "b:mod: Set x=round(y) modulus round(x), y=z, z=t, t=t.",
     "b:>>: Set x=round(y) shiftRight round(x), y=z, z=t, t=t.",
     "b:<<: Set x=round(y) shiftLeft round(x), y=z, z=t, t=t.",
     "b:and: Set x=round(y) and round(x), y=z, z=t, t=t.",
     "b:or: Set x=round(y) or round(x), y=z, z=t, t=t.",
     "b:xor: Set x=round(y) xor round(x), y=z, z=t, t=t.",
     "b:not: Set x=64bit 2's complement of round(x), y=y, z=z, t=t.",
     "b:Sig-: s0=s0-1, s1=s1-x, s2=s2-x^2, s3=s3-y, s4=s4-y^2, s5=s5-xy; x=s0.",
     "b:Sig+: s0=s0+1, s1=s1+x, s2=s2+x^2, s3=s3+y, s4=s4+y^2, s5=s5+xy; x=s0."
    }
  };

  /**
   * Creates both fonts and reads their metrics. drawButton needs these to centre labels and
   * drawReg needs them to right-align numbers.
   */
  public void init() {
    g = getGraphics();
    setBackground(Color.white);
    monoFont = new Font("Courier",Font.BOLD,basicSize(13));
    propFont = new Font("Helvetica",Font.BOLD,basicSize(11));
    g.setFont(monoFont);
    monoFontMetrics = g.getFontMetrics();
    g.setFont(propFont);
    propFontMetrics = g.getFontMetrics();
  }
  public String getAppletInfo() {
    return "CoCalc2 ver. 1.03. Freeware from Example Labs: 555 555-0100,\n" +
           " email: info@examplelabs.example, http://www.examplelabs.example,\n" +
           " mail: PO Box 100, Exampletown, XX 00000, USA.\n" +
           "Read CoCalc2.html for more extensive documentation.";
  }

  /**
   * Fix, Sci and Eng enter digitMode, so the next 0-F key sets displayDigits in mouseDown; Hex and
   * Bin skip that step. Text being typed is dropped because reg[0] already holds its value, and
   * the display is redrawn in the new format.
   */
  void setDisplayMode(int tDisplayMode) {
    displayMode = tDisplayMode;
    if (displayMode != displayHex && displayMode != displayBin) {
      mode = digitMode; helpMessage("Specify the number of decimal places (0 - F)...");
    }
    numString = "";
    drawAllRadioButtons();
    drawReg();
  }

  /**
   * Returns the label between index 2 and the next ':': "b:1/x: Set..." gives "1/x". Cells out of
   * range or empty give "", because indexOf returns -1 and copy turns a negative count into "".
   */
  String buttonName(int col, int row) {
    if (col <0 || row<0 || col>=nCols || row>=nRows)
      { return ""; }
    return substring(help[col][row],2,help[col][row].indexOf(':',2));
  }
  /**
   * Only 'b' cells are drawn: first a black outline, then a one-pixel bevel with white top and
   * left edges and light gray bottom and right edges; the colours swap when selected so the button
   * looks pressed. Nothing fills the inside, so a call with an empty title, as mouseDown makes,
   * changes only the bevel and leaves the label.
   */
  void drawButton(int col, int row, String title, boolean selected) {
    if (charAt(help[col][row],0) != 'b') { return; }
    lineX[0]=col*buttonSizeX; lineY[0]=(row+1)*buttonSizeY;
    lineX[1]=lineX[0]; lineY[1]=lineY[0]-buttonSizeY;
    lineX[2]=lineX[1]+buttonSizeX; lineY[2]=lineY[1];
    lineX[3]=lineX[2]; lineY[3]=lineY[0];
    lineX[4]=lineX[0]; lineY[4]=lineY[0];
    g.setColor(Color.black);
    g.drawPolygon(lineX,lineY,5);
    // Moves the points one pixel inward so the bevel sits inside the black outline.
    lineX[0]++; lineX[1]++; lineX[2]--;
    lineY[0]--; lineY[1]++; lineY[2]++;
    if (selected) { g.setColor(Color.lightGray); } else { g.setColor(Color.white); }
    g.drawLine(lineX[0],lineY[0],lineX[1],lineY[1]);
    g.drawLine(lineX[1],lineY[1],lineX[2],lineY[2]);
    // Reuses the points to trace the bottom edge and then the right edge.
    lineX[1]=lineX[2]; lineY[1]=lineY[0];
    if (selected) { g.setColor(Color.white); } else { g.setColor(Color.lightGray); }
    g.drawLine(lineX[0],lineY[0],lineX[1],lineY[1]);
    g.drawLine(lineX[1],lineY[1],lineX[2],lineY[2]);
    if (row == 0 && col <= 1)   // red font for the first two buttons of the top row
      { g.setColor(Color.red); }
    else
      { g.setColor(Color.black); }
    g.setFont(propFont);

    // Centres the label horizontally in the cell.
    int x2 = propFontMetrics.stringWidth(title)/2;
    g.drawString(title, col*buttonSizeX+buttonSizeX/2-x2, row*buttonSizeY+textOffset);
  }

  /**
   * Draws a filled dot, black when selected and light gray otherwise, inside a ring, with the
   * label to the right.
   */
  void drawRadioButton(int col, int row, String title, boolean selected) {
    if (selected)
      { g.setColor(Color.black); }
    else
      { g.setColor(Color.lightGray); }
    g.fillOval(col*buttonSizeX+basicSize(5),row*buttonSizeY+basicSize(5),basicSize(6),basicSize(6));
    g.setColor(Color.black);
    g.drawOval(col*buttonSizeX+basicSize(2),row*buttonSizeY+basicSize(2),basicSize(11),basicSize(11));
    g.setFont(propFont);
    g.drawString(title,col*buttonSizeX+basicSize(16),row*buttonSizeY+textOffset);
  }

  /**
   * These cells are the 'r' entries in help; the Deg and Rad pair and the five display modes each
   * show exactly one selected dot.
   */
  void drawAllRadioButtons() {
    drawRadioButton(2,0,buttonName(2,0),degreeMode);
    drawRadioButton(3,0,buttonName(3,0),!degreeMode);

    drawRadioButton(0,5,buttonName(0,5),displayMode==displayFix);
    drawRadioButton(1,5,buttonName(1,5),displayMode==displaySci);
    drawRadioButton(2,5,buttonName(2,5),displayMode==displayEng);
    drawRadioButton(3,5,buttonName(3,5),displayMode==displayHex);
    drawRadioButton(4,5,buttonName(4,5),displayMode==displayBin);
  }

  /**
   * Clears the register panel across columns 0-4 and rows 1-4, then draws x on row 4 up to t on
   * row 1, each right-aligned near the panel's right edge.
   */
  void drawReg() {
    String ts;
    int tx;
    g.setColor(Color.lightGray);
    g.fillRect(basicSize(15),buttonSizeY+basicSize(1),5*buttonSizeX-basicSize(16),
              4*buttonSizeY-basicSize(2));
    g.setColor(Color.blue);
    g.setFont(monoFont);
    for (int i = 0; i <= 3; i++) {
      if (i == 0 && numString.length()!=0) {
        ts = numString;
      } else if (reg[i]>=bigDouble) {
        ts = "error";
      } else if (displayMode == displayFix) {
        ts = fix(reg[i],displayDigits,0);
      } else if (displayMode == displaySci) {
        ts = sci(reg[i],displayDigits,0,false);
      } else if (displayMode == displayEng) {
        ts = eng(reg[i],displayDigits,0);
      } else if (displayMode == displayHex) {
        // Hex and Bin show the value rounded to a long; magnitudes at or beyond bigLong show
        // "error".
        ts = Math.abs(reg[i])>=bigLong ? "error" : longToString(roundl(reg[i]),0,16);
      } else if (displayMode == displayBin) {
        ts = Math.abs(reg[i])>=bigLong ? "error" : longToString(roundl(reg[i]),0,2);
      } else { ts = "error"; }
      tx = 5*buttonSizeX-basicSize(3)-monoFontMetrics.stringWidth(ts);
      // Text too wide to fit right of x = 15 is replaced by a notice.
      if (tx<15) { ts = "Number too long!"; tx = 15; }
      g.drawString(ts,tx,(4-i)*buttonSizeY+textOffset);
    }
  }

  /**
   * After a two-operand key has consumed y, z moves into y and t into z; t keeps its value, so it
   * is duplicated.
   */
  void rollDownZT() { 
    reg[1] = reg[2]; /* t keeps its value */ reg[2] = reg[3];
  }

  /**
   * Pushes the stack: t is lost and x is copied into y, and the caller then overwrites x.
   */
  void enterUp() {
    for (int i = 3; i >= 1; i--) {
      reg[i] = reg[i-1];
    }
  }

  /**
   * Applies one typed character to numString and re-parses x. A '-' toggles a minus on the
   * mantissa, or on the exponent once an 'e' is present: "1.5e3" becomes "1.5e-3" and then "1.5e3"
   * again. '.' is accepted once and not after 'e', 'e' is accepted once and starts "1e" when the
   * text is empty, and '<' deletes the last character.
   */
  void buildNumber(char ch, boolean tStackEnabled) {
    String tns = null; char ch0;
    String typed = numString;
    // A lone "0" is a placeholder, so the next digit replaces it instead of following it.
    if (numString.equals("0")) { numString = ""; }
    if (ch >= '0' && ch <= '9') {
      if (displayMode == displayBin) {
        if (ch != '0' && ch != '1') { helpMessage(notInBin); }
        else { numString = numString.concat(String.valueOf(ch)); }
      } else {
        numString = numString.concat(String.valueOf(ch));
      }
    } else if (ch >= 'A' && ch <= 'F') {
      if (displayMode == displayHex) { numString = numString.concat(String.valueOf(ch)); }
      else { helpMessage(onlyInHex); }
    } else if (ch == '-') {
      int ePos = numString.indexOf('e');
      if (ePos < 0) {
        int mPos = numString.indexOf('-');
        if (mPos >= 0) { numString = delete(numString, mPos, 1); }
        else { numString = insert("-", numString, 0); }
    } else {
        int mPos = numString.indexOf('-', ePos+1);
        if (mPos >= 0) { numString = delete(numString, mPos, 1); }
        else { numString = insert("-", numString, ePos+1); }
      }
    } else if (ch == '.') {
      if (displayMode == displayHex || displayMode == displayBin) { helpMessage(onlyInDec); }
      else if (numString.indexOf('.')<0 && numString.indexOf('e')<0) {
        if (numString.length()==0) { numString = "0"; }
        numString = numString.concat(String.valueOf(ch));
      }
    } else if (ch == 'e') {
      if (displayMode == displayHex || displayMode == displayBin) { helpMessage(onlyInDec); }
      else if (numString.indexOf('e')<0) {
        if (numString.length()==0) { numString = "1"; }
        numString = numString.concat(String.valueOf(ch));
      }
    } else if (ch == '<') {
      numString = delete(numString,numString.length()-1, 1);
    }
    // A key that the mode refuses, or a backspace with no typed text, leaves the text, x and the
    // stack as they were.
    if (numString.equals(typed.equals("0") ? "" : typed)) { numString = typed; return; }
    // The first character of a new number pushes the stack, unless the previous key turned the
    // stack off; in that case x is overwritten.
    if (typed.length()==0 && tStackEnabled) { enterUp(); }
    tns = numString; ch0 = charAt(tns, tns.length()-1);
    // A trailing '-' or 'e' is parsed with a 0 added: "1.5e" parses as "1.5e0" and "-" as "-0".
    if (ch0 == '-' || ch0 == 'e') { tns = tns+'0'; }
    // Backspacing past the first character leaves the "0" placeholder and sets x to 0.
    if (tns.equals("")) {
      numString = "0"; reg[0] = 0.0;
    } else if (displayMode == displayBin) {
      reg[0] = toLong(tns, 2);
      // A parse failure returns bigLong, which is stored as the bigDouble error marker.
      reg[0] = Math.abs(reg[0]) >= bigLong ? bigDouble : reg[0]; }
    else if (displayMode == displayHex) {
      reg[0] = toLong(tns, 16);
      reg[0] = Math.abs(reg[0]) >= bigLong ? bigDouble : reg[0]; }
    else {
      reg[0] = toDouble(tns);
    }
  }

  int getDigit() {
    return 0;
  }

  /**
   * Target of every drawing method. init, paint and mouseDown each replace it before drawing.
   */
  Graphics g;
  Font propFont;
  Font monoFont;
  FontMetrics propFontMetrics;
  FontMetrics monoFontMetrics;
  /**
   * Fills and outlines the whole area of 10 columns by 11 rows, including the help line under the
   * rule, then draws buttons, radio dots, the t/z/y/x labels and the registers.
   */
  public void paint(Graphics tg) { int col,row;
    g = tg;
    g.setColor(Color.lightGray);
    g.fillRect(0,0,nCols*buttonSizeX+1,(nRows+1)*buttonSizeY);
    g.setColor(Color.black);
    g.drawRect(0,0,nCols*buttonSizeX,(nRows+1)*buttonSizeY);
    g.drawLine(0,nRows*buttonSizeY,nCols*buttonSizeX,nRows*buttonSizeY);
    for (row = 0; row < nRows; row++) {
      for (col = 0; col < nCols; col++) {
        if (charAt(help[col][row],0) == 'b')
          { drawButton(col,row,buttonName(col,row),false); }
      }
    }
    drawAllRadioButtons();
    g.setColor(Color.black);
    g.setFont(propFont);
    g.drawString("t:",4,1*buttonSizeY+textOffset);
    g.drawString("z:",4,2*buttonSizeY+textOffset);
    g.drawString("y:",4,3*buttonSizeY+textOffset);
    g.drawString("x:",4,4*buttonSizeY+textOffset);
    drawReg();
  }

  /**
   * Clears the help line under the grid and draws msg in red; an empty msg only clears it.
   */
  void helpMessage(String msg) {
    g.setColor(Color.lightGray);
    g.fillRect(1,nRows*buttonSizeY+1,nCols*buttonSizeX-1,buttonSizeY-2);
    g.setColor(Color.red);
    g.setFont(propFont);
    g.drawString(msg, basicSize(4), nRows*buttonSizeY+textOffset);
  }

  /**
   * Returns r1*r2 - r3*r4, with the error marker passing through each step.
   */
  double msm(double r1, double r2, double r3, double r4)
    { return subtract(multiply(r1,r2),multiply(r3,r4)); }

  /**
   * Computes r = (Sxy - Sx*Sy/n) / sqrt((Sxx - Sx^2/n)(Syy - Sy^2/n)) from the sums in store; n =
   * 0 gives bigDouble. For the points (1,2) and (2,4), r1 = 10 - 9 = 1, r2 = 5 - 4.5 = 0.5 and r3
   * = 20 - 18 = 2, so r = 1/sqrt(1) = 1.
   */
  double correlation()
  {
    if (store[0]>bigDouble || store[0]==0) { return bigDouble; }
    double r1 = subtract(store[5],multiply(store[1],store[3]/store[0]));
    double r2 = subtract(store[2],multiply(store[1],store[1]/store[0]));
    double r3 = subtract(store[4],multiply(store[3],store[3]/store[0]));
    return divide(r1, sqrt(multiply(r2,r3)));
  }
  /**
   * Computes (Sy*Sxx - Sx*Sxy) / (n*Sxx - Sx^2). For (1,2) and (2,4) that is (30 - 30)/(10 - 9) =
   * 0. When every x is equal the denominator is 0 and the result is bigDouble.
   */
  double intercept()
    { return divide(msm(store[3],store[2],store[1],store[5]),msm(store[0],store[2],store[1],store[1])); }

  /**
   * Computes (n*Sxy - Sx*Sy) / (n*Sxx - Sx^2). For (1,2) and (2,4) that is (20 - 18)/1 = 2, so the
   * fitted line is y = 2x.
   */
  double slope()
    { return divide(msm(store[0],store[5],store[1],store[3]),
                    msm(store[0],store[2],store[1],store[1])); }

  /**
   * Runs the key at (col,row). Typing keys return their character ('0'-'9', 'A'-'F', '.', '-', 'e'
   * or '<') for mouseDown to pass on; other keys change the registers and return 0. Most
   * single-value operations save x in lastX before replacing it. oStackEnabled is the stack flag
   * from before this press.
   */
  char processButton(int col, int row, boolean oStackEnabled) {
    char chDigit=0;
    if (col == 0) {
      if (row == 0) {
        // Repaints everything and shows the rest of this cell's help text.
        paint(g);
        helpMessage(copy(help[0][0],2,255));
      } else if (row == 5) { setDisplayMode(displayFix);
      } else if (row == 6) { lastX = reg[0]; reg[0]=divide(1.0, reg[0]); 
      } else if (row == 7) { lastX = reg[0]; reg[0]=pow(Math.E, multiply(reg[0],ln(reg[1]))); rollDownZT(); 
      } else if (row == 8) {
        // Values above 166 are reported as an error. Otherwise the loop multiplies 2 through
        // round(x), so 4 gives 24, and any n of 1 or less, including negatives, leaves 1.
        lastX = reg[0]; if (reg[0]>166) { reg[0] = bigDouble; }
        else { int n = roundi(reg[0]); reg[0]=1; for (int i=2; i<=n; i++) { reg[0] = reg[0]*i; } }
      } else if (row == 9) {
        // x*y/100 replaces x and leaves y in place.
        lastX = reg[0]; reg[0]=divide(multiply(reg[0], reg[1]), 100.0);
      }
    } else if (col == 1) {
      if (row == 5) { setDisplayMode(displaySci);
      } else if (row == 6) {
        lastX = reg[0]; reg[0]=multiply(reg[0],reg[0]);
      } else if (row == 7) {
        lastX = reg[0]; reg[0]=sqrt(reg[0]);
      } else if (row == 8) {
        lastX = reg[0]; reg[0]=asin(reg[0]);
        if (degreeMode) { reg[0]=degrees(reg[0]); }
      } else if (row == 9) {
        lastX = reg[0];
        // In degree mode the input is converted to radians before the trig call.
        if (degreeMode) { reg[0]=radians(reg[0]); }
        reg[0]=sin(reg[0]);
      }
    } else if (col == 2) {
      if (row == 0) {
        degreeMode = true; drawAllRadioButtons();
      } else if (row == 5) { setDisplayMode(displayEng);
      } else if (row == 6) {
        lastX = reg[0]; reg[0]=ln(reg[0]);
      } else if (row == 7) {
        lastX = reg[0]; reg[0]=pow(Math.E, reg[0]);
      } else if (row == 8) {
        lastX = reg[0]; reg[0]=acos(reg[0]);
        if (degreeMode) { reg[0]=degrees(reg[0]); }
      } else if (row == 9) {
        lastX = reg[0];
        if (degreeMode) { reg[0]=radians(reg[0]); }
        reg[0]=cos(reg[0]);
      }
    } else if (col == 3) {
      if (row == 0) {
        degreeMode = false; drawAllRadioButtons();
      } else if (row == 5) { setDisplayMode(displayHex);
      } else if (row == 6) {
        lastX = reg[0]; reg[0]=log(reg[0]);
      } else if (row == 7) {
        lastX = reg[0]; reg[0]=pow(10,reg[0]);
      } else if (row == 8) {
        // Takes the angle of the point (1, x). Because atanXY returns 0 to 2pi, x = -1 gives
        // 7pi/4, which is 315 degrees.
        lastX = reg[0]; reg[0]=atanXY(1, reg[0]);
        if (degreeMode) { reg[0]=degrees(reg[0]); }
      } else if (row == 9) {
        lastX = reg[0];
        if (degreeMode) { reg[0]=radians(reg[0]); }
        reg[0]=tan(reg[0]);
      }
    } else if (col == 4) {
      if (row == 5) { setDisplayMode(displayBin);
      } else if (row == 6) {
        lastX = reg[0]; reg[0]=frac(reg[0]);
      } else if (row == 7) {
        lastX = reg[0]; reg[0]=trunc(reg[0]);
      } else if (row == 8) { double r = reg[0],
          theta = reg[1]; if (degreeMode) { theta=radians(theta); }
        // Treats x as the radius and y as the angle, converting the angle from degrees first when
        // needed.
        reg[0] = multiply(r, cos(theta)); reg[1] = multiply(r, sin(theta));
      } else if (row == 9) { double tx = reg[0], ty = reg[1]; reg[0]=hypot(tx, ty);
        reg[1]=atanXY(tx, ty);
        if (degreeMode) { reg[1]=degrees(reg[1]); }
      }
    } else if (col == 5) {
      if (row == 0) { chDigit = 'D';
      } else if (row == 1) { chDigit = 'A';
      } else if (row == 2) { chDigit = '7';
      } else if (row == 3) { chDigit = '4';
      } else if (row == 4) { chDigit = '1';
      } else if (row == 5) { chDigit = '0';
      } else if (row == 6) {
        // Pushes only if the previous key left the stack on; otherwise last x overwrites x.
        if (oStackEnabled) enterUp(); reg[0] = lastX; 
      } else if (row == 7) {
        if (oStackEnabled) enterUp(); reg[0] = Math.PI;
      } else if (row == 8) {
        lastX = reg[0]; reg[0]=degrees(reg[0]); 
      } else if (row == 9) {
        lastX = reg[0]; reg[0]=radians(reg[0]);
      }
    } else if (col == 6) {
      if (row == 0) { chDigit = 'E';
      } else if (row == 1) { chDigit = 'B';
      } else if (row == 2) { chDigit = '8';
      } else if (row == 3) { chDigit = '5';
      } else if (row == 4) { chDigit = '2';
      } else if (row == 5) { chDigit = '.';
      } else if (row == 6) { mode=storeMode; helpMessage("Enter the slot number ('0' to 'F') in which to store x..."); 
      } else if (row == 7) { mode=recallMode; helpMessage("Enter the slot number ('0' to 'F') from which to recall x..."); 
      } else if (row == 8) { for (int i=0; i<16; i++) { store[i]=0; }
      } else if (row == 9) { reg[0]=intercept(); reg[1]=slope();
      }
    } else if (col == 7) {
      if (row == 0) { chDigit = 'F';
      } else if (row == 1) { chDigit = 'C';
      } else if (row == 2) { chDigit = '9';
      } else if (row == 3) { chDigit = '6';
      } else if (row == 4) { chDigit = '3';
      } else if (row == 5) {
        // Duplicates x into y and turns the stack off, so the next number typed replaces the copy
        // in x.
        enterUp(); stackEnabled=false;
      } else if (row == 6) {
        double d=reg[1]; reg[1]=reg[0]; reg[0]=d; 
      } else if (row == 7) { double d=reg[0];
        // Shifts every register down by one and puts the old x into t.
        for (int i=0; i<3; i++) { reg[i]=reg[i+1]; }
        reg[3] = d; 
      } else if (row == 8) {
        // Gives the sample standard deviation sqrt((n*Sxx - Sx^2)/(n(n-1))) for x and for y. The
        // second push makes room for two results; with the stack off only one push happens, so the
        // old x is overwritten. For (1,2) and (2,4), x gives sqrt(1/2), about 0.707.
        if (oStackEnabled) enterUp(); enterUp();
        reg[0]=sqrt(divide(msm(store[0],store[2],store[1],store[1]),multiply(store[0],store[0]-1)));
        reg[1]=sqrt(divide(msm(store[0],store[4],store[3],store[3]),multiply(store[0],store[0]-1)));
      } else if (row == 9) {
        if (oStackEnabled) enterUp(); enterUp();
        // Means are the sums divided by n; n = 0 gives an error through divide.
        reg[0]=divide(store[1], store[0]);
        reg[1]=divide(store[3], store[0]);
      }
    } else if (col == 8) {
      // chs and eex only return characters. mouseDown handles chs with no typed text by negating x
      // directly.
      if (row == 0) { chDigit = '-';
      } else if (row == 1) { chDigit = 'e';
      } else if (row == 2) {
        // reg[1] is divided by reg[0], so y is divided by x, and z and t roll down.
        lastX = reg[0]; reg[0] = divide(reg[1], reg[0]); rollDownZT();
      } else if (row == 3) {
        lastX = reg[0]; reg[0] = multiply(reg[1], reg[0]); rollDownZT();
      } else if (row == 4) {
        lastX = reg[0]; reg[0] = subtract(reg[1], reg[0]); rollDownZT();
      } else if (row == 5) {
        lastX = reg[0]; reg[0] = add(reg[1], reg[0]); rollDownZT();
      } else if (row == 6) {
        reg[0] = 0; numString = ""; stackEnabled=false;
      } else if (row == 7) {
        // With nothing typed and x showing an error, backspace clears x to 0 and turns the stack
        // off; otherwise it is passed on as a typed '<'.
        if (numString.equals("") && reg[0]>=bigDouble) {
          reg[0] = 0; stackEnabled=false;
        } else { chDigit = '<'; }
      } else if (row == 8) { reg[3] = reg[2]; reg[2] = reg[1];
        reg[0] = add(intercept(), multiply(slope(), reg[0])); reg[1] = correlation();
      } else if (row == 9) { reg[3] = reg[2]; reg[2] = reg[1];
        // The inverse of the previous key: treats x as a y value and sets x to (x -
        // intercept)/slope.
        reg[0] = divide(subtract(reg[0], intercept()), slope()); reg[1] = correlation();
      }
    } else if (col == 9) {
      if (row == 0) {
        lastX = reg[0];
        // Out-of-range operands or a divisor that rounds to 0 give an error. Long division
        // truncates toward zero, so 7.4 div 2 gives 3 and -7 div 2 gives -3.
        if (Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong || roundl(reg[0])==0) { reg[0] = bigDouble; }
        else { reg[0]=roundl(reg[1])/roundl(reg[0]); }
        rollDownZT();
      } else if (row == 1) {
        lastX = reg[0];
        // The Java % operator keeps the sign of the dividend: -7 mod 2 gives -1.
        if (Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong || roundl(reg[0])==0) { reg[0] = bigDouble; }
        else { reg[0]=roundl(reg[1])%roundl(reg[0]); }
        rollDownZT();
      }  else if (row == 2) {
        lastX = reg[0];
        // For long values, shift counts are taken modulo 64, so 1 << 65 gives 2.
        if (Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) { reg[0] = bigDouble; }
        else { reg[0]=roundl(reg[1])>>roundl(reg[0]); }
        rollDownZT();
      } else if (row == 3) {
        lastX = reg[0];
        if (Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) { reg[0] = bigDouble; }
        else { reg[0]=roundl(reg[1])<<roundl(reg[0]); }
        rollDownZT();
      } else if (row == 4) {
        lastX = reg[0];
        if (Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) { reg[0] = bigDouble; }
        else { reg[0]=roundl(reg[0])&roundl(reg[1]); }
        rollDownZT();
      } else if (row == 5) {
        lastX = reg[0];
        if (Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) { reg[0] = bigDouble; }
        else { reg[0]=roundl(reg[0])|roundl(reg[1]); }
        rollDownZT();
      } else if (row == 6) {
        lastX = reg[0];
        if (Math.abs(reg[0])>=bigLong || Math.abs(reg[1])>=bigLong) { reg[0] = bigDouble; }
        else { reg[0]=roundl(reg[0])^roundl(reg[1]); }
        rollDownZT();
      } else if (row == 7) {
        lastX = reg[0];
        // Bitwise complement of the rounded value: 5 gives -6.
        if (Math.abs(reg[0])>=bigLong) { reg[0] = bigDouble; }
        else { reg[0]= ~ roundl(reg[0]); }
      } else if (row == 8) {
        // Removes a point only if at least one of x and y is valid. Each sum changes only for
        // valid coordinates, n always drops by 1, and x then shows the new n.
        if (reg[0]<bigDouble || reg[1]<bigDouble) {
          store[0] = subtract(store[0], 1);
          if (reg[0]<bigDouble) {
            store[1] = subtract(store[1], reg[0]);
            store[2] = subtract(store[2], multiply(reg[0], reg[0]));
          }
          if (reg[1]<bigDouble) {
            store[3] = subtract(store[3], reg[1]);
            store[4] = subtract(store[4], multiply(reg[1], reg[1]));
          }
          if (reg[0]<bigDouble && reg[1]<bigDouble) {
            store[5] = subtract(store[5], multiply(reg[0], reg[1]));
          }
          reg[0]=store[0];
        }
      } else if (row == 9) {
        // Adds the point (x, y): after a first Sig+ with x=1 and y=2, the slots hold n=1, Sx=1,
        // Sxx=1, Sy=2, Syy=4 and Sxy=2. x then shows n, while y is left as it was.
        if (reg[0]<bigDouble || reg[1]<bigDouble) {
          store[0] = add(store[0], 1);
          if (reg[0]<bigDouble) {
            store[1] = add(store[1], reg[0]);
            store[2] = add(store[2], multiply(reg[0], reg[0]));
          }
          if (reg[1]<bigDouble) {
            store[3] = add(store[3], reg[1]);
            store[4] = add(store[4], multiply(reg[1], reg[1]));
          }
          if (reg[0]<bigDouble && reg[1]<bigDouble) {
            store[5] = add(store[5], multiply(reg[0], reg[1]));
          }
          reg[0]=store[0];
        }
      }
    }
    return chDigit;
  }
  /**
   * Handles one press: draws the button pressed, clears the help line, and then either shows help,
   * consumes the key for a pending store, recall or digit-count mode, or runs it. Finally it
   * redraws the registers and the raised button. Returns true, so the event counts as handled.
   */
  public boolean mouseDown(Event e, int x, int y) {
    int col, row;
    char chDigit;
    int intDigit;
    int oMode;
    boolean oStackEnabled;
    boolean isButton;
    // Gets a fresh Graphics for drawing outside paint, released at the end.
    g = getGraphics();
    // Integer division turns pixels into a cell; keyDown passes a cell's top-left corner, which
    // lands in that same cell.
    col = x/buttonSizeX;
    row = y/buttonSizeY;
    chDigit=0;
    // Empty help cells, such as those under the register panel, are ignored. 'r' cells count as
    // buttons here even though drawButton does not draw them.
    isButton = col >= 0 && col < nCols && 
               row >= 0 && row < nRows &&
               ! help[col][row].equals("");
    if (isButton) {
      drawButton(col,row,"",true);
    }
    helpMessage("");
    // In help mode the next press shows that cell's text instead of running it; a press outside
    // the grid shows the Help key's own text.
    if (mode==helpMode) {
      if ((row<0) || (row>=nRows) || (col<0) || (col>=nCols)) { col = 1; row = 0; }
      helpMessage(copy(help[col][row],2,255));
      mode=regularMode;
    } else if (col == 1 && row == 0) {
      helpMessage("Press a key you want to know about...");
      mode=helpMode;
    } else if (isButton) {
      // Saves mode and the stack flag before processButton can change them, so a store or recall
      // press makes the following press, not this one, choose the slot.
      oMode=mode; oStackEnabled = stackEnabled;
      stackEnabled = true;
      chDigit=processButton(col, row, oStackEnabled);
      intDigit = -1;
      // Turns '0'-'9' and 'A'-'F' into 0-15; any other character leaves -1.
      if (chDigit >= '0' && chDigit <= '9') { intDigit = chDigit-'0'; }
      else if (chDigit >= 'A' && chDigit <= 'F') { intDigit = chDigit-'A'+10; }
      if (oMode==storeMode) {
        if (intDigit>=0) { store[intDigit] = reg[0]; }
        else { helpMessage("Sorry.  To store x, press 'store' then a digit ('0' - 'F')."); }
        mode=regularMode;
      } else if (oMode==recallMode) {
        // Recall always pushes before putting the stored value in x.
        if (intDigit>=0) { enterUp(); reg[0] = store[intDigit]; }
        else { helpMessage("Sorry.  To recall x, press 'recall' then a digit ('0' - 'F')."); }
        mode=regularMode;
      } else if (oMode==digitMode) {
        // Accepts 0-15; eng clamps the count to 12 when it formats.
        if (intDigit>=0) { displayDigits = intDigit; }
        mode=regularMode;
      } else { if (chDigit == '-' && numString.length() == 0) {
          if (Math.abs(reg[0])>=bigDouble) { reg[0]=bigDouble; }
          else { reg[0] = -reg[0]; }
        } else if (chDigit != 0) { buildNumber(chDigit, oStackEnabled);
        } else { numString = ""; }
      }
    }
    drawReg();
    if (isButton) {
      // Keeps the pressed look for 100 ms, then redraws the bevel raised.
      delay(100); drawButton(col,row,"",false);
    }
    // Releases the Graphics taken at the start; paint and the next mouseDown each set g again
    // before drawing.
    g.dispose();
    return true;
  }
  /**
   * Translates typed characters into presses on the matching cells. Letters a-f work in either
   * case, '\n' is Enter, '\b' is backspace, 'x' multiplies, and lower-case 'e' presses the hex E
   * key, not eex. Unmapped key presses are ignored but still return true.
   */
  public boolean keyDown(Event e, int key) {
    // Only key presses are handled.
    if (e.id != Event.KEY_PRESS) { return false; }
    int mcol = -1, mrow = -1;
    if (key == '^') { mcol = 0; mrow = 7; } 
    else if (key == '!') { mcol = 0; mrow = 8; } 
    else if (key == '%') { mcol = 0; mrow = 9; }
    else if (key == 'd') { mcol = 5; mrow = 0; } 
    else if (key == 'D') { mcol = 5; mrow = 0; } 
    else if (key == 'a') { mcol = 5; mrow = 1; } 
    else if (key == 'A') { mcol = 5; mrow = 1; } 
    else if (key == '7') { mcol = 5; mrow = 2; } 
    else if (key == '4') { mcol = 5; mrow = 3; } 
    else if (key == '1') { mcol = 5; mrow = 4; } 
    else if (key == '0') { mcol = 5; mrow = 5; }
    else if (key == 'e') { mcol = 6; mrow = 0; } 
    else if (key == 'E') { mcol = 6; mrow = 0; } 
    else if (key == 'b') { mcol = 6; mrow = 1; } 
    else if (key == 'B') { mcol = 6; mrow = 1; } 
    else if (key == '8') { mcol = 6; mrow = 2; } 
    else if (key == '5') { mcol = 6; mrow = 3; } 
    else if (key == '2') { mcol = 6; mrow = 4; } 
    else if (key == '.') { mcol = 6; mrow = 5; }
    else if (key == 'f') { mcol = 7; mrow = 0; } 
    else if (key == 'F') { mcol = 7; mrow = 0; } 
    else if (key == 'c') { mcol = 7; mrow = 1; } 
    else if (key == 'C') { mcol = 7; mrow = 1; } 
    else if (key == '9') { mcol = 7; mrow = 2; } 
    else if (key == '6') { mcol = 7; mrow = 3; } 
    else if (key == '3') { mcol = 7; mrow = 4; } 
    else if (key == '\n') { mcol = 7; mrow = 5; }
    else if (key == '/') { mcol = 8; mrow = 2; } 
    else if (key == 'x') { mcol = 8; mrow = 3; } 
    else if (key == '-') { mcol = 8; mrow = 4; } 
    else if (key == '+') { mcol = 8; mrow = 5; } 
    else if (key == '\b') { mcol = 8; mrow = 7; }
    if (mcol != -1) {
      // Passes the cell's top-left pixel, which maps back to (mcol, mrow); the null event is never
      // read by mouseDown.
      mouseDown(null,mcol*buttonSizeX,mrow*buttonSizeY);
    }
    return true;
  }
}
