/*
 * Wraps each concrete method in a WebServiceMethodAdviceAdapter, except <clinit>, <init> and names
 * with a dollar sign past the first character; those are left as the next visitor returned them.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.WebServiceMethodAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class GenericMethodVisitor extends AbstractInstrumentVisitor {


    public GenericMethodVisitor() {
        // The delegate chain must accept this API level.
        super(Opcodes.ASM5);
    }


    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {

        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);

        // Skip native and abstract methods.
        if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
            return mv;
        int dollarChar = name.indexOf("$");

        // Example: lambda$run$0 has $ at index 6 and is skipped, while $init has it at index 0 and
        // is wrapped.
        if ((!name.equals("<clinit>")) && (!name.equals("<init>")) && (dollarChar <= 0)) {
            if (mv != null) {
                mv = new WebServiceMethodAdviceAdapter(access, mv, name, desc, className, this.level);
            }
        }

        return mv;
    }

}
