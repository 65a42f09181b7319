import java.util.ArrayList;
import java.util.Hashtable;

/**
  * dd for DB active record
  */
public class UnivDBAcReLkTest_DD extends EgTest_DD
{
	boolean uploadStatus =	false ;
	private UnivDBAcReLkTest obj = null ;
	public UnivDBAcReLkTest_DD( String nm )
	{
		super( nm );
	}
	/**
	 * Adds the stored rows for one lock-mode descriptor as detail lines, then uploads. With no
	 * stored rows it returns without the upload; the upload still runs when the lookup failed
	 * with an exception.
	 */
	public void lockCount_dd( String methodName, String measureName, String targetHost,
	String reportingName, String portNo, String siteName, String info,
	String msmtHost, String msmtTime, String state, EgTest eo )
	{
		try {
			obj = ( UnivDBAcReLkTest ) eo ;
		Hashtable activeRecordLockCountDDHT = obj.activeRecordLockCountDDHT;

		//Check for the hashtable to be EMPTY
		if(activeRecordLockCountDDHT == null || activeRecordLockCountDDHT.isEmpty() || activeRecordLockCountDDHT.size() == 0){
			return;
		}

		String tkey = "";
			// Descriptor names have the form "+mode". Without the plus sign, tkey stays empty,
			// nothing matches and the method returns below without an upload.
			if( info.startsWith( "+" ) ) {
				tkey = info.substring( 1, info.length() );
			}

			ArrayList tmpHighActivityArr = ( ArrayList ) activeRecordLockCountDDHT.get( tkey );

			if( tmpHighActivityArr == null || tmpHighActivityArr.size() < 1 ) {
				return;
			}

		for(int i = 0 ;i < tmpHighActivityArr.size(); i++){
			addLine((String)tmpHighActivityArr.get(i));
		}
} catch( Exception e ) {
	logToErrorFile("Error", this.getClass().getName() + " " + e.toString() );
	e.printStackTrace();
}
try{
	uploadStatus =	uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );

	if( uploadStatus ) {
		return;
	}
 }catch( Exception e ) {
 e.printStackTrace();
	logToErrorFile("Error", this.getClass().getName() + "    Exception while uploading");
	}
}
} // End of the class UnivDBAcReLkTest_DD
