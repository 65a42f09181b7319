/*
 * Formats a double to dp decimal places, rounding half away from zero, builds the integer and
 * fraction text by hand, then passes it through EgDbInfo.formatValue.
 */
import com.eg.EgDbInfo;
public class EgConfigUtil {

	  public static String round( double d, int dp ) {
	    if (dp <= 0) return ("" + (int)(d+(d>0? 0.5 : -0.5)));

	    String sign ="";
	    if (d < 0) {
	      sign += "-";
	      d = -d;
	    }
	    d += 0.5 * Math.pow( 10, -dp );
	    String is;
	    if (d >= 1) {
	      long i = (long) d;
	      is = sign + i;
	      d -= i;
	    }
	    else {
	      is = sign + "0";
	    }
	    String fs;
	    if (d > 0) {
	      // Adding 1 before scaling keeps leading zeros. For example, d = 0.05 with dp 2 gives
	      // 105, which becomes ".05".
	      fs = "" + (long)((d+1) * Math.pow( 10, dp ));
	      fs = "." + fs.substring(1);
	      is += fs;
	    }
		// Falls back to the unformatted string when formatValue returns null or blank.
		String rslt = EgDbInfo.formatValue(is);
		if ( (rslt == null) || (rslt.trim().length() == 0) ) {
			rslt = is;
		}
	    return(rslt);
	  }
	
	public static void main(String [] args) {
		System.out.println("Hello World!"); //prints Hello World
	}
}
