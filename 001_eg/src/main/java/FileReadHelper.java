/*
 * Tracks log files by their last-modified time and length, and returns the lines added since the
 * previous poll. readFiles splits a comma-separated list of path specs and expands each one
 * through setFileNames, where a spec may hold '*' in directory and file parts. It merges the
 * results without duplicates and then calls parseFile once per file. parseFile passes the file's
 * time and size to readLogFile, which compares them with the values kept in holdTimeStamp and
 * holdFileSize under the key path+name and fills al_FileLines. Callers read that list through
 * getAllLines before the next parseFile, because each readLogFile call replaces it.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FileReadHelper
{
	ArrayList path = new ArrayList();
	ArrayList fileNames = new ArrayList();
	ArrayList aliasNames = new ArrayList();
	/**
	 * Holds the last seen lastModified value per file, keyed by path concatenated with name, and
	 * is updated on every readLogFile call.
	 */
	Hashtable holdTimeStamp = new Hashtable();
	Hashtable holdFileSize = new Hashtable();
	/**
	 * Holds the lines from the latest read; it is replaced with a new list at the start of each
	 * readLogFile call and by clearAllLines.
	 */
	ArrayList al_FileLines = new ArrayList();
	
	/**
	 * Shared by every file on this instance rather than kept per file, so only the very first
	 * readLogFile call made on the instance returns early because of it.
	 */
	private boolean isFirstTime = true;
	
	/**
	 * Holds the result of the last setFileNames call: the plain path, or the absolute paths
	 * matched by the pattern; it becomes null when a base directory does not exist.
	 */
	private ArrayList a_fileList = new ArrayList();
	
	
	public static void main(String args[])
	{
		FileReadHelper filereaderobj = new FileReadHelper();

		filereaderobj.parseFile( "c:\\temp\\TestPattern.java","TestPattern.java");
	}

	public FileReadHelper()
	{
	}

	public boolean parseFile( String aPath, String aName)
	{
		long timestamp = 0;
		long size = 0;
		int nPos = 0;
		Long tStamp = null;
		Long fSize = null;

		File objf = new File(aPath);
		// For a missing file, File.lastModified and length both return 0, so that state is stored
		// as 0/0 like any other.
		timestamp  = objf.lastModified();
		size = objf.length();

		if(!readLogFile(timestamp, size, aPath, aName))
		{
			return false;
		}
		return true;
	}

	private boolean readLogFile(long timestamp, long size, String aPath, String aName)
	{
		al_FileLines = new ArrayList();
		long tStamp = 0;
		long fSize = 0;

		Long t = null;
		Long l = null;

		// On the first call for a key, t and l are null, so the current values become the
		// baseline; tStamp then equals timestamp and the change test below returns false. Example:
		// a new file first seen with 500 bytes yields no lines until both its time and size move.
		t = (Long)holdTimeStamp.get(aPath+aName);
		l = (Long)holdFileSize.get(aPath+aName);

		if(t == null || l == null)
		{
			tStamp = timestamp;
			fSize = size;
			holdTimeStamp.put(aPath+aName,new Long(tStamp));
			holdFileSize.put(aPath+aName,new Long(fSize));
		}
		else
		{
			tStamp = t.longValue();
			fSize = l.longValue();
		}

		// The values are stored before any early return, so the next poll compares against this
		// call's state even when nothing is read.
		holdTimeStamp.put(aPath+aName, new Long(timestamp));
		holdFileSize.put(aPath+aName, new Long(size));

		// The first run only records the current state of the file
		if(isFirstTime)
		{
			isFirstTime = false;
			return false;
		}

		// Data is read only when both the timestamp and the size have changed
		if( timestamp == tStamp || size == fSize)
		{
			return false;
		}

		// Example: stored size 5000 and current size 3000 with a new timestamp, so the reader is
		// created with offset 0 instead of 5000.
		if(size < fSize )	// This means file has rotated; we don't know where the new data will start
		{
			fSize = 0;
		}

		isFirstTime = false;

		LogFileReader reader = null;

		try
		{
			// read from the last known position
			reader = new LogFileReader(aPath, fSize);
			// A null or empty result, or any exception, returns false, so readFiles adds nothing
			// for this file.
			al_FileLines = reader.readAllLines();

			if(al_FileLines != null && al_FileLines.size() > 0)
				return true;
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	private void setFileNames(String inputPath)
	{
		String filename = null;
		String pathname = null;
		String baseDir = "";
		String tokenStr = "";

   		try
   		{

	   		if(a_fileList != null)
	   			a_fileList.clear();
	   		else
	   			a_fileList = new ArrayList();

	   		// A spec without any '/' is rejected and leaves a_fileList empty, so paths written
	   		// only with backslashes are rejected too.
	   		int nPos = inputPath.indexOf("/");

			if(nPos < 0)
			{
				System.out.println("Error in File Name Input String ");
				return;
			}

			// In this case, input path is a file and not a pattern
			//
			if(inputPath.indexOf("*") < 0)
			{
				a_fileList.add(inputPath);
				return;
			}

			// Everything after the last '/' is the file pattern; a spec ending in '/' has an empty
			// pattern and is rejected.
			nPos = inputPath.lastIndexOf("/");
			filename = inputPath.substring(nPos+1);
			if(filename == null || filename.length() == 0)
			{
				System.out.println("Error in File Name Input String ");
				return;
			}

			pathname = new String(inputPath);

			pathname = pathname.substring(0, pathname.lastIndexOf("/")+1);

			StringTokenizer pathTokens = new StringTokenizer(pathname, "/", true);
			tokenStr = "";

			while(pathTokens.hasMoreTokens())
			{
				tokenStr = pathTokens.nextToken();

				// Expand a wildcard directory against the directories collected so far
				if(tokenStr.indexOf("*") >= 0)
				{
					if(a_fileList == null || a_fileList.size() == 0)
					{
						a_fileList = getMatchingFiles(baseDir, tokenStr, true);
					}
					else
					{
						a_fileList = getMatchingFiles((ArrayList)a_fileList.clone(), tokenStr, true);
					}
				}
				else
				{
					// Before any wildcard has matched, literal segments extend baseDir; after
					// that, updateList appends them to every collected directory.
					if(a_fileList == null || a_fileList.size() == 0)
			  			baseDir += tokenStr;
					else
			  			updateList(tokenStr);
				}
			}

			// call getmatching files for each path one by one
			// as now the directories are fixed in baseDir or in the file list....

			if(a_fileList == null || a_fileList.size() == 0)
			{
				a_fileList = getMatchingFiles(baseDir, filename, false);
			}
			else
			{
				a_fileList = getMatchingFiles((ArrayList)a_fileList.clone(), filename, false);
			}
		}
		catch(Exception excobj)
		{
			excobj.printStackTrace();
		}
	}

	private void updateList(String tokenStr)
	{
		// Rewrites each entry in place as entry + '/' + token.
		int len = a_fileList.size();
		String eDir = "";
		for(int i=0; i<len; i++)
		{
			eDir = (String)a_fileList.get(i);
			a_fileList.set(i,eDir+"/"+tokenStr);
		}
	}


	private ArrayList getMatchingFiles(ArrayList aFileList, String pattern, boolean flag)
	{
		int len = aFileList.size();
		ArrayList matched = new ArrayList();
		ArrayList matchedFiles = new ArrayList();
		for(int i = 0; i < len; i++)
		{
			// A directory that does not exist yields null and is skipped, so this overload never
			// returns null, though it may return an empty list.
			matched = getMatchingFiles((String)aFileList.get(i), pattern, flag);

			if(matched != null)
				matchedFiles.addAll(matched);
		}

		return matchedFiles;
	}

	// flag true matches directories, false matches plain files
	private ArrayList getMatchingFiles(String dirName, String pattern, boolean flag)
	{
		// Returns null only when dirName is missing or is not a directory; an exception during
		// listing keeps the matches found so far.
		ArrayList matchedFiles = new ArrayList();

		try
		{
			File objDir = new File(dirName);

			if(objDir.exists() == false ||objDir.isDirectory() == false)
			{
				return null;
			}

			File objFiles[] = objDir.listFiles();

			String fName = "";

			if(objFiles != null && objFiles.length > 0)
			{
				for( int i = 0, len = objFiles .length ; i < len; ++i )
				{
					if(flag)
					{
						if(objFiles[i].isDirectory())
						{
							if(PatternHelper.doesPatternMatch(objFiles[i].getName(), pattern,true))
							{
								matchedFiles.add(objFiles[i].getAbsolutePath());
							}
						}
					}
					else
					{
						if(!objFiles[i].isDirectory())
						{
					  		if(PatternHelper.doesPatternMatch(objFiles[i].getName(), pattern,true))
							{
					  			matchedFiles.add(objFiles[i].getAbsolutePath());
							}
						}
					}
				}
			}
		}
		catch(Exception excobj)
		{
			excobj.printStackTrace();
		}

		return matchedFiles;
	}

	/**
	 * Cuts Source at each occurrence of SearchString, left to right and without overlap. Example:
	 * ('a.b.c', '.', '/') appends 'a/' and then 'b/', then the remaining 'c', giving 'a/b/c'.
	 */
	public String findAndReplaceString(String Source, String SearchString, String ReplaceString)
	{
		StringBuffer dest = new StringBuffer();

		while (Source.indexOf(SearchString) > -1)
		{
			dest.append(Source.substring(0,Source.indexOf(SearchString))+ReplaceString);
			Source = Source.substring(Source.indexOf(SearchString) + SearchString.length(), Source.length());
		}

		if (Source.length() > 0)
		{
			dest.append(Source);
		}

		return dest.toString();
	}

	public ArrayList getFileList()
	{
		return a_fileList;
	}

	public ArrayList getAllLines()
	{
		return al_FileLines;
	}

	public void clearAllLines()
	{
		al_FileLines = new ArrayList();
	}

	/**
	 * Returns an empty list when no spec matches a file; files that parseFile rejects contribute
	 * nothing.
	 */
	public ArrayList readFiles(String pathList)
	{

		ArrayList parsedFilelines  = new ArrayList();
		ArrayList tempAl = null;

		String fileName 	= "";
		String filePath 	= "";


		StringTokenizer strt = null;
		ArrayList sourceFileList	= new ArrayList();
		ArrayList tempSourceFileList= new ArrayList();

		try
		{
			strt = new StringTokenizer(pathList,",");

			while(strt.hasMoreTokens())
			{
					// setFileNames reuses a_fileList, so its entries are copied into
					// sourceFileList before the next token is processed.
					setFileNames(strt.nextToken());
					tempSourceFileList = this.getFileList();

					if(tempSourceFileList != null && tempSourceFileList.size() > 0)
							mergeFileList(sourceFileList,tempSourceFileList);
			}

			if(null == sourceFileList || sourceFileList.size() == 0)	return parsedFilelines;

			int len = sourceFileList.size();

			String fullFilePath = "";

			for(int i=0; i<len ; ++i)
			{
				fullFilePath  = (String)sourceFileList.get(i);

				// The name passed is the part after the last '/', so the hold keys are the full
				// path followed by the file name.
				if(parseFile(fullFilePath,fullFilePath.substring(fullFilePath.lastIndexOf("/")+1)))
				{
					tempAl = getAllLines();
					if(null != tempAl && tempAl.size() > 0)
						parsedFilelines.addAll(tempAl);
				}
			}
		}
		catch(Exception excobj)
		{
        	excobj.printStackTrace();
		}

		return parsedFilelines;
	}

    /**
     * Adds the trimmed, non-null entries of sourceList to masterList only when not already
     * present, keeping first-seen order, and changes the caller's list in place.
     */
    private void mergeFileList(ArrayList masterList, ArrayList sourceList)
	{
		int listLen = 0;
		String tmpStr = "";

		try
		{
			if(sourceList == null || sourceList.size() == 0)
			{
				return;
			}

			if(masterList == null)
			{
				masterList = new ArrayList();
			}

			listLen = sourceList.size();

			for(int lIndex = 0; lIndex < listLen; lIndex++)
			{
				tmpStr = (String)sourceList.get(lIndex);

				if(tmpStr == null)
				{
					continue;
				}

				tmpStr	= tmpStr.trim();

				if(masterList.contains(tmpStr) == false)
				{
					masterList.add(tmpStr);
				}
			}

		}
		catch(Exception lexobj)
		{
			lexobj.printStackTrace();
		}
	}

}
