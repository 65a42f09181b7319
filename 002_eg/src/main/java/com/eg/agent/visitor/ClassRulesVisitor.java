/*
 * Wraps each concrete method of a class in POJO timing advice or in a custom point-cut adapter
 * chosen from the rules registered for the class name, then in the measure registry's wrapper;
 * constructors and static initialisers are left alone. visit must run before visitMethod, since it
 * fixes the class-loader flag and the rule list that visitMethod reads.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.CustomPointCutAdviceAdapter;
import com.eg.agent.adapter.PojoMethodAdviceAdapter;
import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.methodtrace.CustomPointCutRegistry;
import com.eg.org.objectweb.asm.MethodVisitor;

import java.util.ArrayList;
import com.eg.org.objectweb.asm.Opcodes;

public class ClassRulesVisitor extends AbstractInstrumentVisitor {

	private boolean hasRules = false;
	
	private boolean noClassLoader=false;
	
	private ArrayList<String> rules=null;
	
	public ClassRulesVisitor() {
		super(Opcodes.ASM5);
	}
	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) {
		 
		// Fixed once per class in visit; when true, visitMethod returns every method unwrapped.
		this.noClassLoader= (classLoader==null);
		rules=CustomPointCutRegistry.getPointCutEntries(super.className);
		if (rules != null && rules.size()>0)
			this.hasRules = true;

		if (super.cv != null) {
			
			super.cv.visit(version, access, name, signature, superName, interfaces);
		}
	}
	@Override
	public MethodVisitor visitMethod(int access, String methodName, String desc, String signature, String[] exceptions) {

		try{
			MethodVisitor mv = super.cv.visitMethod(access, methodName, desc, signature, exceptions);

			if(noClassLoader) return mv;
			// skip abstract and native methods
			if ( ( access & Opcodes.ACC_ABSTRACT ) != 0 || ( access & Opcodes.ACC_NATIVE ) != 0 )
				return mv;

			if ( methodName.equals( "<init>" ) || methodName.equals( "<clinit>" ) )
				return mv;

			if (methodExclusions != null) {
				if (methodExclusions.containsKey(methodName)) {
					ArrayList list = (ArrayList) methodExclusions
					.get(methodName);
					if (list != null)
						if (list.contains(desc))
							return mv;
				}
			}

			if(mv!=null){
				String pointCutType ="POJO";
				if (hasRules) {
					if (rules != null) {
						// Only a name listed in the rules triggers the lookup by name and
						// descriptor; any other method keeps the POJO type.
						if (rules.contains(methodName)) {
							pointCutType = CustomPointCutRegistry
							.findPointCutType(super.className, methodName,
									desc);
						}
					}
				}

				com.eg.org.objectweb.asm.commons.AdviceAdapter pma;
				if (pointCutType
						.equals("POJO")) {
					boolean excludeFlag=false;
					// The flag says only that an exclusion map exists, not that this method is in
					// it.
					if(null !=methodExclusions)excludeFlag=true;
					pma = new PojoMethodAdviceAdapter(
							access, mv, methodName, desc, super.className,super.level,excludeFlag); 
						// Marks the class as instrumented. This is read back through
						// isInstrumented.
						setInstrumented(true);
				} else {
					pma = new CustomPointCutAdviceAdapter(
							access, mv, methodName, desc, super.className,super.level,pointCutType);
					setInstrumented(true);
				}
				// Both branches end here, so the caller receives the registry's wrapper around the
				// chosen adapter.
				mv = IcMeasureRegistry
						.wrapMethodVisitor(access, pma, methodName, desc,
								super.className);
			}
			return mv;
			
		}catch(RulesAbortException ex)
		{
			// A RulesAbortException raised while choosing or building adapters makes this method's
			// visitor null.
			return null;
		}
	}

}
