/*
 * Reads listener settings from a server root's config/server.xml and config/ssl.xml and writes
 * them as "security#ip:port" lines to logs/.egurkha_info under that root. For each file that
 * exists, main calls readConfigFile and then getConfigInfo, and after both it calls writeData.
 * readConfigFile gathers the trimmed lines starting with "<LS" and resets the per-file lists.
 * getConfigInfo pulls the ip or bindingip, port and security attribute values out of those lines,
 * pairs them by index and adds the results to finalList. finalList is kept across both files.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class IplanetConfig  
{
		/**
		 * Once main sets it, this always ends with "/", so relative paths are appended to it
		 * directly.
		 */
		String serverRoot=null;
		InputStream in=null;
		/**
		 * The <LS lines of the file read last; readConfigFile replaces this and the three lists
		 * below on every call.
		 */
		Vector servers=null;
		ArrayList ips=null;
		ArrayList ports=null;
		ArrayList security=null;
		/**
		 * Never cleared, so it holds the entries of both files for writeData.
		 */
		ArrayList finalList=new ArrayList();
	public static void main(String args[])
	{
		
		if(args.length < 2)
		{
			System.out.println("Usage: java IplanetConfig -serverRoot <server root directory> ");
			return;		
		}
	
		if(!args[0].equalsIgnoreCase("-serverRoot"))
		{
			System.out.println("Usage: java IplanetConfig -serverRoot <server root directory> ");
			return;		
		}		

		if(!(new File(args[1])).exists())
		{
			System.out.println(new StringBuffer().append(" Server root directory \"").append(args[1]).append("\" does not exist Please Enter a valid directory ").toString());
			return;		
		}

		String serverRoot=args[1];
		// Adds the trailing slash so later joins work, e.g. "/opt/srv" becomes "/opt/srv/" and
		// then "/opt/srv/config/server.xml".
		if(!serverRoot.endsWith("/"))
		serverRoot=new StringBuffer().append(serverRoot).append("/").toString();
		String serverXmlFile= new StringBuffer().append(serverRoot).append("config/server.xml").toString();
		String sslXmlFile=new StringBuffer().append(serverRoot).append("config/ssl.xml").toString();
		IplanetConfig ibConfig=new IplanetConfig();
		ibConfig.serverRoot=serverRoot;

		// Each file is optional; writeData runs even if neither exists and then writes an empty
		// file.
		if((new File(serverXmlFile)).exists())
		{
			
			ibConfig.readConfigFile(serverXmlFile);
			ibConfig.getConfigInfo();			
		}		
		if((new File(sslXmlFile)).exists())
		{
			ibConfig.readConfigFile(sslXmlFile);
			ibConfig.getConfigInfo();
		}
	ibConfig.writeData();
	}
	public void getConfigInfo(){

		if(servers!=null && servers.size()>0){
			for(int i=0;i<servers.size();i++){
				// Lowercasing makes attribute names match in any case but also lowercases their
				// values, and whitespace tokenizing assumes no spaces inside quoted values.
				String temp=((String)servers.get(i)).toLowerCase();
				String attribute=null;
				StringTokenizer strtok=new StringTokenizer(temp);
				int totalToks=strtok.countTokens();

				 for(int j=0;j<totalToks;j++)
				 {
					 attribute=strtok.nextToken();
					 if((attribute.startsWith("ip")) || (attribute.startsWith("bindingip")))
					 {
						  StringTokenizer attrtok=new StringTokenizer(attribute,"\"");
						   attrtok.nextToken();
						   ips.add(attrtok.nextToken());
					 }
					  if(attribute.startsWith("port"))
					 {
						  StringTokenizer attrtok=new StringTokenizer(attribute,"\"");
						   attrtok.nextToken();
						   ports.add(attrtok.nextToken());
					 }
					  if(attribute.startsWith("security"))
					 {
						  StringTokenizer attrtok=new StringTokenizer(attribute,"\"");
						   attrtok.nextToken();
						  security.add(attrtok.nextToken());
					 }
				 }
			}


			String instr="";
			// The i-th ip, port and security values are joined, so each listener line must supply
			// all three for the lists to stay aligned.
			for(int i=0;i<ips.size();i++)
			{
				String ipValue=(String)ips.get(i);
				String portValue=(String)ports.get(i);
				String secValue=(String)security.get(i);
				if(ipValue.equalsIgnoreCase("any") || ipValue.equalsIgnoreCase("inaddr_any") || ipValue.equals("0.0.0.0"))
				{
					ipValue="*";
				}
				instr=new StringBuffer().append(secValue).append("#").append(ipValue).append(":").append(portValue).toString();
				finalList.add(instr);
			}
		}else{
			System.out.println("No IpAddresses assigned for this server");
		}
	}

	void writeData(){
	 String fname=new StringBuffer().append(serverRoot).append("logs/.egurkha_info").toString();
	 BufferedWriter ostream=null;
	 File f = new File(fname); 
	 // Deleting first leaves the file holding only this run's entries.
	 if (f.exists() ){
	   f.delete();	 
	 }
	 try{
		f.createNewFile();
      }catch(Exception e) {
		System.out.println(new StringBuffer().append(" File : ").append(fname).append(" cannot be created ").toString());
	 }

	 try{
		 ostream= new BufferedWriter(new FileWriter(fname));
	 }catch(Exception e){
		  System.out.println(new StringBuffer().append(fname).append(" cannot be found").toString());
	 }

	 // One entry per line; a failed write is ignored, so the remaining entries are still
	 // attempted.
	 for(int i=0;i<finalList.size();i++){
		 String str=(String)finalList.get(i);
		 try{
			ostream.write(str, 0, str.length());
			ostream.newLine(); 
		 }catch(Exception e){

		 }
	 }
	 try{
		 ostream.close();
	 }catch(Exception e){

	 }
	}

	 public void readConfigFile(String cFile){
	// New lists each call ensure getConfigInfo sees only this file's listeners.
	servers=new Vector();
	ips=new ArrayList();
	ports=new ArrayList();
	security=new ArrayList();

	String temp=null;
	InputStream ins=null; 

    try{
		ins=new FileInputStream(cFile);
		BufferedReader br=new BufferedReader(new InputStreamReader(ins));

		// collect the listener (<LS ...>) entries
		while((temp=br.readLine())!=null)
		{
			 // Trimming lets indented tags match; for an element spread over several lines, only
			 // its first line is kept.
			 temp=temp.trim();
			 if(temp.startsWith("<LS"))
			{
				servers.add(temp);
			}
		}
        br.close();
	    ins.close();
  }catch(Exception e){
    
  }


	}

}
