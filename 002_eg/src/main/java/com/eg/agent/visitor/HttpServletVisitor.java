/*
 * Chooses advice for each method of a servlet class. Before any visitMethod call, visit fixes
 * whether the class is an excluded POJO, whether it is
 * org/apache/catalina/servlets/DefaultServlet, its point-cut rules and whether it is abstract.
 * Methods accepted by ServletMethodMatcher get HttpServletAdviceAdapter, with
 * ValidatorInjectAdviceAdapter layered on top when the class is concrete, isRumFlag returns true
 * and CommonUtils.methodNames has the name. Other methods get POJO or point-cut advice wrapped by
 * the measure registry, unless the class is excluded.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.CustomPointCutAdviceAdapter;
import com.eg.agent.adapter.HttpServletAdviceAdapter;
import com.eg.agent.adapter.PojoMethodAdviceAdapter;
import com.eg.agent.adapter.ValidatorInjectAdviceAdapter;
import com.eg.agent.ExcludingClassTransformer;
import com.eg.agent.matcher.ServletMethodMatcher;
import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.methodtrace.CommonUtils;
import com.eg.methodtrace.CustomPointCutRegistry;
import com.eg.methodtrace.PropsManager;
import com.eg.org.objectweb.asm.MethodVisitor;

import java.util.ArrayList;
import com.eg.org.objectweb.asm.Opcodes;

/**
 * This class visits servlet classes that are instrumented
 * and delegates the needed methods to the custom adapters
 * 
 *
 */
public class HttpServletVisitor extends AbstractInstrumentVisitor {
	
	private boolean skipClass;

	private boolean isDefaultServlet = false;
	
	private boolean hasRules = false;
	
	private ArrayList<String> rules=null;
	
	private boolean abstractClass = false;
	
	public HttpServletVisitor() {
		super(Opcodes.ASM5);
	}
	
	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) {
						
		// Exclusion only blocks the POJO and point-cut fallback; matched servlet methods are still
		// advised.
		skipClass = ExcludingClassTransformer.isExcludedPojo(super.className);
		
		if(super.className.equals("org/apache/catalina/servlets/DefaultServlet")){
			isDefaultServlet = true;
		}
		
		if(skipClass) {
			this.hasRules = false;
		} else {
			rules=CustomPointCutRegistry.getPointCutEntries(super.className);
			if (rules != null && rules.size()>0) {
				this.hasRules = true;
			}
		}
				
		if (super.cv != null) {			
			
			// Read only when a delegate exists; otherwise the class counts as concrete.
			abstractClass = ((access & Opcodes.ACC_ABSTRACT) != 0);
			
			super.cv.visit(version, access, name, signature, superName, interfaces);
		}
	}
	
	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {
	
		try {
		
			MethodVisitor mv = super.cv.visitMethod(access, name, desc,
				signature, exceptions);
		
			// skip abstract and native methods
			if ( (( access & Opcodes.ACC_ABSTRACT ) != 0 || ( access & Opcodes.ACC_NATIVE ) != 0 ))
				return mv;

			// Example: lambda$service$0 has its $ at index 6 and is skipped, while a name whose
			// first character is $ gives index 0 and is not.
			if( name.equals("<clinit>") || name.equals("<init>") || name.equals("init")
				|| name.indexOf("$")>0)
				return mv;

			if(mv!=null){
			
				boolean excludeFlag=false;			
				// True only for an exact name and descriptor pair in the map; such a method then
				// gets no advice at all.
				if( methodExclusions != null) {
					if(methodExclusions.containsKey(name)) {
						ArrayList list = (ArrayList)methodExclusions.get(name);
						if ( list != null ) {
							if(list.contains(desc)) {
								excludeFlag=true;
							}
						}
					}
				}
		
				// Example: org/apache/catalina/servlets/WebdavServlet fails this test,
				// DefaultServlet passes, and any class name starting with
				// org/apache/jasper/servlet/JspServlet fails.
				if(!excludeFlag && (this.isDefaultServlet || 
						!super.className.startsWith("org/apache/catalina/servlets/")) &&
						!super.className.startsWith("org/apache/jasper/servlet/JspServlet")) {
										
					ServletMethodMatcher servletMethodMatcher = new ServletMethodMatcher(super.className, name, desc);
					boolean matchFlag = servletMethodMatcher.matchesServletMethod();
					
					if(matchFlag) {					
						mv = new HttpServletAdviceAdapter(access, mv, name, desc, 
							super.className, "HTTPSERVLET", super.level);
						
						// The validator wraps the servlet adapter, so visitor calls reach it
						// first.
						if(!this.abstractClass && PropsManager.isRumFlag()) {
							if(CommonUtils.methodNames.get(name) != null) {
								mv = new ValidatorInjectAdviceAdapter(access, 
										mv, name, desc, super.className, access, false);
							}
						}
					} else if(!skipClass) {
						String pointCutType ="POJO";
						if (this.hasRules) {
							if (this.rules != null) {
								if (this.rules.contains(name)) {
									pointCutType = CustomPointCutRegistry.findPointCutType(super.className, name, desc);
								}
							}
						}				
						com.eg.org.objectweb.asm.commons.AdviceAdapter pma;
						if (pointCutType.equals("POJO")) {
							boolean excludePOJOFlag=false;
							// Set whenever an exclusion map exists, regardless of this method.
							if(null !=super.methodExclusions)
								excludePOJOFlag=true;
							
							pma = new PojoMethodAdviceAdapter(access, mv, name, desc, super.className,super.level,excludePOJOFlag);
						} else {
								pma = new CustomPointCutAdviceAdapter(
										access, mv, name, desc, super.className,super.level,pointCutType);
						}
						mv = IcMeasureRegistry.wrapMethodVisitor(access, pma, name, desc,
								super.className);
					}
				}
			}
			return mv;
		} catch(ExecuteAbortException ex) {
			// An ExecuteAbortException raised anywhere above drops this method's visitor.
			return null;
		}

	}	

}
