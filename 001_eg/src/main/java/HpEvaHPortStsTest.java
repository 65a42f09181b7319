/*
 * Turns the SAN helper's controller listing into two measures per host port: operational state and
 * port condition. The lines are walked once as a small state machine that tracks the current
 * controller and whether a host-port section is open. The pending port is emitted each time a new
 * PORTNAME line starts, and once more at the end. Values not seen for a port stay at -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaHPortStsTest extends GenericTest {


   EgHpEvaSanHelper hpCntlr=null;

public HpEvaHPortStsTest(String[] args) {
		super(args);	  
		hpCntlr=new EgHpEvaSanHelper(args);
		// Two values per port, in the order they are added below: operational state, then port
		// condition.
		setMeasureCount(2);
	}
	
 public void computeMeasures(Hashtable params) {
		hpCntlr.setData();
		ArrayList ctlrList=hpCntlr.getControllerData();
		if(ctlrList==null || ctlrList.size()<1){
			logToErrorFile("Error","HpEvaHPortStsTest.computeMeasures","Controller Status data not available");
			return;
		}
		
		// flag is set by the first CONTROLLERNAME line and never cleared; flag2 marks an open
		// host-port section and is cleared by a DEVICEPORT line.
		boolean flag=false;
		boolean flag2=false;
		String ctlrName="";
		String portName="";
		double opStsVal=-5.0D;
		double portCndtn=-5.0D;

		for(int i=0;i<ctlrList.size();i++){
			String portNames="";
			String temp = (String) ctlrList.get(i);
			if (temp != null && temp.trim().length() != 0){
				String str = temp.toUpperCase().trim();
				
				if(str.startsWith("CONTROLLERNAME")){
					flag=true;
					ctlrName=getRHS(temp);
				}

				if(flag==true && str.startsWith("HOSTPORT")){					 
					flag2=true;
				}else if(flag2==true && str.startsWith("PORTNAME")){
					//within host port
		            if(portName!=null && portName.length()>0){ //Add measures for the previous port before scanning the next one
		            	ArrayList measures = new ArrayList();
		            	measures.add(new Double(opStsVal));
		            	measures.add(new Double(portCndtn)); 
		            	addNewMeasure(portName,measures);
		            	opStsVal=-5.0D;
		            		portCndtn=-5.0D;
					}	            	
		            
					portName=getRHS(temp);
					// Keyed as port_controller, e.g. port FP1 under controller CTRL-A gives
					// FP1_CTRL-A, so same-named ports on different controllers stay apart.
					portName=portName+"_"+ctlrName;
				}else if(flag2==true && str.startsWith("OPERATIONALSTATE ")){
					// Read from the upper-cased line, so the value checks ignore case; any other
					// value, an empty one included, gives 2. The key test above matches only when
					// OPERATIONALSTATE is followed by a space.
					String op=getRHS(str);
					if(op.equals("GOOD") || op.equals("ATTENTION") || op.equals("NORMAL")){
						opStsVal=1;
					}else if(op.equals("FAILED") || op.equals("BAD")){
						opStsVal=0;
					}else{
						opStsVal=2;
					}
					
				}else if(flag2==true && str.startsWith("PORTCONDITION")){
					String op=getRHS(str);
					 if(op.equals("LINK_UP")){
						portCndtn=1;
					 }else if(op.equals("LINK_DOWN")){
						portCndtn=0;
					 }else{
						portCndtn=2;
					 }
				}else if(str.startsWith("DEVICEPORT")){	//within device port
					flag2=false;
				}
			}

		}
		// The last port has no following PORTNAME line to trigger its output, so it is flushed
		// here.
		if(portName!=null && portName.length()>0){
        	ArrayList measures = new ArrayList();
        	measures.add(new Double(opStsVal));
        	measures.add(new Double(portCndtn));
        	addNewMeasure(portName,measures);
		}
		
	}

	/**
	 * Returns the trimmed text after the first colon up to any second colon, e.g. "PortName: FP1"
	 * gives "FP1"; a line with no second token ends in the caught exception and an empty string.
	 */
	private String getRHS(String line){
		try{
			StringTokenizer strTok = new StringTokenizer(line,":");
			strTok.nextToken();
			String rhs = strTok.nextToken().trim();
			return rhs;
		}catch(Exception e){
			return "";
		}
	}

	public static void main(String[] args) {
			(new HpEvaHPortStsTest(args)).computeMeasures(new Hashtable());
	}


}
