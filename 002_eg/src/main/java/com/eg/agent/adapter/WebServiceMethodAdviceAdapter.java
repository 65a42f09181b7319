/*
 * Wraps two web-service client entry points with RootTracer calls: a no-argument invoke() and
 * call(SOAPMessage, Object) returning a SOAPMessage. The constructor picks at most one flag from
 * name and descriptor, and onMethodEnter emits the matching begin call and saves its boolean in
 * stateLocal. Each normal return then calls methodEnd with that boolean and the return opcode.
 * visitMaxs appends a catch-all handler that reports the exception through recordPOJOException,
 * calls methodEnd with ATHROW and rethrows. Both flags share the same exit calls and differ only
 * in the begin call.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class WebServiceMethodAdviceAdapter extends AdviceAdapter {
    private String methodName;
    private String ownerName;
    private String methodDesc;

    /**
     * Set only for invoke()V; stays false for every other method.
     */
    private boolean traceAxisInvoke = false;
    /**
     * Set only for call(SOAPMessage, Object) returning SOAPMessage; never true together with
     * traceAxisInvoke.
     */
    private boolean traceSoapCall = false;

    private static final String soapCallDesc = "(Ljavax/xml/soap/SOAPMessage;Ljava/lang/Object;)Ljavax/xml/soap/SOAPMessage;";
    private static final String invokeDesc = "()V";

    /**
     * Boolean slot for the begin call's result, allocated through AdviceAdapter's local remapping
     * so it does not clash with the method's own locals.
     */
    private int stateLocal = newLocal(Type.BOOLEAN_TYPE);
    /**
     * Start of the catch-all range; placed after super.visitCode, which emits the begin call for
     * non-constructor methods, so that call lies outside the range.
     */
    com.eg.org.objectweb.asm.Label startLabel = new com.eg.org.objectweb.asm.Label();


    public WebServiceMethodAdviceAdapter(int access, MethodVisitor mv, String name, String desc,
                                         String owner, int version) {
        super(Opcodes.ASM5, mv, access, name, desc);

        this.ownerName = owner;
        this.methodName = name;
        this.methodDesc = desc;

        // Example: invoke with any other descriptor, or call with a different parameter list, sets
        // neither flag and gets only the rethrowing handler.
        if (name.equals("invoke") && desc.equals(invokeDesc)) {
            traceAxisInvoke = true;
        } else if (name.equals("call") && desc.equals(soapCallDesc)) {
            traceSoapCall = true;
        }

        // Logs every method passed here, traced or not.
        BtmLog
                .debug(" [WEB-Service MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);
    }

    @Override
    public void visitCode() {
        try {
            super.visitCode();

            mv.visitLabel(startLabel);
        } catch (WebServiceAdapterAbortException e) {
        }
    }

    @Override
    protected void onMethodEnter() {


        // The two flags are exclusive, so checking soapCall first does not change which branch
        // runs.
        if (traceSoapCall) {
            mv.visitInsn(Opcodes.ICONST_0);//default is false
            mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
            // For an instance method, slots 1 and 2 hold the SOAPMessage and Object parameters,
            // passed ahead of owner, name and descriptor.
            mv.visitVarInsn(Opcodes.ALOAD, 1);
            mv.visitVarInsn(Opcodes.ALOAD, 2);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "soapWebServiceMethodBegin",
                    "(Ljava/lang/Object;"
                            + "Ljava/lang/Object;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + ")Z", false);
            // The begin result replaces the false default and is read by every exit call.
            mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

        } else if (traceAxisInvoke) {
            mv.visitInsn(Opcodes.ICONST_0);//default is false
            mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
            // The invoke form passes the receiver instead, since it has no parameters.
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitMethodInsn(INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "axisWebServiceMethodBegin",
                    "(Ljava/lang/Object;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + ")Z", false);
            mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

        }

    }

    @Override
    protected void onMethodExit(int opcode) {
        // Explicit throws are left to the visitMaxs handler, which catches them too; reporting
        // here as well would end the method twice.
        if (opcode != ATHROW) {
            emitMethodExit(opcode);
        }
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        try {

            com.eg.org.objectweb.asm.Label endLabel = new com.eg.org.objectweb.asm.Label();
            // A null type catches every Throwable raised between startLabel and endLabel; endLabel
            // is also the handler start.
            mv.visitTryCatchBlock(startLabel, endLabel, endLabel, null);
            mv.visitLabel(endLabel);
            // With the caught exception on the stack, emitMethodExit duplicates it for
            // recordPOJOException, and the ATHROW below rethrows the original.
            emitMethodExit(ATHROW);
            mv.visitInsn(ATHROW);

            // Adds 4 to the stack limit to leave room for the injected tracer arguments.
            mv.visitMaxs(maxStack + 4, maxLocals);
        } catch (WebServiceAdapterAbortException e) {
        }
    }


    /**
     * With neither flag set nothing is emitted. For ATHROW the exception must be on top of the
     * stack; for a normal exit, for example ARETURN (176) from call, the returned SOAPMessage sits
     * beneath the pushed arguments, which methodEnd consumes, so the return still finds it.
     */
    private final void emitMethodExit(int opcode) {
        try {
            if (traceSoapCall) {
                if (opcode == ATHROW) {
                    //record the exception that is being thrown.
                    mv.visitInsn(Opcodes.DUP);
                    mv.visitLdcInsn(ownerName);
                    mv.visitLdcInsn(methodName);
                    mv.visitLdcInsn(methodDesc);
                    mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
                    mv.visitMethodInsn(INVOKESTATIC,
                            "com/eg/agent/trace/RootTracer",
                            "recordPOJOException",
                            "(Ljava/lang/Object;"
                                    + "Ljava/lang/String;"
                                    + "Ljava/lang/String;"
                                    + "Ljava/lang/String;"
                                    + "Z)V", false);
                }

                // The exit opcode is pushed as an int constant, the last argument of methodEnd.
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);
                mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
                mv.visitLdcInsn(opcode);
                mv.visitMethodInsn(INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "methodEnd",
                        "(Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Z"
                                + "I" + ")V", false);
            } else if (traceAxisInvoke) {

                // Same exit calls as the soap branch; only the begin call differs between the two
                // flags.
                if (opcode == ATHROW) {
                    //record the exception that is being thrown.
                    mv.visitInsn(Opcodes.DUP);
                    mv.visitLdcInsn(ownerName);
                    mv.visitLdcInsn(methodName);
                    mv.visitLdcInsn(methodDesc);
                    mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
                    mv.visitMethodInsn(INVOKESTATIC,
                            "com/eg/agent/trace/RootTracer",
                            "recordPOJOException",
                            "(Ljava/lang/Object;"
                                    + "Ljava/lang/String;"
                                    + "Ljava/lang/String;"
                                    + "Ljava/lang/String;"
                                    + "Z)V", false);
                }
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);
                mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
                mv.visitLdcInsn(opcode);

                mv.visitMethodInsn(INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "methodEnd",
                        "("
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Z"
                                + "I" + ")V", false);

            }

        } catch (WebServiceAdapterAbortException e) {
        }
    }

}
