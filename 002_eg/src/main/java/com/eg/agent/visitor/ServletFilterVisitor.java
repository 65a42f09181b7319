/*
 * Advises the methods of a filter class. doFilter with the request, response and chain descriptor
 * gets StrutsAdapter. Other eligible methods get POJO timing or a custom point-cut adapter,
 * wrapped by the measure registry, unless the class is an excluded POJO. visit fixes the exclusion
 * status and rule list that visitMethod reads, so it must run first. A name and descriptor pair
 * listed in the exclusion map gets no advice.
 */
package com.eg.agent.visitor;

import com.eg.agent.ExcludingClassTransformer;
import com.eg.agent.adapter.CustomPointCutAdviceAdapter;
import com.eg.agent.adapter.PojoMethodAdviceAdapter;
import com.eg.agent.adapter.StrutsAdapter;
import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.methodtrace.CustomPointCutRegistry;
import com.eg.org.objectweb.asm.MethodVisitor;

import java.util.ArrayList;
import com.eg.org.objectweb.asm.Opcodes;

public class ServletFilterVisitor extends AbstractInstrumentVisitor {
	/**
	 * Any doFilter overload with a different descriptor is not matched and falls to the POJO path.
	 */
	private static final String DO_FILTER_DESC = "(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;Ljavax/servlet/FilterChain;)V";
	
	private boolean skipClass;

	private boolean hasRules = false;
	
	private ArrayList<String> rules=null;
	
	public ServletFilterVisitor() {
		super(Opcodes.ASM5);
	}
	
	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) {
						
		// Exclusion blocks only the fallback advice; doFilter is still matched.
		skipClass = ExcludingClassTransformer.isExcludedPojo(super.className);
		
		if(skipClass) {
			this.hasRules = false;
		} else {
			rules = CustomPointCutRegistry.getPointCutEntries(super.className);
			if (rules != null && rules.size()>0) {
				this.hasRules = true;
			}
		}
				
		if (super.cv != null) {			
			super.cv.visit(version, access, name, signature, superName, interfaces);
		}
	}
	
	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {
	
		MethodVisitor mv = super.cv.visitMethod(access, name, desc,
				signature, exceptions);
		
		// skip abstract and native methods
		if ( (( access & Opcodes.ACC_ABSTRACT ) != 0 || ( access & Opcodes.ACC_NATIVE ) != 0 ))
			return mv;

		// Example: methods named init or lambda$doFilter$0 are skipped.
		if( name.equals("<clinit>") || name.equals("<init>") || name.equals("init")
			|| name.indexOf("$")>0)
			return mv;

		if(mv!=null){
		
			boolean excludeFlag=false;

			//Adding logic to exclude methods which were excluded for instrument.
			if(null !=methodExclusions)
			{
				if(methodExclusions.containsKey(name)){
					ArrayList list=(ArrayList)methodExclusions.get(name);

					if(null !=list && list.contains(desc))
						excludeFlag=true;
				}
			}
	if(!excludeFlag) {
	
		boolean matchFlag = false;
		if(name.equals("doFilter") && desc.equals(DO_FILTER_DESC)) {
			matchFlag = true;
		}
		
		if(matchFlag) {					
			
			mv = new StrutsAdapter(access, mv, name, desc, super.className, super.level);
							
		} else if(!skipClass) {
			String pointCutType ="POJO";
			if (this.hasRules) {
				if (this.rules != null) {
					// Only names in the rules trigger a lookup by name and descriptor; others stay
					// POJO.
					if (this.rules.contains(name)) {
						pointCutType = CustomPointCutRegistry.findPointCutType(super.className, name, desc);
					}
				}
			}				
			com.eg.org.objectweb.asm.commons.AdviceAdapter pma;
			if (pointCutType.equals("POJO")) {
				// Set whenever an exclusion map exists, regardless of this method.
				boolean excludePOJOFlag=false;
				if(null !=super.methodExclusions)
					excludePOJOFlag=true;
				
				pma = new PojoMethodAdviceAdapter(access, mv, name, desc, super.className,super.level,excludePOJOFlag);
			} else {
					pma = new CustomPointCutAdviceAdapter(
							access, mv, name, desc, super.className,super.level,pointCutType);
			}
			// Only the fallback path gets the registry wrapper; StrutsAdapter is returned
			// unwrapped.
			mv = IcMeasureRegistry.wrapMethodVisitor(access, pma, name, desc,
					super.className);
		}
	
}}
		return mv;
	}
	
	

}
