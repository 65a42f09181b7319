import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class EgNewJar
{
	private static boolean isWindows = false;
	private static String fileSeparator = System.getProperty("file.separator");

	public static void main(String[] args)
	{
		// Only the jar name is required; the target directory is optional.
		if(args.length < 1) {
			System.err.println("Usage: EgNewJar <JarFileName> <dirToExtractTo>");
			System.exit(-1);
		}

		String jarFileName = "";

		if(System.getProperty("os.name").toLowerCase().startsWith("win"))
		{
			isWindows = true;
		}

		String finalDir = "";
		if(args.length > 1) {
			finalDir = args[1];
		}
		else {
			finalDir = EgInstallInfo.getInstallDir()+fileSeparator+"lib";
		}

		// A target directory that does not exist falls back to the install lib directory.
		if(!(new File(finalDir)).exists()) {
			finalDir = EgInstallInfo.getInstallDir()+fileSeparator+"lib";
		}

		System.out.println(extractAllFiles(args[0], finalDir)); 
	}

	/**
	* Converts backslash separators in the entry name to the OS's file separator, so that other methods
	* can work on this.
	*/
	private static String recreateFileName(String fileName) {
		
		// Example: with "/" as separator, "a\b\c" becomes "a/b/c".
		StringTokenizer st = new StringTokenizer(fileName, "\\");
		//the first entry's directory can just be the first word, not preceeded by file separator, if there's a directory at all!

		StringBuffer sb = new StringBuffer();
		sb.append(st.nextToken());
		while(st.hasMoreTokens()) {
			sb.append(fileSeparator);
			sb.append(st.nextToken());
		}
		return sb.toString();
	}

	/**
	* check if dirs required to write the full path exist, and create if needed
	*/
	private static boolean createDirIfNeeded(String fileName) 
	{
		// Backslashes are turned into "/" so that lastIndexOf("/") finds the parent directory.
		if(isWindows) {
			fileName = replace(fileName, "\\", "/");
		}

		String uniFileName = fileName;
		// Directory entries end in "/" and are skipped. Their directories are made when files
		// below them are written.
		if(fileName.endsWith("/")) {
			return false;
		}
		// The only caller prefixes the target directory and a separator, so a "/" is present here.
		String parentDirPath = fileName.substring(0, fileName.lastIndexOf("/"));
		File parentDir = new File(parentDirPath);

		if(!parentDir.exists()) {
			return parentDir.mkdirs();
		}
		return true;
	}

	/**
	*	Traverse the given string and replaces all occurrences of the first String with the second string. 
	*/
	public static String replace(String orgString, String oldSubString, String newSubString)
	{
		
		// Example: replace("a\b", "\", "/") gives "a/b". oldSubString must not be empty:
		// indexOf("") is 0 and the loop would never end.
		StringBuffer finalStr = new StringBuffer();
		String str = orgString;

		while(str.indexOf(oldSubString) > -1)
		{
			String before = str.substring(0, str.indexOf(oldSubString)); //0 inclusive, ending index is exclusive
			finalStr.append(before+newSubString);	
			str = str.substring(str.indexOf(oldSubString)+oldSubString.length(), str.length());
		}
		if(str.length() > 0)
			finalStr.append(str);
		
		return finalStr.toString();

	}

	private static boolean extractAllFiles(String jarFileName, String dirToExtractTo)
	{
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(jarFileName);
				JarInputStream jis = new JarInputStream(fis);

				JarEntry je = null;

				while((je = jis.getNextJarEntry()) != null) // even directory is a entry
				{
					String fName = recreateFileName(je.getName());
					fName = dirToExtractTo+fileSeparator+fName;
					// Entries whose canonical path lies outside the target directory, such as
					// "../x", are skipped.
					if(!new File(fName).getCanonicalPath().startsWith(new File(dirToExtractTo).getCanonicalPath()+File.separator))
						continue;
					if(!createDirIfNeeded(fName))
						continue;

					File newFile = new File(fName);
					if(!newFile.exists())
						newFile.createNewFile();
					BufferedOutputStream bfos = new BufferedOutputStream(new FileOutputStream(newFile));
					byte[] buff = new byte[1024]; 
					int read = 0;
					int i = 0;	

					while((read = jis.read(buff, 0, buff.length)) != -1)
					{
						bfos.write(buff, 0, read);
					}

					jis.closeEntry();

					bfos.flush();
					bfos.close();
				}

				fis.close();
				jis.close();
				// Skipped entries do not make this false; only an exception does.
				return true;
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			return false;
	}
}
