/*
 * Rewrites class bytes with the ASM reader and writer, choosing a visitor from a framework key or,
 * for JDBC, from the class name. instrumentClass looks up a VisitorFactory in visitorFactories and
 * may wrap its visitor in EntryPointClassAdapter or ClassTraceAdapter. instrumentJdbcClass picks a
 * driver visitor by package prefix and otherwise builds an InstrumentingClassVisitor. Both read
 * the class file version to choose frame handling and stream the reader's events through the
 * visitor chain into a FrameClassWriter. They return the rewritten bytes only when the visit
 * finished and give back the original bytes when it fails. The three maps are filled once in the
 * static initializer.
 */
package com.eg.agent;

import com.eg.agent.adapter.ClassTraceAdapter;
import com.eg.agent.adapter.EntryPointClassAdapter;
import com.eg.agent.visitor.AbstractInstrumentVisitor;
import com.eg.agent.visitor.FrameClassWriter;
import com.eg.agent.visitor.InstrumentingClassVisitor;
import com.eg.agent.visitor.JdbcVisitor;
import com.eg.agent.visitor.MySqlVisitor;
import com.eg.agent.visitor.factory.EjbHideVisitorFactory;
import com.eg.agent.visitor.factory.EjbVisitorFactory;
import com.eg.agent.visitor.factory.EmailVisitorFactory;
import com.eg.agent.visitor.factory.GenericServletVisitorFactory;
import com.eg.agent.visitor.factory.HttpServletVisitorFactory;
import com.eg.agent.visitor.factory.HttpVisitorFactory;
import com.eg.agent.visitor.factory.IbmMqVisitorFactory;
import com.eg.agent.visitor.factory.JsfVisitorFactory;
import com.eg.agent.visitor.factory.JspVisitorFactory;
import com.eg.agent.visitor.factory.LdapVisitorFactory;
import com.eg.agent.visitor.factory.PojoVisitorFactory;
import com.eg.agent.visitor.factory.RmiVisitorFactory;
import com.eg.agent.visitor.factory.RuntimeVisitorFactory;
import com.eg.agent.visitor.factory.SapJcoVisitorFactory;
import com.eg.agent.visitor.factory.SpringDispatcherVisitorFactory;
import com.eg.agent.visitor.factory.Struts2VisitorFactory;
import com.eg.agent.visitor.factory.StrutsVisitorFactory;
import com.eg.agent.visitor.factory.ThreadVisitorFactory;
import com.eg.agent.visitor.factory.VisitorFactory;
import com.eg.agent.visitor.factory.WebServiceVisitorFactory;
import com.eg.methodtrace.PropsManager;
import com.eg.jtm.learning.LearningConfig;
import com.eg.jtm.log.ErrorLogger;
import com.eg.methodtrace.TraceLogger;
import com.eg.org.objectweb.asm.ClassReader;
import com.eg.org.objectweb.asm.ClassVisitor;
import com.eg.org.objectweb.asm.ClassWriter;
import com.eg.org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.HashMap;

public class InstrumentationHelper {

    /**
     * Framework keys that get EntryPointClassAdapter when learning is enabled; only the keys are
     * looked up.
     */
    private static final HashMap<String, String> frameworkNames = new HashMap<String, String>();
    
    /**
     * One factory per framework key. Keys are case-sensitive, so "SpringDispatcher" and "SAP JCO"
     * must be passed exactly. RUNTIME and WAITFOR get separate RuntimeVisitorFactory instances.
     */
    private static final HashMap<String, VisitorFactory> visitorFactories = new HashMap<String, VisitorFactory>();
    /**
     * Framework keys that get ClassTraceAdapter when PropsManager.isRumFlag() is true; looked up
     * with get, so a key must map to a non-null value.
     */
    public static final HashMap<String, String> adapterFrameworks = new HashMap<String, String>();
    
    static {
    	try {
	      	visitorFactories.put("GENERICSERVLET", new GenericServletVisitorFactory());
	    	visitorFactories.put("HTTPSERVLET", new HttpServletVisitorFactory());
	    	visitorFactories.put("JSP", new JspVisitorFactory());
	    	visitorFactories.put("JSF", new JsfVisitorFactory());
	    	visitorFactories.put("STRUTS", new StrutsVisitorFactory());
	    	visitorFactories.put("STRUTS2", new Struts2VisitorFactory());
	    	visitorFactories.put("SpringDispatcher", new SpringDispatcherVisitorFactory());
	    	visitorFactories.put("THREAD",new ThreadVisitorFactory());
	    	visitorFactories.put("RUNTIME",new RuntimeVisitorFactory());
	    	visitorFactories.put("WAITFOR",new RuntimeVisitorFactory());
	    	visitorFactories.put("HTTP", new HttpVisitorFactory());
	    	visitorFactories.put("WEBSERVICE", new WebServiceVisitorFactory());
	    	visitorFactories.put("POJO", new PojoVisitorFactory());
	    	visitorFactories.put("EMAIL", new EmailVisitorFactory());
	    	visitorFactories.put("IBMMQ", new IbmMqVisitorFactory());
	    	visitorFactories.put("SAP JCO", new SapJcoVisitorFactory());
	    	visitorFactories.put("LDAP", new LdapVisitorFactory());
	    	visitorFactories.put("RMI", new RmiVisitorFactory());
	    	visitorFactories.put("EJB", new EjbVisitorFactory());
	    	visitorFactories.put("EJB_HIDE", new EjbHideVisitorFactory());
	    	
	    	frameworkNames.put("HTTPSERVLET", "HTTPSERVLET");
	    	frameworkNames.put("STRUTS", "STRUTS");
	    	frameworkNames.put("STRUTS2", "STRUTS2");
	    	frameworkNames.put("JSP", "JSP");
	    	frameworkNames.put("POJO", "POJO");
	    	
	    	adapterFrameworks.put("HTTPSERVLET", "HTTPSERVLET");
	    	adapterFrameworks.put("JSP", "JSP");
	    	adapterFrameworks.put("GENERICSERVLET", "GENERICSERVLET");
    	} catch (AgentSkipException e) {
    	}
    }

    /**
     * Entry point without superclass names; an AgentSkipException escaping instrumentClass gives
     * null here instead of the input bytes.
     */
    public static byte[] instrument(String className,byte[] classBytes,String framework, ClassLoader loader){
    	try {
    		return instrumentClass(className,classBytes,null,framework, loader);
    	} catch (AgentSkipException e) {
    		return null;
    	}
    }
    
    /**
     * Bytes 6 and 7 of a class file hold its major version, after the 4-byte magic and the 2-byte
     * minor version, so a Java 8 class gives 52. The result is 0 only when AgentSkipException is
     * raised, which selects the older-class settings.
     */
    private static int readClassMajorVersion(ClassReader reader) {
    	try {
    		return reader.readUnsignedShort(6);
    	} catch (AgentSkipException e) {
    		return 0;
    	}
    }
    
    public static byte[] instrumentClass(String className,byte[] classBytes,ArrayList superClassNames,String framework, ClassLoader loader) {
    	// Excluded POJO classes are returned untouched before any parsing.
    	if (framework.equals("POJO")) {
    		if (ExcludingClassTransformer.isExcludedPojo(className)) return classBytes;
    	}
    	
    	ClassReader reader = new ClassReader(classBytes);
    	int writerFlags = ClassWriter.COMPUTE_MAXS, parsingOptions = ClassReader.EXPAND_FRAMES;
    	int majorVersion  = readClassMajorVersion(reader);    	
    	// V1_6 is major version 50. Java 7 classes (51) and later must carry valid stack map
    	// frames, so their frames are recomputed by the writer and the old ones are skipped on
    	// read. Version 50 and below only get max stack and locals recomputed.
    	if (majorVersion > Opcodes.V1_6) {
    		writerFlags = ClassWriter.COMPUTE_FRAMES;
    		parsingOptions = ClassReader.SKIP_FRAMES | ClassReader.EXPAND_FRAMES;
    	}
    	ClassWriter writer = new FrameClassWriter(reader, loader, writerFlags );
		byte[] finalClassBytes = writer.toByteArray();
    	ClassVisitor visitor = null;
    	AbstractInstrumentVisitor cv = null;
		EntryPointClassAdapter ca = null;
    	try {
        	try {
    			// An unknown framework key gives a null factory, so create() throws a
    			// NullPointerException and the class is returned unchanged.
    			VisitorFactory factory = visitorFactories.get(framework);
    			 cv = factory.create();
    		} catch (Exception e) {
    			return classBytes;
    		}
			// A factory that returns null leaves visitor null, so nothing is visited and the input
			// bytes come back.
			if (cv != null) { 
				// cv writes into writer, so any adapter chosen below sits in front of it: adapter,
				// then cv, then writer.
				cv.setDelegate(writer);
				cv.setClassName(className);
				cv.setLevel(majorVersion);
				cv.setClassLoader(loader);
				cv.setSuperClassNames(superClassNames);
				// Learning is tested first. With learning and the RUM flag both on, HTTPSERVLET
				// and JSP get EntryPointClassAdapter, while GENERICSERVLET, which is not in
				// frameworkNames, falls through to ClassTraceAdapter.
				if (LearningConfig.isLearningEnabled() && frameworkNames.containsKey(framework)) {
					HashMap map = ExcludingClassTransformer.getClassMetadata(className);
					cv.setMethodExclusions(map);
					ca = new EntryPointClassAdapter(cv,map,framework);
					visitor = ca;
				} else if (PropsManager.isRumFlag() && adapterFrameworks.get(framework)!=null) {
					visitor = new ClassTraceAdapter(cv,framework);
				} else {
					visitor = cv;
				}
			}
			boolean visited = false;
			if (visitor != null) {
				try {
					// A failed visit is logged and the original bytes are returned. toByteArray in
					// finally still runs, and if it throws, the outer catch also returns the
					// original bytes.
					reader.accept(visitor,parsingOptions);
					visited = true;
				} catch (Exception e) {
					ErrorLogger.error("Unable to inject the bytecode for the class :" + className + "  "  + framework  + " due to the exception " + e.getMessage() );
					visited = false;
				} finally {
					finalClassBytes = writer.toByteArray();
				}
			}
			if (visited) {
				return finalClassBytes;
			}
    	} catch (Exception e) {
    		TraceLogger.traceError("InstrumentationHelper - className :" + className, e );
    		return classBytes;
    	}
    	return classBytes;
    }
    
    /**
     * Driver classes matched by package prefix get a JdbcVisitor, or a MySqlVisitor for
     * com/mysql/jdbc/; the first matching prefix wins. Any other class gets an
     * InstrumentingClassVisitor that carries interface and superclass names and the POJO exclusion
     * flag.
     */
    public static byte[] instrumentJdbcClass(String className,byte[] classBytes,ArrayList interfaceNames,ArrayList superClassNames, ClassLoader loader) {
    	int writerFlags = ClassWriter.COMPUTE_MAXS, parsingOptions = ClassReader.EXPAND_FRAMES;
    	ClassReader reader = new ClassReader(classBytes);
    	int majorVersion  = readClassMajorVersion(reader);
    	if (majorVersion > Opcodes.V1_6) {
    		writerFlags = ClassWriter.COMPUTE_FRAMES;
    		parsingOptions = ClassReader.SKIP_FRAMES | ClassReader.EXPAND_FRAMES;
    	}
    	ClassWriter writer = new FrameClassWriter(reader, loader, writerFlags );
		byte[] finalClassBytes = writer.toByteArray();
    	ClassVisitor visitor = null;
		EntryPointClassAdapter ca = null;
		boolean entryPointAdapted = false;
		
   	try {
    	
    	if (className.startsWith("net/sourceforge/jtds/jdbc/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("com/microsoft/sqlserver/jdbc/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("com/mysql/jdbc/")) {
    		visitor = new MySqlVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("com/informix/jdbc")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("org/mariadb/jdbc/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("com/ibm/db2/jcc/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("weblogic/jdbc/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("weblogic/jdbcx/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("oracle/jdbc/driver/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("org/postgresql/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else if (className.startsWith("org/hsqldb/jdbc/")) {
    		visitor = new JdbcVisitor(writer,className,interfaceNames,majorVersion);
    		
    	} else {
    		// Exclusion is passed to the visitor rather than ending early as in instrumentClass,
    		// so excluded classes are still parsed and written back.
    		boolean excluded = ExcludingClassTransformer.isExcludedPojo(className);
    		InstrumentingClassVisitor cv = null;
		    if (LearningConfig.isLearningEnabled()) {
		    	HashMap map = ExcludingClassTransformer.getClassMetadata(className);
		        cv = new InstrumentingClassVisitor(writer,className,superClassNames,interfaceNames,map,excluded,loader,majorVersion );
		        // Only classes the visitor reports as POJO and that are not excluded get
		        // EntryPointClassAdapter, under the "POJO" framework key.
		        if (cv.isPojo() && !excluded) {
		        	ca = new EntryPointClassAdapter(cv,map,"POJO");
		        	visitor = ca;
		        	entryPointAdapted = true;
		        } else {
		        	visitor = cv;
		        }
		    } else {
		    	// Without learning, no metadata map is passed and no entry-point adapter is added.
		    	visitor = new InstrumentingClassVisitor(writer,className,superClassNames,interfaceNames,null,excluded,loader,majorVersion);
		    }
    	}
		boolean visited = false;
		if (visitor != null) {
			try {
				if (entryPointAdapted && ca != null) {
					reader.accept(ca, parsingOptions );
					visited = true;
				} else {
					reader.accept(visitor, parsingOptions );
					visited = true;
				}
			} catch (Exception e) {
				// Same fallback as instrumentClass: a failed visit is logged and the unchanged
				// input bytes are returned.
				ErrorLogger.error("Unable to inject the bytecode for the class :" + className  + " due to the exception " + e.getMessage() );
				visited = false;
			} finally {
				finalClassBytes = writer.toByteArray();
			}
		}
	if (visited) {
		return finalClassBytes;
	}
   	} catch (Exception e) {
    	TraceLogger.traceError("InstrumentationHelper - className :" + className, e );
		return classBytes;
	}
	return classBytes;

    }
}
