package com.eg.agent.visitor;

import com.eg.org.objectweb.asm.ClassVisitor;

/**
 * Pass-through visitor at API level ASM5 that forwards every event to next unchanged.
 */
public class ChainedClassVisitor extends ClassVisitor {

    public ChainedClassVisitor(ClassVisitor next) {
        super(327680, next); // ASM5
    }

}
