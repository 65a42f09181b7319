/*
 * Passes every class element on to the next ClassVisitor unchanged, while noting for each concrete
 * method outside the supplied trace list whether the entry type selects it. Selected methods are
 * kept as "name#desc" keys. visitEnd turns each key into a private static Boolean field, named by
 * CommonUtils.sanitizeMethodKey, before ending the class. visit has to run first, because the
 * interface flag and class name it stores steer every later visitMethod call.
 */
package com.eg.agent.adapter;

import com.eg.agent.matcher.ServletMethodMatcher;
import com.eg.methodtrace.CommonUtils;
import com.eg.org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class EntryPointClassAdapter extends com.eg.org.objectweb.asm.ClassVisitor {

	/**
	 * Maps a method name to an ArrayList of descriptors; when null, every eligible method goes
	 * through the entry-type rules.
	 */
	private HashMap tracedMethods;
	private HashMap discoveredMethods;
	private boolean isInterface;
	/**
	 * Must be non-null once a concrete method that is not in the trace list is visited, since
	 * equals is called on it; an unknown value records nothing.
	 */
	private String entryType;
	private String className;

	public EntryPointClassAdapter(com.eg.org.objectweb.asm.ClassVisitor cv,
							HashMap tracedMethods,
							String entryType) {
		super(Opcodes.ASM5, cv);
		this.tracedMethods = tracedMethods;
		discoveredMethods = new HashMap();
		isInterface = false;
		this.entryType = entryType;	
	}
	
	@Override
    public void visit(int version,
        			int access,
        			String name,
        			String signature,
        			String superName,
                    String[] interfaces) {
        isInterface = (access & Opcodes.ACC_INTERFACE) != 0;
        className = name;
        cv.visit(version, access, name, signature, superName, interfaces);
    }
	
	@Override
	public com.eg.org.objectweb.asm.FieldVisitor visitField(
	        int access, 
			String name, 
			String desc, 
			String signature, 
			Object value) {
	    try { 
			return cv.visitField(access, name, desc, signature, value);
	       } catch (TraceAdviceException tae) { return null; }
	}
	
	@Override
    public com.eg.org.objectweb.asm.MethodVisitor visitMethod(int access,
                                     String name,
                                     String desc,
                                     String signature,
                                     String[] exceptions) {
		
        // Interface, native and abstract methods are forwarded without being recorded, and so are
        // constructors and static initializers below.
        boolean ignore = isInterface || (access & Opcodes.ACC_NATIVE) != 0
                        || (access & Opcodes.ACC_ABSTRACT) != 0;
        
        if(ignore) {
            return cv.visitMethod(access, name, desc, signature, exceptions);
        }

        else if(name.equals("<init>") || name.equals("<clinit>")) {
            return cv.visitMethod(access, name, desc, signature, exceptions);
        }
        //Methods supplied in the input trace list are passed through unchanged.
        if (tracedMethods  != null && tracedMethods.containsKey(name)) {
            // A listed name is never recorded, whatever its descriptor; the value must be an
            // ArrayList for this cast to succeed.
            ArrayList descList = (ArrayList)tracedMethods.get(name);
            if (descList.contains(desc)) 
            	return cv.visitMethod(access, name, desc, signature, exceptions);
            else return cv.visitMethod(access, name, desc, signature, exceptions);
        } else { 
        	//trace method has not been supplied as an input instrumentation list. So determine default	        	
        	//determine trace method behavior according to entry method type.        	
        	if (entryType.equals("POJO"))
        		discoveredMethods.put(name+"#"+desc," @ ");
        	else if (entryType.equals("JSP")) {
        		// JSP methods whose names start with an underscore are left out.
        		if (!name.startsWith("_"))
        			discoveredMethods.put(name+"#"+desc," @ ");
        	} else if (entryType.equals("HTTPSERVLET")) { 
        		// A method is recorded only if the matcher rejects it and it is not destroy()V,
        		// init()V or init(ServletConfig)V.
        		ServletMethodMatcher m = new ServletMethodMatcher(className, name,desc);
        		boolean isHttp = m.matchesServletMethod();
       			if (!isHttp) { //skip matched servlet methods, destroy and init methods
        			if (!(name.equals("destroy") && desc.equals("()V"))) {
        				if (!(name.equals("init") && (desc.equals("()V") || desc.equals("(Ljavax/servlet/ServletConfig;)V"))))
        					discoveredMethods.put(name+"#"+desc," @ ");
        			}
        		}
        	} else if (entryType.equals("STRUTS")) { 
        		// STRUTS and STRUTS2 record every method except those of classes under
        		// org/apache/jasper/.
        		if (!className.startsWith("org/apache/jasper/"))
        			discoveredMethods.put(name+"#"+desc," @ ");
        	} else if (entryType.equals("STRUTS2")) { 
        		if (!className.startsWith("org/apache/jasper/"))
        			discoveredMethods.put(name+"#"+desc," @ ");
        	} 
            return cv.visitMethod(access, name, desc, signature, exceptions);
        }
    }

	@Override
	public void visitEnd() {
	    try { 
	    	//append trace control fields for discovered trace methods
	    	if (discoveredMethods != null && discoveredMethods.size() > 0) {	   
	    		Object[] methods = discoveredMethods.keySet().toArray();
	    		for (int i=0;i<methods.length;i++) {	    			    		
	    			// A key such as "lookup#(I)V" splits into "lookup" and "(I)V".
	    			StringTokenizer st = new StringTokenizer((String)methods[i],"#");
					String fieldName = CommonUtils.sanitizeMethodKey(st.nextToken(),st.nextToken());
					// ACC_PRIVATE + ACC_STATIC is 0x0002 + 0x0008 = 0x000A; with no constant
					// value, each Boolean field starts as null.
					com.eg.org.objectweb.asm.FieldVisitor fv = cv.visitField(Opcodes.ACC_PRIVATE + Opcodes.ACC_STATIC,
							fieldName,    
		    		        "Ljava/lang/Boolean;",
		    		        null,
		    		        null);
				if (fv != null)
		    		   fv.visitEnd();    
				}
	    	}
		// Comes after the loop because no field can be added once the class is ended; a
		// TraceAdviceException thrown in the loop skips this call too.
		cv.visitEnd();
	   	} catch (TraceAdviceException tae) { }
	}
}
