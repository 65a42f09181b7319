/**
 * Uploads OraLockTest's lock detail rows for the lock-count measure. It does nothing when
 * totalLocks is not positive or no rows exist; otherwise it adds each row with addLine and then
 * calls uploadResults.
 */
public class OraLockTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	public OraLockTest_DD( String tName )
	{
		super( tName );
	}

	public void Num_Of_Locks_dd( String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest tempTest )
	{
		OraLockTest olt = ( OraLockTest ) tempTest;
		// totalLocks is -1 after a failed or skipped run and 0 when no locks matched, so neither
		// case uploads.
		if( olt.totalLocks <= 0 )
		{
			return;
		}

		if( olt.al_LockDDData == null ||  olt.al_LockDDData.size( ) == 0)
			return;

		try
		{
			for( int i = 0;i < olt.al_LockDDData.size( );i++ )
				addLine( ( String )olt.al_LockDDData.get( i ) );
		}
		catch( Exception e )
		{
			e.printStackTrace( );
 		}

		try
		{
			uploadStatus = uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );
			if( uploadStatus )
				return ;
			return ;
	 	}
	 	catch( Exception e )
	 	{
	 		e.printStackTrace( );
	 		logToErrorFile( "Error", "Exception while uploading" );
	 		return ;
	 	}
	}
}
