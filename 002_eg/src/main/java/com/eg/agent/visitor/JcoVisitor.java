/*
 * Wraps the concrete, non-constructor methods of one class, com/sap/mw/jco/JCO$Client, in a
 * SapMethodAdviceAdapter. visit records whether the inherited class name matches, and visitMethod
 * reads that flag. This relies on ASM calling visit before any method is visited.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.SapMethodAdviceAdapter;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class JcoVisitor extends AbstractInstrumentVisitor {
    /**
     * Only ever set to true, never cleared.
     */
    private boolean jcoClientFound;

    public JcoVisitor() {
        super(Opcodes.ASM5);
        this.jcoClientFound = false;
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // Tests the inherited className, not the name argument.
        if (super.className.equals("com/sap/mw/jco/JCO$Client")) {
            this.jcoClientFound = true;
        }

        if (this.cv != null)
            this.cv.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        try {
            MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
            // Skip native and abstract methods.
            if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
                return mv;

            if ((name.equals("<clinit>")) || (name.equals("<init>")))
                return mv;

            if (mv != null) {
                if (this.jcoClientFound)
                    mv = new SapMethodAdviceAdapter(access, mv, name, desc, super.className, this.level);
            }
            return mv;
        } catch (MethodSkipException me) {
            return null;
        }
    }
}
