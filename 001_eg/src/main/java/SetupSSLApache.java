/*
 * Reads a web server configuration file whose path follows -serverpath, makes sure it holds a
 * LoadModule line and an AddModule line for one extra module, and writes the file back only when a
 * line had to be added. main calls the steps in order: readConfigFile fills the shared lines
 * vector, checkForUpdate scans it, inserts any missing lines and sets writeFlag, and
 * updateConfigFile rewrites the whole file from the vector. errorMsg is also the result: it stays
 * "TRUE" on success, is replaced by a message on an I/O failure, and is printed last.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class SetupSSLApache 
{
 int sslEngineLineNo,clearModuleListLineNo,loadModuleLineNo,addModuleLineNo;
 int lastAddModuleNo, lastLoadModuleNo;

 String httpdFile;
 String errorMsg="TRUE";  
 boolean  writeFlag=false;

 BufferedReader reader = null;
 BufferedWriter writer = null;
 FileInputStream readFile = null;
 FileOutputStream writeFile = null;
 Vector lines = null;

 public static void  main(String[] args)
 {
  SetupSSLApache oObj = null;

  if ( args.length < 2  )
  {
   System.out.println("insufficient arguments ");
   System.out.println(" Usage :- java SetupSSLApache -serverpath <apache server_path > ");
   return;
  }

  if ( ! args[0].equals("-serverpath") )
  {
   System.out.println(" Usage :- java SetupSSLApache -serverpath <apache server_path > -sslenabled < y/n > ");
   return; 
  }

  File oFile = new File( args[1]  );

  if ( !oFile.exists() )
  {
   System.out.println(" file Not exist ...");
   return; 
  }

  oObj = new SetupSSLApache(args[1]  );

  oObj.readConfigFile();

  oObj.checkForUpdate();
  
  // A failed open or read has already replaced errorMsg, so a partial read is never written back
  // over the file.
  if ( oObj.writeFlag && oObj.errorMsg.equals("TRUE") )
   oObj.updateConfigFile();

  System.out.println( oObj.errorMsg + "");
 }
 
 public SetupSSLApache(String fileName)
 {
  lines   = new Vector(  10 , 2 );
  this.httpdFile  = fileName;
 } 

 void checkForUpdate()
 {
 String line = null;
 String temp = null;

 int numLines = lines.size();
 int i;
  loadModuleLineNo=-1;
  addModuleLineNo=-1;
  clearModuleListLineNo=-1;
  sslEngineLineNo=-1;
  lastAddModuleNo =-1;
  lastLoadModuleNo =-1;

 for ( i = 0; i < numLines; i++ )
 {
   line = (String ) lines.get( i );
   if ( line == null )
	break;

   // Blank lines and lines starting with # are skipped, so commented-out directives do not count
   // as present.
   line = line.trim();
   if ( !( line.length() > 0  )) continue;

   if ( !( line.startsWith("#") ))
   {
     // Matching is a case-insensitive substring test anywhere in the line, and later matches
     // overwrite earlier ones, so each index ends up at the last match.
     temp= line.toUpperCase();
     if ( temp.indexOf("LOADMODULE") != -1 )
      lastLoadModuleNo=i;
     if ( temp.indexOf("ADDMODULE") != -1 )
      lastAddModuleNo=i;
     if ( temp.indexOf("EGURKHA_MODULE")  != -1 )
      loadModuleLineNo=i; 
     if ( temp.indexOf("MOD_EGURKHA.C")  != -1 )
      addModuleLineNo=i; 
   }
  } 
 
  if ( loadModuleLineNo == -1  )
  {
   writeFlag= true;
   // Inserting at lastLoadModuleNo+1 shifts every later line down by one, so the AddModule index
   // moves too when it lay after that point. Example: last LoadModule at 10 and last AddModule at
   // 40 put the new LoadModule at 11, move the index to 41, and the AddModule line below then
   // lands at 42.
   if ( lastLoadModuleNo != -1 )
   {
    lines.add(lastLoadModuleNo+1,"LoadModule egurkha_module     libexec/mod_egurkha.so");
    if ( lastAddModuleNo > lastLoadModuleNo )
     lastAddModuleNo++;
   }
   else
   lines.add("LoadModule egurkha_module     libexec/mod_egurkha.so");
  }
 
  if ( addModuleLineNo== -1   )
  {
   writeFlag= true;
   if ( lastAddModuleNo != -1 && lastLoadModuleNo != -1 )
    lines.add( lastAddModuleNo+1, "AddModule mod_egurkha.c" );
   else  
    lines.add(  "AddModule mod_egurkha.c" );
  }
 }

 void readConfigFile() 
 {
  String line = null;
 
  try 
  {
   // FileNotFoundException is an IOException, so a missing or unreadable file ends here with the
   // message set and lines left empty.
   reader = new BufferedReader( new FileReader( httpdFile ) );
  } 
  catch ( IOException ex ) 
  {
   errorMsg = "Error in opening the file " + httpdFile;
   return;
  }
 
  try 
  {
   while ( ( line = reader.readLine() ) != null && line != null ) 
    lines.add( line );
  } 
  catch ( IOException ex ) 
  {
   errorMsg = "Error in reading the file " + httpdFile;
  }

  try 
  {
   reader.close();
  } 
  catch ( IOException ex ) 
  {
   errorMsg = "Error when closing  the file " + 
		httpdFile + " data may not be read properly";
  }
 }
 
 
 void updateConfigFile()
 {
  String line = null;
  int numLines;
  int i;
 
  try 
  {
   // FileWriter truncates the file first, so the vector must hold the full content at this point.
   writer = new BufferedWriter( new FileWriter( this.httpdFile ) );
  } 
  catch ( IOException ex ) 
  {
   errorMsg = httpdFile+" File cannot "+" opened for eGurkha Configuration ";
   return;
  }
 
  numLines = lines.size();
 
  for (i = 0; i < numLines; i++ ) 
  {
   // A failed write is only printed; the loop goes on with the next line and errorMsg is left
   // unchanged.
   try 
   {
    line = (String ) lines.get( i );
    if ( line == null )
     break;
    writer.write( line, 0, line.length() );
    writer.newLine();
   } 
   catch (IOException ex ) 
   {
    System.out.println( "Error when eGurkha write in the file" +
	   httpdFile  );
   }
  }

  try 
  {
   writer.close();
  } 
  catch (IOException ex ) 
  {
   errorMsg = "Error when closing  the file " + 
		httpdFile + " data may not be written properly";
  }
 } 

}
