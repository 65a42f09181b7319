/*
 * Base for GlassFish JMX monitors that collects the attributes of MBeans matching an ObjectName
 * pattern into a Hashtable keyed by each MBean's name. At construction it also records whether the
 * server reports a v2 version. Both query methods pair connect() with disconnect() in a finally
 * block around their work on beanServerConnection, so no connection stays open between calls.
 * Because the check runs in this constructor, subclasses can read serverVersionFlag from their own
 * constructor bodies onward.
 */
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

public abstract class GlassFishBase_F extends EgJMXBase_F
{
	/**
	 * Written only by the constructor; false covers a non-v2 version, a failed connection and any
	 * exception during the check.
	 */
	protected boolean serverVersionFlag=false;
	/**
	 * JMX pattern for the version check; ",*" allows key properties beyond j2eeType.
	 */
	protected String ObjectString= "amx:j2eeType=J2EEServer,*";
	
	public GlassFishBase_F(String[] args) {
		super(args);
		serverVersionFlag=getServerVersion(ObjectString);
	}
	
	//A common method to query mbeans based on ObjectName String after connection and returns the object
    //after collecting the requested attributes of each mbean into a Hashtable
    protected Hashtable getResults(String objectNameStr,List attributeNames)
    {
    	// Outer map: MBean name to a Hashtable of attribute name to value. It is left empty when
    	// connect() fails or objectNameStr is null or empty, and the finally block calls
    	// disconnect() in both cases.
    	Hashtable hashtabGlassFishResults=new Hashtable();
        try{
        	if(connect()==false)
        		return hashtabGlassFishResults;
        	if(objectNameStr==null || objectNameStr.length()<=0)
        		return hashtabGlassFishResults;
        	ObjectName pattern = new ObjectName(objectNameStr);
        	ObjectName objectName;
        	javax.management.MBeanAttributeInfo[] attrs;
        	Set mbeans = beanServerConnection.queryNames(pattern, null);
        	for (Iterator i = mbeans.iterator(); i.hasNext(); ) {
				objectName = (ObjectName)i.next();
				// The same name on two MBeans makes the later one replace the earlier. A null name
				// makes Hashtable.put throw a NullPointerException, which stops the loop in the
				// outer catch and returns what was collected up to then.
				String key= objectName.getKeyProperty("name");
				Hashtable hashtabAttr= new Hashtable();
				attrs=beanServerConnection.getMBeanInfo(objectName).getAttributes();
				for(int j=0;j<attrs.length;j++){
					try{
						String attrName= (attrs[j].getName());
						// The value is fetched for every attribute, requested or not. Any
						// exception here or below is swallowed per attribute, so one unreadable
						// attribute does not drop the MBean.
						Object attrValue=beanServerConnection.getAttribute(objectName,attrName);
						if(attributeNames.contains(attrName))
							hashtabAttr.put(attrName,attrValue);
						else{
							// For unrequested CompositeData attributes, each item is kept when its
							// "attribute:item" form is listed. For example, attribute A with item
							// b is kept under "A:b".
							if(attrValue instanceof CompositeData){
								CompositeData cd = (CompositeData)attrValue;
								for(Iterator e= cd.getCompositeType().keySet().iterator(); e.hasNext();){
									String temp = (String)e.next();
									if(attributeNames.contains(attrName+":"+temp)){
										Object tempAttrValue= cd.get(temp);
										hashtabAttr.put(attrName+":"+temp,tempAttrValue);
									}
								}
							}
						}
					}
					catch(Exception ex2){}
				}
				hashtabGlassFishResults.put(key,hashtabAttr);
        	}
        }catch(Exception e){System.out.println("Exception Occured in getResults  with  objectNameStr "+objectNameStr);e.printStackTrace();}
		finally
		{			//Closing the Connection
			disconnect();
		}
        return hashtabGlassFishResults;
    }
    
    public double convertToDouble(String value)
    {
    	// A value that cannot be parsed, null included, yields -5 after the stack trace is
    	// printed.
    	double ret=-5;
    	try{
        	ret= Double.parseDouble(value);
        }catch(Exception e){System.out.println("Exception occur in parseDouble"+value);e.printStackTrace();}
        return ret;
    }
    
    //Checks whether the serverVersion attribute of the matching mbean names a v2 server
     public boolean getServerVersion(String objectNameStr)
    {
    	String retrivedServerVersion="";
    	boolean isv2=false;
        try{
        	if(connect()==false)
        		return isv2;
        	ObjectName pattern = new ObjectName(objectNameStr);
        	ObjectName objectName;
        	javax.management.MBeanAttributeInfo[] attrs;
        	Set mbeans = beanServerConnection.queryNames(pattern, null);
        	for (Iterator i = mbeans.iterator(); i.hasNext(); ) {
				objectName = (ObjectName)i.next();
				attrs=beanServerConnection.getMBeanInfo(objectName).getAttributes();
				for(int j=0;j<attrs.length;j++){
					String attrName= (attrs[j].getName());
					if(attrName.equals("serverVersion")){
						Object attrValue=beanServerConnection.getAttribute(objectName,attrName);
						// The first serverVersion attribute seen settles the answer: the
						// lower-cased text is searched for "v2". A non-String value throws
						// ClassCastException, which the catch turns into false.
						retrivedServerVersion=((String)attrValue).toLowerCase();
						int serverVersion=retrivedServerVersion.indexOf("v2");
						if(serverVersion>0)
							return true;
						else
							return false;
					}//close if attrName.equals("serverVersion")
				}//close for(int j=0;j<attrs.length;j++)
        	}//close for loop for i.hasNext()
        }catch(Exception e){e.printStackTrace();}
		finally
		{			//Closing the Connection
			disconnect();
		}
        return isv2;
    }
}
