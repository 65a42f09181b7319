/*
 * Adds the RMI advice adapter to one method only: a concrete executeCall that takes no arguments
 * and returns void. Every other method is returned as the delegate produced it. Relies on
 * setDelegate and setClassName having been called first.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.RmiMethodAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class ExecuteCallVisitor extends AbstractInstrumentVisitor {

	public ExecuteCallVisitor() {
		super(Opcodes.ASM5);
	}
	
	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {
		
		MethodVisitor mv = super.cv.visitMethod(access, name, desc, signature, exceptions);
		
		// skip abstract and native methods
		if ( ( access & Opcodes.ACC_ABSTRACT ) != 0 || ( access & Opcodes.ACC_NATIVE ) != 0 )
			return mv;
		
		if(mv!=null){
			
			
			
			if(name.equals("executeCall") && desc.equals("()V") ){
				
				mv = new RmiMethodAdviceAdapter(access, mv, name, desc, super.className,super.level);
				}
		}
		
		return mv;
		
	}

}
