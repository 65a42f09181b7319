/*
 * Pass-through ClassVisitor at the ASM5 API level; every event goes unchanged to next.
 */
package com.eg.agent.visitor;

import com.eg.org.objectweb.asm.ClassVisitor;
import com.eg.org.objectweb.asm.Opcodes;

public class ChainedClassVisitor extends ClassVisitor {

    public ChainedClassVisitor(ClassVisitor next) {
        super(Opcodes.ASM5, next);
    }

}
