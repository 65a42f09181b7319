/*
 * Wraps each concrete method other than <clinit> and <init>, including names with $, in a
 * MailMethodAdviceAdapter; abstract and native methods pass through.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.MailMethodAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class ServletLifecycleVisitor extends AbstractInstrumentVisitor {

    public ServletLifecycleVisitor() {
        super(Opcodes.ASM5);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
        // Skip native and abstract methods.
        if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
            return mv;

        if (name.equals("<clinit>") || name.equals("<init>")) {
            return mv;
        }

        if (mv != null) {
            // The adapter delegates to the next visitor's mv, so wrapped methods are still
            // emitted.
            mv = new MailMethodAdviceAdapter(access, mv, name, desc, this.className, this.level);
        }
        return mv;
    }

}
