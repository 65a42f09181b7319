/*
 * Rewrites a JSF method's bytecode so RootTracer is told when it starts and ends. A method named
 * service is reported as a top component, with its receiver and first two arguments. A method
 * named execute or render is reported as a render method. The begin call's boolean is kept in a
 * new local and handed to each end call. Normal returns get exit advice through onMethodExit,
 * while visitMaxs appends a catch-all handler that reports the exception and rethrows it.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class JsfMethodAdviceAdapter extends AdviceAdapter {

    private String methodName;
    private String className;
    private String methodDesc;
    /**
     * Set once in the constructor from the method name, as is isRenderMethod; if neither is set no
     * tracer calls are emitted, though visitMaxs still adds the rethrowing handler.
     */
    private boolean isEntryPoint = false;
    private boolean isRenderMethod = false;
    private static final String servletDescriptor = "(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V";
    private static final String facesDescriptor = "(Ljavax/faces/context/FacesContext;)V";
    /**
     * Slot for the boolean returned by the begin call, allocated during construction so all
     * emitted advice can refer to it.
     */
    private int resultLocal = newLocal(Type.BOOLEAN_TYPE);
    /**
     * Start of the range covered by the catch-all handler; placed in visitCode.
     */
    Label startLabel = new Label();

    public JsfMethodAdviceAdapter(int access, MethodVisitor mv, String name, String desc, String owner, int version) {
        super(Opcodes.ASM5, mv, access, name, desc);
        this.className = owner;
        this.methodName = name;
        this.methodDesc = desc;

        // Exact, case-sensitive name match only; the descriptor is not checked, yet the entry
        // advice loads slots 0 to 2 as references, so it relies on an instance method whose first
        // two parameters are objects.
        if (name.equals("service")) {
            this.isEntryPoint = true;
        }else if(name.equals("execute") || name.equals("render")){
        	this.isRenderMethod = true;
        }
        
        BtmLog.debugLogger.log("[JSFService MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);
    }

    @Override
    public void visitCode() {
        try {

            super.visitCode();
            // Placed after super.visitCode(), which for non-constructor methods has already
            // emitted the entry advice, so the handler range excludes it.
            mv.visitLabel(startLabel);
        } catch (JsfAdapterException je) {
        }
    }

    @Override
    protected void onMethodEnter() {
        try {
            if (isEntryPoint) {
            	
                // False is stored first, then overwritten with the begin call's return value.
                mv.visitInsn(ICONST_0);
                mv.visitVarInsn(ISTORE, resultLocal);
                
                // Pushes this and the first two arguments, then the three names and the "JSF" tag,
                // matching the seven parameters of topComponentMethodBegin.
                mv.visitVarInsn(Opcodes.ALOAD, 0);

                mv.visitVarInsn(Opcodes.ALOAD, 1);
                mv.visitVarInsn(Opcodes.ALOAD, 2);
                mv.visitLdcInsn(className); //LDC
                mv.visitLdcInsn(methodName); // LDC
                mv.visitLdcInsn(methodDesc); // LDC
                mv.visitLdcInsn("JSF"); // LDC
                mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "topComponentMethodBegin", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);
                mv.visitVarInsn(ISTORE, resultLocal); // iconst_0 / iconst_1
                
            } else if (isRenderMethod) {
            	
                mv.visitInsn(ICONST_0);
                mv.visitVarInsn(ISTORE, resultLocal);
                
                // Render methods pass only the names and the "JSFRender" tag, so no receiver or
                // argument slots are read.
                mv.visitLdcInsn(className); //LDC
                mv.visitLdcInsn(methodName); // LDC
                mv.visitLdcInsn(methodDesc); // LDC
                mv.visitLdcInsn("JSFRender"); // LDC
                mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "renderMethodBegin", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);
                mv.visitVarInsn(ISTORE, resultLocal); // iconst_0 / iconst_1

            }
        } catch (JsfAdapterException e) {
        }
    }

    @Override
    protected void onMethodExit(int opcode) {

        // Explicit throws are skipped because the handler from visitMaxs spans the whole body and
        // reports them there; handling both would report the same exit twice.
        if (opcode != ATHROW) {
            emitExitAdvice(opcode);
        }
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocal) {
        try {

            Label endLabel = new Label();
            // A null type catches every Throwable; endLabel both ends the covered range and starts
            // the handler, so the handler lies outside its own range.
            mv.visitTryCatchBlock(startLabel, endLabel, endLabel, null);
            mv.visitLabel(endLabel);

            // On handler entry the thrown object is on the stack; the advice reads it via DUP and
            // leaves it for this rethrow. Emitted through mv, so AdviceAdapter does not call
            // onMethodExit for this ATHROW.
            emitExitAdvice(ATHROW);
            mv.visitInsn(ATHROW);

            // Adds four to the stack size the original code needed, to allow for the operands the
            // advice pushes.
            mv.visitMaxs(maxStack + 4, maxLocal);
        } catch (JsfAdapterException e) {
        }
    }

    /**
     * Emits the end call for the method kind, recording the exception first when the opcode is
     * ATHROW. The opcode is passed as an int, e.g. RETURN (177) for a void return or ATHROW (191)
     * from the handler.
     */
    private final void emitExitAdvice(int opcode) {

        if (isEntryPoint) {
        	if(opcode == ATHROW) {
        		// DUP keeps a copy of the exception under the recorder's arguments so it is still
        		// on the stack for the rethrow.
        		mv.visitInsn(DUP);
                mv.visitLdcInsn(className); //LDC
                mv.visitLdcInsn(methodName); // LDC
                mv.visitLdcInsn(methodDesc); // LDC
                mv.visitVarInsn(ILOAD, resultLocal);
                mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordEntryPointException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
        	}

        	mv.visitVarInsn(Opcodes.ALOAD, 0);

            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitLdcInsn(className); //LDC
            mv.visitLdcInsn(methodName); // LDC
            mv.visitLdcInsn(methodDesc); // LDC
            mv.visitVarInsn(ILOAD, resultLocal);


            mv.visitLdcInsn(opcode); // LDC
            mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "topComponentMethodEnd", "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
            
        } else if (isRenderMethod) {
        	
            if(opcode == ATHROW) {
        		mv.visitInsn(DUP);
        		mv.visitLdcInsn(className); // LDC
                mv.visitLdcInsn(methodName); // LDC
                mv.visitLdcInsn(methodDesc); // LDC
                mv.visitVarInsn(ILOAD, resultLocal);
        		// Render-method exceptions go to recordSQLException with the same arguments as the
        		// entry-point case.
        		mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
        	}
            
        	mv.visitLdcInsn(className); // LDC
            mv.visitLdcInsn(methodName); // LDC
            mv.visitLdcInsn(methodDesc); // LDC
            mv.visitVarInsn(ILOAD, resultLocal);

            mv.visitLdcInsn(opcode);
            mv.visitMethodInsn(INVOKESTATIC, "com/eg/agent/trace/RootTracer", "methodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);

        }

    }

}
