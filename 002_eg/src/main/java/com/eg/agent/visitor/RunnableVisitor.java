package com.eg.agent.visitor;

import com.eg.agent.adapter.ThreadMethodAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

/**
 * Wraps every concrete method of the class with the thread adapter, not only run, except
 * constructors and names with a $ after the first character.
 */
public class RunnableVisitor extends AbstractInstrumentVisitor {

	public RunnableVisitor() {
		super(Opcodes.ASM5);
	}
	
	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {
		
		MethodVisitor mv = super.cv.visitMethod(access, name, desc, signature, exceptions);
		
		// skip abstract (0x400) and native (0x100) methods
		if ( ( access & 0x400 ) != 0 || ( access & 0x100 ) != 0 )
			return mv;

		if ( name.equals( "<clinit>" ) || name.equals( "<init>" ) || name.indexOf("$") > 0)
			return mv;
		
		if(mv!=null){
			
			mv = new ThreadMethodAdviceAdapter(access, mv, name, desc, this.className, this.level);
			
		}
		return mv;
		
	}

}
