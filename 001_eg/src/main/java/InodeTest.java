/*
 * Reports inode usage per file system by running a df command chosen from the os.name property and
 * the fstype parameter, then adding one measure of up to four numbers per file system through
 * addNewMeasure. computeMeasures walks the comma-separated fstype tokens and runs the command once
 * per token; on sunos and hp-ux a named token becomes the df -F argument after isFsTypeName
 * accepts it. Output has one row per file system except on hp-ux, where a file system spans four
 * lines (fstype none) or two lines (a named type).
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class InodeTest extends GenericTest{

	EgUtilities egutil=null;
		ArrayList al=null;
		ArrayList output=null;
		String os=System.getProperty("os.name");
		/**
		 * Instance field, so a command set in one call stays in place for the next unless a branch
		 * below reassigns it.
		 */
		String cmd = null;

	/**
	 * Constructor of InodeTest
	 *
	 * @param arr parameters specific to InodeTest
	 */
	public InodeTest(String arr[]){
		super(arr);
		setMeasureCount(4);
		egutil=EgUtilities.createInstance();

	}

	public void computeMeasures(Hashtable ht) {
			double fvalue1 = 0;
			double fvalue2 = 0;
	    double fvalue3 = 0;
			double fvalue4 = 0;
            
			String fstype=getValueForParam("fstype");
			// A null or empty fstype runs nothing and only prints an error.
			if ((fstype != null) && fstype.length() > 0) {

				// On sunos the default command is set only for fstype none; the linux, aix and
				// hp-ux checks apply to any fstype, and on hp-ux a named type then replaces df -il
				// inside the loop.
				if((fstype.equalsIgnoreCase("none")) && (os.equalsIgnoreCase("sunos")))
	    		  cmd="df -o i";
	            if(os.equalsIgnoreCase("linux"))
	             cmd="df -il";
	            if(os.equalsIgnoreCase("aix"))
	             cmd="df -v";
	            if(os.equalsIgnoreCase("hp-ux"))
	    	     cmd="df -il";


	      // On aix, linux and other OSes, and for fstype none, the token is only consumed, so the
	      // same command reruns once per token; fstype none is one token and one run.
	      StringTokenizer st = new StringTokenizer(fstype, ",");
							while (st.hasMoreTokens()) {

									if((!fstype.equalsIgnoreCase("none")) && (os.equalsIgnoreCase("sunos")))
								      {
					               String fs=st.nextToken().trim();
					               // The token is pasted into the command line, so anything
					               // outside letters, digits, underscore, dot and hyphen, or an
					               // empty token, is skipped without running a command.
					               if (!isFsTypeName(fs)) {
					                   System.err.println("Invalid option for the df command");
					                   continue;
					               }
												 cmd="df -F "+fs+" -o i";

					       }
					       else if((!fstype.equalsIgnoreCase("none")) && (os.equalsIgnoreCase("hp-ux")))
					       {
					        String fs=st.nextToken().trim();
					        if (!isFsTypeName(fs)) {
					            System.err.println("Invalid option for the df command");
					            continue;
					        }
					         cmd="df -F "+fs+" -o i";
					       }
					       else if((!fstype.equalsIgnoreCase("none")) && (os.equalsIgnoreCase("aix")))
					       {
					         st.nextToken();
					       }
					       else if((!fstype.equalsIgnoreCase("none")) && (os.equalsIgnoreCase("linux")))
					       {
					         st.nextToken();
					       }
					       else
					       {
					         st.nextToken();

					       }


					// Element 0 of the result is read below as the output lines; an empty result
					// aborts the whole call, so later tokens are not run.
					al = egutil.getExecOutputLines(cmd);



					if (al.size() == 0) {
					    System.err.println("Error in executing the command" +cmd);
					    return;
					}


					   ArrayList tmp = ((ArrayList) al.get(0));

			  if(!os.equalsIgnoreCase("hp-ux"))
				{



				// Starts at 1 to skip the df header row; any exception while reading a row drops
				// only that row.
				for(int y=1;y<tmp.size();y++)
				{

						StringTokenizer st1=new StringTokenizer((String)tmp.get(y)," ");

						String sun_fs=null;
						String sun_used=null;
						String avail_pecent=null;

try{


						  sun_fs =st1.nextToken();


							String totalAlloc ="";
							 totalAlloc =st1.nextToken();
					  	// The first number is token 2 by default, token 6 on aix and token 3 on
					  	// linux, and the next two tokens are read as used and percentage; e.g.
					  	// linux row '/dev/sda1 655360 12000 643360 2% /' gives 12000, 643360,
					  	// their sum 655360, and 2.
					  	if(os.equalsIgnoreCase("aix"))
							{
									  st1.nextToken();
									  st1.nextToken();
									  st1.nextToken();

                                         totalAlloc = st1.nextToken();

							}
				     if(os.equalsIgnoreCase("linux"))
							{
                                   totalAlloc =st1.nextToken();
					 		}

				      sun_used =st1.nextToken();

															   avail_pecent=st1.nextToken();
															   if(avail_pecent.indexOf("%")>0)
															   avail_pecent=avail_pecent.substring(0,avail_pecent.length()-1);


												ArrayList values1 = new ArrayList();
												// A parse failure keeps the values added so far, and
												// the row is still reported with fewer than four
												// values.
												try{
													fvalue1 = Double.parseDouble(totalAlloc);
												    values1.add(new Double(fvalue1));
													fvalue2 = Double.parseDouble(sun_used);
													values1.add(new Double(fvalue2));
													fvalue3 = fvalue1 + fvalue2;
													values1.add(new Double(fvalue3));
													fvalue4 = Double.parseDouble(avail_pecent);
													values1.add(new Double(fvalue4));
												}catch (Exception e) {}
                         // the mount point is the first token starting with "/"
                         String valStr = null;
                         // If no token left starts with /, nextToken throws and the outer catch
                         // drops the row.
                         while((valStr = st1.nextToken()).startsWith("/")==false){}
                         if(valStr.startsWith("/")){
                             sun_fs = valStr;
                         }
                           addNewMeasure(sun_fs, values1);

               	  }catch (Exception e) {  }
					}


          }
				  else
				 {

				 if(fstype.equalsIgnoreCase("none"))
        {
				// each file system is reported over four lines
				for(int p=0;p<tmp.size();p+=4)
				{

					// A final group with fewer than four lines makes tmp.get throw, so the catch
					// drops it.
					String tok1 =(String)tmp.get(p);

			     	   StringTokenizer stt =new StringTokenizer(tok1," ");
                String hp_fs=null;
                String hp_used=null;
								String hp_total=null;
					      String hp_avail =null;
						String hp_avail_pecent=null;
				try
				{
				    // The first token is the file system name, and the loop stops at the first
				    // later token that parses as a long; if there is none, hp_used ends up
				    // non-numeric and the group is skipped below.
				    while(stt.hasMoreTokens())
				     {
					  if(hp_fs==null)
					   hp_fs =stt.nextToken();
						hp_used =stt.nextToken();

							try
					   {
									Long.parseLong(hp_used);
					   }
						 catch (NumberFormatException nfe)
						 {
						        continue;
					   }

												break;

					   }

					   // The first tokens of the next three lines give hp_avail, hp_total and
					   // hp_avail_pecent, in that order.
					   String tok2 =(String)tmp.get(p+1);
					   StringTokenizer stt2=new StringTokenizer(tok2," ");
						 if(stt2.hasMoreTokens())
						 hp_avail=stt2.nextToken();



						 String tok3 =(String)tmp.get(p+2);
						 StringTokenizer stt3=new StringTokenizer(tok3," ");
						 if(stt3.hasMoreTokens())
						 hp_total=stt3.nextToken();



						 String tok4 =(String)tmp.get(p+3);
			     	   StringTokenizer stt4 =new StringTokenizer(tok4," ");
						 if(stt4.hasMoreTokens())
						 {
						 hp_avail_pecent=stt4.nextToken();
						  }

						 ArrayList values1 = new ArrayList();

						 try
						 {
		   				fvalue1 = Double.parseDouble(hp_total);
								values1.add(new Double(fvalue1));
								fvalue2 = Double.parseDouble(hp_avail);
								values1.add(new Double(fvalue2));
								 fvalue3 = Double.parseDouble(hp_used);
                values1.add(new Double(fvalue3));
								fvalue4 = Double.parseDouble(hp_avail_pecent);
				       	values1.add(new Double(fvalue4));

					       }catch (Exception e) {
                  // Here any unparsable value drops the whole group rather than reporting partial
                  // values.
                  continue;
					       }


                  addNewMeasure(hp_fs, values1);
				}catch (Exception e) {}

			  }

			 }
			  else{
			 	   // each file system is reported over two lines
			 	   for(int p=0;p<tmp.size();p=p+2)
				   {
					   String tok1 =(String)tmp.get(p);

                      StringTokenizer stt =new StringTokenizer(tok1," ");
                                        String hp_fs=null;
                                        String hp_used=null;
										String hp_total=null;

				   try
				   {
               		  // The search works as in the four-line case, but the first numeric token
               		  // becomes hp_total and the next line's first token becomes hp_used.
               		  while(stt.hasMoreTokens())
				       {
					  if(hp_fs==null)
					   	  hp_fs =stt.nextToken();
				      	  hp_total =stt.nextToken();

								   try
									 {
										Long.parseLong(hp_total);
									 }
									  catch (NumberFormatException nfe)
									 {
											 continue;
									  }

												break;

					   }


		   				String tok2 =(String)tmp.get(p+1);

			     	   StringTokenizer stt2 =new StringTokenizer(tok2," ");
					   if(stt2.hasMoreTokens())
					   hp_used =stt2.nextToken();
					   double val2 =0;
						 double f1=0;
						 double f2=0;

						 ArrayList values1 = new ArrayList();

						 try
						 {
		   				f1 = Double.parseDouble(hp_used);
						f2 = Double.parseDouble(hp_total);
						val2= f1 + f2;

						values1.add(new Double(f1));
						values1.add(new Double(f2));
						values1.add(new Double(val2));

						 // The percentage is used over the sum; e.g. 200 and 800 give 200/1000*100
						 // = 20. A sum of zero or less, or NaN, yields -1 instead of dividing.
						 if (!(val2 > 0)){
							fvalue3 = -1;
						 }else{
								fvalue3 = (f1 / val2) * 100;
						}

				 		values1.add(new Double(fvalue3));

					       }catch (Exception e) {

                  continue;
					    }

						   addNewMeasure(hp_fs, values1);
				   }catch (Exception e) {}
				}

			}

  }

				}




			}
			  else{
	                 System.err.println("Invalid option for the df command");

	     }
}

	private static boolean isFsTypeName(String fs) {
		return fs.matches("[A-Za-z0-9_.\\-]+");
	}

	/**
	 * Only builds the test; it computes no measures.
	 */
	public static void main(String arr[]){
		InodeTest inodetest = new InodeTest(arr);

	}

}
