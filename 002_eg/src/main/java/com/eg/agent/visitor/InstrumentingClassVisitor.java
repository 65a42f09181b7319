/*
 * Adds advice to the methods of one class based on interface names the caller supplies; every flag
 * except isInterface is fixed in the constructor. A class may be a servlet filter, an HTTP
 * response, JMS, Runnable or a POJO. In visitMethod the matching adapters are stacked in a fixed
 * order, each new one wrapping the last, so a method can carry several. The POJO layer goes on
 * last and is itself wrapped by the measure registry, and isInstrumented reports whether that
 * layer was added to any method.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.CustomPointCutAdviceAdapter;
import com.eg.agent.adapter.JmsMethodAdviceAdapter;
import com.eg.agent.adapter.PojoMethodAdviceAdapter;
import com.eg.agent.adapter.ServletFilterAdviceAdapter;
import com.eg.agent.adapter.ServletResponseAdapter;
import com.eg.agent.adapter.ThreadMethodAdviceAdapter;
import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.methodtrace.BtmLog;
import com.eg.methodtrace.CustomPointCutRegistry;
import com.eg.org.objectweb.asm.ClassVisitor;
import com.eg.org.objectweb.asm.MethodVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import com.eg.org.objectweb.asm.Opcodes;

public class InstrumentingClassVisitor extends ClassVisitor {

	private String className;

	private ArrayList superClassNames;

	private boolean isServletFilter = false;

	private  boolean isServletResponse = false;

	private boolean isPojo = false;

	private boolean isJms = false;

	private boolean isRunnable = false;
	
	private boolean noClassLoader=false;
	
	private boolean isExcluded=false;

	/**
	 * Set by the POJO branch of visitMethod only; the other adapters leave it false.
	 */
	private boolean instrumented = false;
	/*
	 *    Start Constants 	
	 */
	private static final String FILTER_CLASS = "javax/servlet/Filter";

	private static final String HTTP_RESPONSE_CLASS = "javax/servlet/http/HttpServletResponse";


	private HashMap methodExclusions;

	/**
	 * Set in visit; ASM calls visit before visitMethod, which reads it.
	 */
	private boolean isInterface;

	private static final String JMS_CONNECTION_CLASS = "javax/jms/Connection";

	private static final String JMS_SESSION_CLASS = "javax/jms/Session";

	private static final String JMS_PRODUCER_CLASS = "javax/jms/MessageProducer";

	private static final String JMS_CONSUMER_CLASS = "javax/jms/MessageConsumer";

	private static final String RUNNABLE_CLASS = "java/lang/Runnable";

	private  int level;

	private boolean hasRules = false;

	private ArrayList<String> rules = null;

	/**
	 * The interfaces list is matched here by exact slash-separated names; the array later passed
	 * to visit is only forwarded.
	 */
	public InstrumentingClassVisitor(ClassVisitor cv, String className,
			ArrayList superClassNames, ArrayList interfaces, HashMap methodExclusions, boolean isExcluded, ClassLoader classLoader,int level) {

		super(Opcodes.ASM5, cv);

		this.className = className;
		this.superClassNames = superClassNames;
		this.methodExclusions = methodExclusions;
		this.level = level;
		this.noClassLoader=null==classLoader;
		this.isExcluded=isExcluded;

		rules = null;
		if(isExcluded) {
			this.hasRules = false;
		}else {
			rules = CustomPointCutRegistry
					.getPointCutEntries(className);
			if (rules != null && rules.size() > 0)
				this.hasRules = true;
		}
		if (interfaces != null && interfaces.size() > 0) {
			if(interfaces.indexOf(FILTER_CLASS)>=0)
				isServletFilter =true;
			if(interfaces.indexOf(HTTP_RESPONSE_CLASS)>=0) 
				isServletResponse = true;

			// Any one of the four JMS interfaces sets the flag; the checks stop at the first one
			// found.
			if(interfaces.indexOf(JMS_CONNECTION_CLASS)>=0) 
				isJms = true;
			else {
				if(interfaces.indexOf(JMS_SESSION_CLASS)>=0) 
					isJms = true;
				else if(interfaces.indexOf(JMS_PRODUCER_CLASS)>=0) 
					isJms = true;
				else if(interfaces.indexOf(JMS_CONSUMER_CLASS)>=0) 
					isJms = true;
			}
			if(interfaces.indexOf(RUNNABLE_CLASS)>=0) 
				isRunnable = true;
			
			// Example: a class listing only java/lang/Runnable stays a POJO, while one also
			// listing javax/servlet/Filter does not.
			this.isPojo = !( isServletFilter || isJms || isServletResponse);
		}
		else {
			// A null or empty interface list means a POJO.
			this.isPojo = true;
		}

		// Exclusion or a null class loader turns the POJO layer off, whatever the interfaces say.
		if(isPojo && (isExcluded || noClassLoader )) isPojo=false;

		BtmLog.debugLogger.log("[EgOtherClassVisitor] :"+className+" \t "+ 
				interfaces + " servletFilter :  "+isServletFilter+" servletResponse  :"+isServletResponse+"  pojoFlag :"+isPojo);	
	}

	/**
	 * @return the isPojo
	 */

	public boolean isPojo() {
		return isPojo;
	}

	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) {
		// A VisitAbortException from the delegate is swallowed; isInterface is set before that
		// call, so it keeps its value.
		try {
		if (super.cv != null) {
			this.isInterface = (access & Opcodes.ACC_INTERFACE)!=0;
			super.cv.visit(version, access, name, signature, superName, interfaces);
		}
	}		
	catch (VisitAbortException ex) {
		//do not visit the class.
	}
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {

		// The delegate is called first, so a skipped method is still passed on, just without
		// advice.
		MethodVisitor mv = super.cv.visitMethod(access, name, desc,
				signature, exceptions);
		if (mv != null) {

			// skip interfaces, abstract and native methods
			if (isInterface || (access & Opcodes.ACC_ABSTRACT) != 0
					|| (access & Opcodes.ACC_NATIVE) != 0)
				return mv;
			if (name.equals("<clinit>") || name.equals("<init>"))
				return mv;

			// Later adapters wrap earlier ones: for run on a Runnable JMS class, the thread
			// adapter sits outside the JMS adapter.
			if (isServletFilter)
				mv = new ServletFilterAdviceAdapter(access, mv, name, desc,
						this.className,this.level);

			if (isServletResponse && (name.equals("sendError") || name.equals("setStatus")) )
				mv = new ServletResponseAdapter(access, mv, name, desc,
						this.className,this.level);

			if (isJms) {
				mv = new JmsMethodAdviceAdapter(access, mv, name, desc, this.className,this.isRunnable,this.level);
			}

			if( isRunnable && (name.equals("run"))) {
				mv = new ThreadMethodAdviceAdapter(access, mv, name, desc,this.className,this.level);
			}

			if (isPojo) {
				boolean excludeFlag = false;
				if (null != methodExclusions) {
					if (methodExclusions.containsKey(name)) {
						ArrayList descs = (ArrayList) methodExclusions.get(name);
						if(descs!=null)
							if (descs.contains(desc))  excludeFlag = true;
					}
				}

				// run on a Runnable already has the thread adapter, so it gets no POJO layer;
				// excluded name and descriptor pairs stop here too.
				if ( excludeFlag || (isRunnable && (name.equals("run"))))
					return mv;
				String pointCutType ="POJO";
				if (hasRules) {
					if (rules != null) {
						if (rules.contains(name)) {
							pointCutType = CustomPointCutRegistry
							.findPointCutType(this.className, name,
									desc);
						}
					}
				}
				com.eg.org.objectweb.asm.commons.AdviceAdapter pma;
				if (pointCutType
						.equals("POJO")) {
					boolean hasExclusions=false;
					// True whenever an exclusion map exists, not only for listed methods.
					if(null !=methodExclusions )hasExclusions = true;
					pma = new PojoMethodAdviceAdapter(
							access, mv, name, desc, this.className,this.level,hasExclusions);
					instrumented = true;
				} else {
					pma = new CustomPointCutAdviceAdapter(
							access, mv, name, desc, this.className,this.level,pointCutType);
					instrumented = true;
				}
				// The registry's wrapper becomes the outermost visitor returned to the caller.
				mv = IcMeasureRegistry
						.wrapMethodVisitor(access, pma, name, desc,
								this.className);
			}
		}
		return mv;
	}
	
	public boolean isInstrumented(){
		return this.instrumented;
	}

}
