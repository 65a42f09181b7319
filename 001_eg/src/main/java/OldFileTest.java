import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* This Test monitors the last modification time of files and measures the
* number of files and the number of files not modified within the specified time interval.
* <P>
* <B>Tool Tip :</B>  Use this test to quickly check how many files in a directory or group of directories were not modified within the expected time interval.
*/
public class OldFileTest extends GenericTest {

	String[] dirs=null;
	boolean recurse=false;
	/**
	 * The default is 30 minutes in ms, and it is replaced by maxAge when that parses.
	 */
	long seenAfterTime = 1 * 60 * 30 * 1000; // All files that were seen after this 
	long numFiles=0, expiredFiles=0;

	// fileType is ALL or a file name suffix such as .log/.txt/.xml
	String fileType="";
	private Hashtable filePathWithTimeHash= new Hashtable();

	public OldFileTest(String[] argsStr) {
		super(argsStr);
		setMeasureCount(2);

		String fileDirs =  getValueForParam("targetDirs");
		if(fileDirs == null) fileDirs="";

		//get the input param as mins and cov to ms
		String maxAge  =  getValueForParam("maxAge");
		if(maxAge == null) maxAge="30";
		try { 
			// maxAge is given in minutes, and an unparsable value keeps the 30-minute default.
			seenAfterTime=Integer.parseInt(maxAge);
			seenAfterTime *= 60*1000; //  min to ms
		}catch(Exception ex) {
		}
		
		StringTokenizer strToken= new StringTokenizer(fileDirs, argsSeparator);	
		dirs=new String[strToken.countTokens()];

		for(int i=0; i <dirs.length;i++) {
			long moreSecs = seenAfterTime;
			String tmpStr = strToken.nextToken();
			// A "dir@minutes" entry gives that directory its own age. For example, "/tmp@10" gives
			// 600000 ms, and a bad number falls back to the global age.
			if (tmpStr.indexOf("@") > -1 ){
			//Add the @ maxage to get
				int index=tmpStr.indexOf('@');
				String val = tmpStr.substring(index+1);
				tmpStr=tmpStr.substring(0,index).trim();

				try{ 
				 moreSecs = Long.parseLong(val);
				  //Now convert minutes to ms
				  moreSecs = moreSecs * 60 * 1000;
				}catch(Exception e) {
					moreSecs = seenAfterTime;
				}

				filePathWithTimeHash.put(tmpStr,new Long(moreSecs));
			} else {
				filePathWithTimeHash.put(tmpStr, new Long(moreSecs));
			}
			dirs[i]=tmpStr;
		}
		// A missing "recursive" parameter means recursive. When it is present, only true or yes
		// turn recursion on.
		String flag=getValueForParam("recursive");
		if(flag != null) {
			if(flag.equalsIgnoreCase("true") || flag.equalsIgnoreCase("yes"))
			recurse=true;
		} else recurse=true;


		fileType=getValueForParam("fileType");
		// A null fileType means all files. Any other value is matched as a case-sensitive name
		// suffix.
		if(fileType == null || fileType.equalsIgnoreCase("ALL")) fileType="ALL";
	}

	 public void computeMeasures(Hashtable params) {

		if(dirs==null || dirs.length==0) {
			return;
		}

		for(int i=0; i <dirs.length;i++) { 
			// The counters are fields, so they must be reset for each directory before the
			// recursive walk adds to them.
			numFiles=0;
			expiredFiles=0;
			checkDirectory(new File(dirs[i]), recurse,true);

			ArrayList measure  = new ArrayList();
			measure.add(new Double(numFiles));
			measure.add(new Double(expiredFiles));

			// Create a new recd to check for each measure.
			addNewMeasure(dirs[i], measure);
		}
    	}

	private void checkDirectory(File dir, boolean recurse,boolean isTop) { 
		long now = System.currentTimeMillis();
		// each configured top-level path may have its own max age
		File[] children = dir.listFiles();
		// An unreadable or empty directory contributes nothing and, when it is at the top level,
		// also leaves seenAfterTime unchanged.
		if(children == null || children.length == 0 ) return;

		if(isTop) {
			// The lookup uses File.getPath(), which must match the configured string. The age
			// found stays in the field for all subdirectories and later directories.
			Long tempTime=(Long) filePathWithTimeHash.get(dir.getPath());
			if (tempTime!=null){
			this.seenAfterTime=(long)tempTime;
			}

		}

		for(File child: Arrays.asList(children)) {
			if (child.isFile()) {
			System.out.println("File type "+child.getName());

			if( fileType.equals("ALL") || (child.getName().endsWith(fileType)))
			{
				numFiles++;
				// A file counts as expired when its age is equal to or greater than the limit.
				if( now - child.lastModified() >= seenAfterTime ) expiredFiles++;
			}

			} else if ( recurse) checkDirectory(child,recurse,false);
		}
	}
}
