/*
 * Wraps each concrete method in an EjbExitAdviceAdapter using the inherited class name and level,
 * except constructors, static initializers and names with a $ after the first character.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.EjbExitAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class TimingVisitor extends AbstractInstrumentVisitor {

    public TimingVisitor()
    {
        super(Opcodes.ASM5);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
    	
        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);

        // Skip native and abstract methods.
        if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
            return mv;

        // Example: access$100 is skipped because $ is at index 6, while $x is wrapped because $ is
        // at index 0.
        if (name.equals("<clinit>") || name.equals("<init>") || name.indexOf("$") > 0)
        {
            return mv;
        }
        if (mv != null)
        {
            mv = new EjbExitAdviceAdapter(access, mv, name, desc, this.className, this.level);
        }
        return mv;
    }
}
