/*
 * Counts the lines in a log file that contain any of a set of patterns, reporting only matches in
 * lines added since the previous run. Each call checks the required parameters, checks the file,
 * and rereads it only when its modification time has advanced. The fields prev_fileStamp,
 * prev_fileLength and linesRead carry state between calls. One measure is reported: the match
 * count, or 0 when nothing changed.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ErrorLogTest extends GenericTest
{
	String logDir = null;
	String fileName = null;
	String line = null;
        String[] trackPatterns; 
        String emptyFile;
	long fileStamp = -1;
	long prev_fileStamp = -1;
	/**
	 * Number of lines already scanned; -1 makes the next scan count every line.
	 */
	long linesRead = -1;
	long fileLength = -1 ;
	long prev_fileLength = -1 ; 
	int cnt;
	BufferedReader data = null;
	ArrayList measureList = null;
	double numErrorCount = 0;
	File f = null;
        String id = "ErrorLogTest"+" ";
        /**
         * Separator for errPattern. For example, "ERROR*FATAL" yields the two patterns ERROR and
         * FATAL.
         */
        String patternSeperator="*";
	
	public ErrorLogTest( String args[] )
	{
		super( args );
		setMeasureCount( 1 );	
	}
	
	public void computeMeasures(Hashtable params )
	{
		// A fresh list is made on each call, so setMeasures adds exactly one value.
		measureList = new ArrayList();
		
                if( !params.containsKey("emptyFile")  )
                {
                        setErrorMessage( "emptyFile not set" );
                        return;
                }
		if( !params.containsKey("logDir")  )
		{
			setErrorMessage( "logDir not set" );
			return;
		}
		if( !params.containsKey("logFile")  )
		{
			setErrorMessage( "logFile not set" );
			return;
		}
		if( !params.containsKey("errPattern")  )
		{
			setErrorMessage( "errPattern not set" );
			return;
		}

                emptyFile=((String)params.get("emptyFile"));
		// No separator is inserted between the two parts, so logDir must end with one, for example
		// "/var/log/" plus "app.log".
		fileName = ((String)params.get("logDir") ) + ((String)params.get("logFile") ) ;
		try
		{       
			f = new File( fileName ) ;
			// File.length returns 0 for a missing file too, so both cases take the emptyFile
			// branch; emptyFile "TRUE" reports 0 instead of an error.
			fileLength= f.length();
			if( f == null ||  fileLength == 0 ) 
			{
                                if(emptyFile.equalsIgnoreCase("TRUE")){
                                    numErrorCount = 0 ;
                                    setMeasures();
                                    return;
                                  }
				setErrorMessage(id+": File not found or empty file! "+fileName );
				return;
			}
		}
		catch( Exception e )
		{ 
			setErrorMessage( id+":3 " + e.toString() +fileName);
			return;  
		}

		fileStamp = f.lastModified() ;
		// file was updated
		if ( fileStamp > prev_fileStamp )
		{ 
		   // A file that is shorter than last time is taken as rolled over and is rescanned from
		   // its first line.
		   if (prev_fileLength > fileLength ){ // file was rolled over 
		     linesRead = -1 ;
		   }
		   // The stamp and length are recorded before reading, so a failed read is not retried
		   // until the file changes again.
		   prev_fileStamp = fileStamp ;
		   prev_fileLength = fileLength ;

		   trackPatterns = getArray( ((String)params.get("errPattern") ), patternSeperator ) ;
		   try
		   { 
			data = new BufferedReader( new FileReader(fileName) );
			cnt = 0 ;
			numErrorCount = 0 ;	// always zero to count only current string occurrence 
			while( (line = data.readLine() ) != null ) 
			{
				cnt++;
				// Lines up to linesRead were counted on an earlier run. A line matching two
				// patterns adds 2.
				if( line != null  &&  cnt > linesRead )  // means new lines
				{  // search if line contains any of the trackPatterns; if it is just increase counter by 1
					for( int l = 0 ; l< trackPatterns.length ; l++)
							if( line.indexOf( trackPatterns[l] ) > -1 )
								numErrorCount++;
				}			
			}
			data.close() ;
			data=null;
		   }
		   catch (Exception e) 
	           {
			e.printStackTrace();
			setErrorMessage( id+" :4 "+e.toString() +fileName );
			numErrorCount = 0;                // 0 for error cases
                        setMeasures();
			try 
			{ if (data != null ) { data.close() ; data = null ; } } 
			catch ( Exception e1 ) {  }
			return;
		   }
		   // Saved only after a full read, so the next change resumes after this many lines.
		   linesRead = cnt ;
		 }
		 else // remains same no changes - no error patterns occurred this session 
		 	numErrorCount = 0 ;
                 setMeasures();  		
	}
        
        private void setMeasures(){
            
		measureList.add( new Double( numErrorCount ) );
		addNewMeasure( measureList );
        
        }
	private String[] getArray(String s,String seperator)
	{
		StringTokenizer st = new StringTokenizer(s,seperator);
		int i = 0;
		String[] array = null;

		if (st == null && ! st.hasMoreTokens())  return null;
		try
		{
			array = new String[st.countTokens() ];
			while (st.hasMoreTokens())
			{
				array[i++] = st.nextToken() ;
			}
			return array;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
