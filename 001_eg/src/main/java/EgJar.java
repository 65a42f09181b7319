/*
 * Replaces one file inside a jar (-uf) or extracts a whole jar into an existing directory (-xd),
 * and all work starts from the constructor. For -uf, jar() writes the replacement file as the
 * first entry of a temporary jar and copies every other original entry after it. It then copies
 * the temporary jar byte by byte over the original and deletes both the temporary jar and the
 * replacement file. For -xd, unJar() writes each entry under the target directory and stops at the
 * first entry that resolves outside it. The isWindowsOS flag, set first, decides where the install
 * and temp directories come from.
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

public class EgJar 
{
	private String jarName;
	private String unJarPath;
        /**
         * Extraction target, set only for -xd, so isPathAvailable() returns true in every other
         * mode.
         */
        private File file;
	private String class1;
	private com.eg.EgConfigInfo configInfo;
	private boolean isWindowsOS = false;
	/**
	 * Static install directory, taken from the jar path on Windows; jar() uses it as the base of
	 * its temp directory and appends \tmp to it in place.
	 */
	private static String str_installDir;


	public EgJar(String[] args) 
	{
		// Any os.name containing "win", after lowering its case, selects the Windows path handling
		// below.
		String os = System.getProperty("os.name").toLowerCase();	 
		if (os.indexOf( "win" ) >= 0) 
		{ 
			// Windows
			isWindowsOS = true; 
		} 
		configInfo = new com.eg.EgConfigInfo("agent");
		// Fewer than three arguments only prints usage and leaves every field unset.
		if(args.length == 0 || args.length <= 2)
		{
		
			System.err.println( 
				"EgJar -uf <JarFile> <Class to Update>\n" + 
				"EgJar -xd <JarFile> <Source Directory to Extract>"); 
		} 
		else 
		{ 
			if(args[0].equalsIgnoreCase("-uf"))
			{
				this.jarName = args[1];
				this.class1 = args[2];
				this.unJarPath = "";

				System.out.println("XXX is  = " + class1);
				if (isWindowsOS == true)
				{
					// Collapses each doubled backslash to one, so C:\\eg\\lib\\a.jar becomes
					// C:\eg\lib\a.jar.
					jarName = replace(jarName, "\\\\", "\\");
					str_installDir = jarName;
					// Keeps everything before the first \lib, so C:\eg\lib\a.jar gives C:\eg; a
					// path without \lib makes substring throw, and this line sits outside the try.
					str_installDir = str_installDir.substring(0, str_installDir.indexOf("\\lib"));
					EgInstallInfo.setInstallDir(str_installDir);
				}
				File f = null;
				try
				{
					// A name with no :\ and no leading / counts as relative and is looked up under
					// <install dir>/lib, the same rule classFile() applies.
					if(class1.indexOf(":\\") < 0 && ! class1.startsWith("/") )
					{
						f = new File(EgInstallInfo.getInstallDir() + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + class1);
					}
					else
					{
						f = new File(class1);
					}
					if(f.exists())
					{
						// An existing but empty file is deleted instead of being added to the jar;
						// a missing file is silently ignored.
						if(f.length() > 0)
						{
							jar(class1);
						}
						else
						{
							f.delete();
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(args[0].equalsIgnoreCase("-xd"))
			{
				jarName = args[1];	
				unJarPath = args[2];
				class1 = "";
                        	// Setting file here is what lets unJar() refuse a target directory
                        	// that does not exist.
                        	file = new File(unJarPath);
				unJar();
			}
			else
			{ 
				System.err.println( 
				"EgJar -uf <JarFile> <Class to Update>\n" + 
				"EgJar -xd <JarFile> <Source Directory to Extract>"); 
			} 
		}				
	} 

	public boolean isPathAvailable()
	{
		if (file != null &&  !file.exists()) 
		{
			return false;
		}
		return true;		
	}

	/**
	 * Returns true only if every entry was written. The target directory must already exist, since
	 * it is never created here. A file entry's parent directory must also exist by the time that
	 * entry is reached, normally from an earlier directory entry, or opening the output fails and
	 * false is returned. Files extracted before a failure are left in place.
	 */
	public boolean unJar() 
	{ 
		JarFile jarFile = null;
		FileOutputStream out = null;
		String name = "";
		InputStream in = null;
		JarEntry entry = null;
		if(isPathAvailable() == false)
                {
                       return false;
                }

		try 
		{ 
			if(jarName == null || jarName.length() == 0)
			{ 
				return false;
			}
			
			if(unJarPath == null || unJarPath.length() == 0)
			{
				return false;
			}

			jarFile = new JarFile(jarName); 

			for ( Enumeration enu = jarFile.entries(); enu.hasMoreElements(); ) 
			{ 
				entry = (JarEntry) enu.nextElement(); 
			
				entry.setCompressedSize( -1 ); 
				if (entry.isDirectory() == true) 
				{ 
					// Entry names use / and directory entries end in it, so a directory entry a/b/
					// becomes <unJarPath>/a/b/.
					name =  unJarPath + "/" + entry.getName(); 
					
					File file = null;
					boolean done = false;
					try
					{
						file = new File(name);
						// An entry such as ../x resolves outside unJarPath, leaves done false and
						// ends extraction with false.
						if(isInsideDir(new File(unJarPath), file))
						{
							done = file.mkdirs() || file.isDirectory(); 
						}
					}
					catch(Exception e)
					{
						if(jarFile != null)
						{
							jarFile.close();
						}
                                		return false;
					}
					// mkdirs returns false when the directory already exists, so a directory
					// already present is also counted as done.
					if(done == false)
					{
                                		if(jarFile != null)
						{
							jarFile.close();
						}
						return false;
					}
				} 
				else
				{
					if(entry != null)
					{
						in = null;	
						out = null;
						name = "";
						name = unJarPath + "/" + entry.getName(); 

						// The same containment check for file entries; the first entry outside the
						// directory stops the whole extraction.
						if(!isInsideDir(new File(unJarPath), new File(name)))
						{
							jarFile.close();
							return false;
						}

						try
						{
							in = jarFile.getInputStream(entry); 
							out = new FileOutputStream(name); 
							try
							{
								byte[] buf = new byte[1024]; 
			  					int len; 
								while ( (len = in.read(buf)) != -1 ) 
								{ 
									out.write(buf, 0, len); 
								} 
							}
							catch(Exception e)
							{
								e.printStackTrace();
								return false;
							}
							finally 
							{ 
								// The output stream is closed in the inner finally and the input
								// in the outer one, so both are closed whether copying succeeds or
								// fails.
								out.close(); 
							} 
						}
						catch(Exception e)
						{
							e.printStackTrace();
							return false;
						}
						finally
						{
							in.close();
						}
					}
				}
			} 
			jarFile.close(); 
		} 
		catch(Exception e)
		{
			e.printStackTrace(); 
			return false;
		} 
		return true; 
	} 

	/**
	 * Rebuilds jarName so that className's file replaces, or adds, the matching entry, and on most
	 * failures deletes the temporary jar and returns false. Any name containing
	 * EgAgentRestart.class is skipped and reported as success without touching the jar.
	 */
	public boolean jar(String className) throws IOException 
	{
		JarFile jarFile = null;
		JarOutputStream jos = null;
		File sFile = null;
		String filePath = "";
		String tmpPath = "";
		if(className == null)
		{
			return false;
		}
		System.out.println("the className is =  "+ className);
		if(className.equalsIgnoreCase("EgAgentRestart.class") || className.indexOf("EgAgentRestart.class") >= 0)
		{
			return true;
		}
		else
		{
			File tFile = null;
			try
			{
				System.out.println("Jar name " + jarName);
				sFile = new File(jarName);
				filePath = sFile.getAbsolutePath();
				System.out.println("sFile " + filePath);
				if(isWindowsOS == true)
				{
					str_installDir = replace(str_installDir, "/", "\\");	
					str_installDir += "\\tmp";	
					// createTempFile needs the directory to exist already: on Windows it is
					// <install dir>\tmp, elsewhere EgConfigInfo.tmpDir.
					tFile = File.createTempFile("temp", "tmp", new File(str_installDir));
				}
				else
				{
					tFile = File.createTempFile("temp", "tmp", new File(com.eg.EgConfigInfo.tmpDir));
				}
				tmpPath = tFile.getAbsolutePath();
			}
			catch(Exception e)
			{
				System.out.println("Exception here ...");
				e.printStackTrace();
				return false;
			}

			try
			{
				jarFile = new JarFile(sFile);
				// Opening the jar and reading its manifest makes an unreadable source fail here,
				// before any output exists.
				jarFile.getManifest();
			}

			catch(Exception e)
			{
				if(jarFile != null)
				{
					jarFile.close();
				}
				System.out.println("Exception here2 ...");
				e.printStackTrace();
				return false;
			}

			try
			{
				jos = new JarOutputStream(new FileOutputStream(tFile));
			}
			catch(Exception e)
			{
				if(jarFile != null)
				{
					jarFile.close();
				}

				try
				{
					if(tFile != null && tFile.exists() == true)
					{
						tFile.delete();
					}
				}catch(Exception x){}

				System.out.println("Exception here 3 ...");
				e.printStackTrace();
				return false;
			}
    
			byte buffer[] = new byte[1024];
			int read;

			FileInputStream fi = null;
           	 	try 
			{
				fi = new FileInputStream(classFile(className));
            		} 
			catch(Exception e)
			{
				if(jarFile != null)
				{
					jarFile.close();
				}

				if(jos != null)
				{
					jos.close();
				}

				try
				{
					if(tFile != null && tFile.exists() == true)
               	        	{
                       	         	tFile.delete();
                        		}
                		}catch(Exception x){}
					
				System.out.println("Exception here ...");
				e.printStackTrace();
				return false;
			}

			try 
			{
				// A relative name is used unchanged as the entry name, so com/x/A.class relative
				// to lib becomes entry com/x/A.class.
				if(className.indexOf(":\\") < 0 && ! className.startsWith("/") )
				{
					jos.putNextEntry(new JarEntry(className));
				}
				else
				{
					File n = new File(className);
					String name = n.getName();
					System.out.println(name);
					// Strips the install dir plus the five characters /lib/. With install dir
					// C:\eg and name C:\eg\lib\com\x\A.class the prefix length is 10, so nnn is
					// com\x\A.class, sub becomes com/x/ and the entry is com/x/A.class.
					String nnn = className.substring((new String(EgInstallInfo.getInstallDir() + "/lib/")).length());				
					String sub = replace(nnn.substring(0, nnn.indexOf(name)), "\\", "/");
					jos.putNextEntry(new JarEntry(sub + name));
				}
				while ((read = fi.read(buffer)) != -1) 
				{
					jos.write(buffer, 0, read);
				}
                 	} 
			catch(Exception e)
			{
				System.out.println("Exception here 5  ...");
				e.printStackTrace();
				if(fi != null)
                                {
                                        fi.close();
                                }
				if(jarFile != null)
				{
					jarFile.close();
				}
				if(jos != null)
				{
					jos.close();
				}
                                try
				{
                                        if(tFile != null && tFile.exists() == true)
                                        {
                                                tFile.delete();
                                        }
                                }catch(Exception x){}

				return false;
			}       
			try
			{
				if(fi != null)
				{
					fi.close();
				}
			}catch(Exception q){}

			InputStream is = null;
			boolean status = false;

			try 
			{
                		Enumeration entries = jarFile.entries();
				JarEntry entry = null;
				String className1 = "";
				className1 = className;
				// Every original entry except the one named like the replacement is copied after
				// it, so the replacement appears exactly once; a second entry with that name would
				// make JarOutputStream throw.
				while ( entries.hasMoreElements() ) 
				{
					entry = (JarEntry) entries.nextElement();
					// Clearing the compressed size lets JarOutputStream compute it when it
					// deflates the entry again, instead of rejecting a size that differs from the
					// original's.
					entry.setCompressedSize(-1);

					if(className.indexOf(":\\") < 0 && ! className.startsWith("/") )
					{
						className1 = className;
					}
					else
					{
						File n = new File(className);
						String name = n.getName();
						String nnn = className.substring((new String(EgInstallInfo.getInstallDir() + "/lib/")).length());					
						String sub = replace(nnn.substring(0, nnn.indexOf(name)), "\\", "/");
						className1 = sub + name;
					}

                    			if(entry.getName().equals(className1) == false) 
					{
						is = jarFile.getInputStream(entry);
						jos.putNextEntry(entry);
						try
						{
						// Copying stops after the entry's recorded uncompressed size, so an entry
						// whose size is 0 or unknown (-1) is written with no bytes.
						int sizeBytes = (int)entry.getSize();

						while( sizeBytes > 0 && (read = is.read(buffer, 0, Math.min(buffer.length, sizeBytes))) != -1 ) 
						{
							jos.write(buffer, 0, read);
							sizeBytes-=read;
						}
						}catch(IOException err1)
						{
							System.out.println("While reading ... " + err1);
							err1.printStackTrace();
							// Rethrown so the outer handler closes every stream and deletes the
							// temporary jar.
							throw err1;
						}
                    			}
				}
				status = true;
			}catch(Exception w)
			{
                                if(is != null)
                                {
                                        is.close();
                                }
				if(jarFile != null)
                                {
                                        jarFile.close();
                                }
				if(jos != null)
                                {
                                        jos.close();
                                }
				try
                                {
                                        if(tFile != null && tFile.exists() == true)
                                        {
                                                tFile.delete();
                                        }
                                }catch(Exception x){}
				return false;
			}
			// Closing jos writes the temporary jar's central directory, so it must happen before
			// the temporary file is copied over the original.
			if(status == true)
			{
				if(is != null)
				{
					is.close();
				}
				if(jarFile != null)
                                {
                                        jarFile.close();
                                }
				if(jos != null)
                                {
                                        jos.close();
                                }
			}
			if(status == true)
			{
                		try
				{
					int ch; 		
			
					BufferedOutputStream b = null;
					File jFile = new File(filePath);
					File tmpFile = new File(tmpPath);
					File ffile = classFile(className);
 					// The original jar is overwritten in place, one byte at a time through a
 					// buffered stream, rather than renamed.
 					FileInputStream a = new FileInputStream(tmpFile);
					b = new BufferedOutputStream(new FileOutputStream(jFile));
					while((ch = a.read()) != -1) 
					{
						b.write(ch);
					}
					b.flush();
					b.close();
					a.close();
					// The replacement file is deleted along with the temporary jar, and only after
					// the copy has finished.
					if(tmpFile != null && tmpFile.exists() == true)
					{
						tmpFile.delete();
						ffile.delete();
					}
				}catch(Exception e)
				{
					System.out.println("Exception here 6 ...");
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
	} 

	/**
	 * All work happens in the constructor; the results of jar() and unJar() do not reach the exit
	 * status.
	 */
	public static void main(String[] args) 
	{
		EgJar j = new EgJar(args);
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. A separator is appended to
	 * the base so that /out2/f is not counted as inside /out.
	 */
	private boolean isInsideDir(File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Resolves a relative class name under the install lib directory, as the constructor does.
	 */
	private File classFile(String className)
	{
		if(className.indexOf(":\\") < 0 && ! className.startsWith("/") )
		{
			return new File(EgInstallInfo.getInstallDir() + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + className);
		}
		return new File(className);
	}

        /**
         * Replaces each non-overlapping match from left to right, so replacing / with a backslash
         * turns a/b/c into a\b\c; text with no match comes back unchanged.
         */
        private String replace(String source, String searchStr, String replaceStr) 
	{
		StringBuffer  replacedStr = new StringBuffer();

		while (source.indexOf(searchStr) > -1) 
		{
			replacedStr.append(source.substring(0, source.indexOf(searchStr)) + replaceStr);
			source = source.substring(source.indexOf(searchStr) + searchStr.length(), source.length());
		}
		if (source.length() > 0) 
		{
			replacedStr.append(source);
		}
		return replacedStr.toString();
	}




}
