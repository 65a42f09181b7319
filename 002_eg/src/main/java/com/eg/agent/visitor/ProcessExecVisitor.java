/*
 * Wraps every concrete method of the visited class in SpringDispatcherAdapter, except
 * constructors, static initialisers, methods named init and names with a $ after the first
 * character.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.SpringDispatcherAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class ProcessExecVisitor extends AbstractInstrumentVisitor {

	public ProcessExecVisitor() {
		super(Opcodes.ASM5);
	}
	
	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
	String signature, String[] exceptions) {

		MethodVisitor mv = super.cv.visitMethod(access, name, desc,
				signature, exceptions);
		
		
		// skip abstract and native methods
		if ( ( access & Opcodes.ACC_ABSTRACT ) != 0 || ( access & Opcodes.ACC_NATIVE ) != 0 )
			return mv;

		// Example: lambda$0 is skipped, while a name beginning with $ is not.
		if ( name.equals( "<clinit>" ) || name.equals( "<init>" ) 
				|| name.equals( "init" )|| name.indexOf("$")>0)
			return mv;

		if(mv!=null){
			
			mv = new SpringDispatcherAdapter(access, mv, name, desc, this.className,this.level);
		}

		return mv;
	}	

}
