/*
 * Writes the per-process rows held by a ZingJvmMemoryUsage instance as detail lines and uploads
 * them. For the given info the matching list is fetched; each row becomes one line, its string
 * fields joined by fieldSep with the pid first. Nothing is uploaded when the list is null or
 * empty.
 */
import java.util.ArrayList;

public class ZingJvmMemoryUsage_DD extends EgTest_DD {

	private boolean uploadStatus	= false;

	public ZingJvmMemoryUsage_DD( String testName ) {
		super( testName );
	}//end of method
	
	public void Percentage_used_dd( String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state ,EgTest testInstance ) {

		ZingJvmMemoryUsage testClassMetrics	= ( ZingJvmMemoryUsage ) testInstance;

		// info is the measure's instance name, which getDDList maps to the total, contingency or
		// pause list.
		ArrayList mdrList		= testClassMetrics.getDDList( info );
		if ( mdrList == null || mdrList.size() == 0 ) {
			return;
		}

		int totalSize	= mdrList.size();

		ArrayList tempRow;
		StringBuffer outputRecord;

		for ( int i = 0; i < totalSize; i++ ) {
			tempRow		= ( ArrayList ) mdrList.get( i );
			if ( tempRow == null ) {
				continue;
			}

			if ( tempRow != null && tempRow.size() > 0 ) {
				outputRecord	= new StringBuffer();

				if ( tempRow != null && tempRow.size() > 0 ) {
					outputRecord.append( ( String ) tempRow.get( 0 ) );

					for ( int x = 1; x < tempRow.size(); x++ ) {
						String tempVal	=  ( String ) tempRow.get( x );
						outputRecord.append( this.fieldSep );
						outputRecord.append( tempVal );
					}
				}//end of row size

				if ( outputRecord != null && outputRecord.length() > 0 ) {
					addLine( outputRecord.toString() );
				}
			}//end of row size
		}//end of for.

		try	{
			// The upload runs once after all lines are added; its result is kept in uploadStatus,
			// and failures are only printed.
			uploadStatus = uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch ( Exception exp )	{
			exp.printStackTrace();
		}
	}//end of method
	
}//end of class
