/*
 * Command-line tool that finds which Apache multi-processing modules are compiled in and writes
 * them to a file under the server root. main checks for "-serverRoot <dir>", makes the directory
 * end in "/", and confirms that bin/httpd exists. getData then runs "bin/httpd -l", scans its
 * output and writes one found name per line to a hidden info file in logs/.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

class ApacheModuleInfo{
	
	String root = null;
	String serverRoot = null;
		
	public static void main(String args[]){
		if(args.length < 2 || ! args[0].startsWith("-serverRoot")){
			System.out.println("Usage : java ApacheModuleInfo -serverRoot <apache server root>");
			return;
		}
		
		File file = new File(args[1]);
		if(! file.exists()){
			System.out.println("Directory  "+args[1]+" is not exits ");
			return;
		}
		
		// The trailing slash lets the later plain concatenations form the "bin/httpd" and "logs/"
		// paths.
		if(! args[1].endsWith("/")){
			args[1] = args[1] + "/";
		}
		ApacheModuleInfo ci = new ApacheModuleInfo();
		
		ci.root = args[1];
		ci.serverRoot = ci.root + "bin/httpd";
		
		File f = new File(ci.serverRoot);
		if(! f.exists() ){  
			System.out.println("Script file   "+ci.serverRoot+" is not exits ");
			return;
		}
		
		ci.serverRoot += " -l";
		
		ci.getData();
		
	}//end of main method
	
	public void getData(){
		
		String info = null;
		ArrayList workerInfoVector = new ArrayList();
		BufferedReader br = executeProgram(serverRoot);
		if(br == null) {
			System.out.println("Cannot execute "+serverRoot+" script ");
			return;
		}
		
		try{
			String tmp = "";
			// Matching is case-insensitive and substring-based. A line naming several modules adds
			// each one, and a name found on several lines is added each time.
			while((tmp = br.readLine()) != null){
				tmp = tmp.toLowerCase();
				if(tmp.indexOf("worker") != -1){
					workerInfoVector.add("worker");
				}
				if(tmp.indexOf("perchild") != -1){
					workerInfoVector.add("perchild");
				}
				if(tmp.indexOf("prefork") != -1){
					workerInfoVector.add("prefork");
				}
				
			}//end of while loop
		
		}catch(Exception e){
		}
		
		try{
			br.close();
		}catch(Exception e){}
		
		// Write values to a file
		String logTxt = root +"logs/.egurkha_info";
		BufferedWriter out = null;
		try{
			out = new BufferedWriter(new FileWriter(logTxt));
		}catch(Exception e){
			System.out.println(logTxt+" cannot be found");
		}

		// An empty scan still writes a single "NONE" line, so the file states NONE instead of
		// being left blank.
		if(workerInfoVector.size() == 0)
			workerInfoVector.add("NONE");
 			for(int i=0;i<workerInfoVector.size();i++){
			try{
			String tmp = (String)workerInfoVector.get(i);
			out.write(tmp,0,tmp.length());
			out.newLine();
			}catch(Exception e){
			}
		}
		
		try{
			out.close();
		}catch(Exception e){}
		
		
	}//end of getData()
	
	/**
	 * Starts the command with Runtime.exec and returns a reader on its standard output. The
	 * process is not waited on, and a failure to start returns null.
	 */
	private BufferedReader executeProgram(String cmd){
			
		BufferedReader bin = null;
		Runtime rt = Runtime.getRuntime();
		Process p;
		try{
			p = rt.exec(cmd);
				
		 	bin = new BufferedReader(new InputStreamReader(p.getInputStream()));
		}catch(Exception e){
			return null;
		}
				
		return bin;
	}//end of executeProgram()
	
}//end of ApacheModuleInfo
