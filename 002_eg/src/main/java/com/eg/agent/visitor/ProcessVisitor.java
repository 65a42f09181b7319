/*
 * Adds RuntimeMethodAdviceAdapter to three public methods matched by exact name and descriptor:
 * exec, taking two string arrays and a File and returning Process; start, returning Process; and
 * waitFor, returning int, both without arguments. Only the public flag is checked.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.RuntimeMethodAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class ProcessVisitor extends AbstractInstrumentVisitor {
	
	private static final String EXEC_DESC = "([Ljava/lang/String;[Ljava/lang/String;Ljava/io/File;)Ljava/lang/Process;";

	private static final String START_DESC = "()Ljava/lang/Process;";
	
	private static final String WAIT_FOR_DESC = "()I";	

	
	public ProcessVisitor() {
		super(Opcodes.ASM5);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {

		MethodVisitor mv = super.cv.visitMethod(access, name, desc, signature, exceptions);

		// public methods only
		if ((access & Opcodes.ACC_PUBLIC) != 0) {
			if(name.equals("exec") && desc.equals(EXEC_DESC)) {
				// The last argument, 0, 1 or 2, differs per matched method; other methods keep the
				// delegate's visitor.
				mv = new RuntimeMethodAdviceAdapter(
					access, mv, name, desc, super.className, super.level, 0);
			} else if(name.equals("start") && desc.equals(START_DESC)) {
				mv = new RuntimeMethodAdviceAdapter(
						access, mv, name, desc, super.className, super.level, 1);			
			} else if(name.equals("waitFor") && desc.equals(WAIT_FOR_DESC)) {
				mv = new RuntimeMethodAdviceAdapter(
						access, mv, name, desc, super.className, super.level, 2);
			}
		}

		return mv;
	}	
	
}
