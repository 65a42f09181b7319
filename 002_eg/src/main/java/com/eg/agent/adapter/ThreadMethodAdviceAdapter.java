/*
 * Instruments run()V and start()V, Thread.join(long), and any other method of a class other than
 * java/lang/Thread with begin and end calls into RootTracer. The constructor sets four flags from
 * owner, name and descriptor. Both onMethodEnter and emitMethodExit test those flags in the same
 * order, run, start, join, pojo, so a method gets one matching begin and end pair. The begin
 * call's boolean is kept in stateLocal and handed to each end call. Normal returns emit the end
 * call from onMethodExit, while visitMaxs adds a catch-all handler that records the exception,
 * emits the end call with ATHROW and rethrows.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;

public class ThreadMethodAdviceAdapter extends AdviceAdapter {
    private String methodName;
    private String ownerName;
    private String methodDesc;

    /**
     * True for any run()V; checked before every other flag, so it wins even when tracePojo is also
     * set.
     */
    private boolean traceRun;
    /**
     * True for any start()V; run and start cannot both be set since the names differ.
     */
    private boolean traceStart;
    /**
     * True for every method whose owner is not java/lang/Thread, including run and start, which
     * the earlier flags take over.
     */
    private boolean tracePojo;
    /**
     * Only set for java/lang/Thread.join(long).
     */
    private boolean traceJoin;

    /**
     * run and start share the no-argument void descriptor; the name alone decides which flag is
     * set.
     */
    private static final String runDesc = "()V";
    private static final String startDesc = "()V";
    /**
     * Only the single long form; join() and join(long, int) have other descriptors and are left
     * untraced.
     */
    private static final String joinDesc = "(J)V";


    /**
     * One boolean local per method holds the value returned by the RootTracer begin call, and
     * every end and exception call reads it back. Type.BOOLEAN_TYPE is used as it stands.
     */
    private int stateLocal = newLocal(Type.BOOLEAN_TYPE);
    /**
     * Start of the catch-all range, placed in visitCode just after super.visitCode has emitted the
     * begin call for a non-constructor method.
     */
    com.eg.org.objectweb.asm.Label startLabel = new com.eg.org.objectweb.asm.Label();


    public ThreadMethodAdviceAdapter(int access, MethodVisitor mv, String name, String desc,
                                     String owner, int version) {
        super(Opcodes.ASM5, mv, access, name, desc);

        this.ownerName = owner;
        this.methodName = name;
        this.methodDesc = desc;
        traceRun = false;
        traceStart = false;
        traceJoin = false;
        // Example: Worker.run()V sets traceRun and tracePojo, and the run branch is used;
        // Worker.compute() sets only tracePojo.
        if(methodName.equals("run") && methodDesc.equals(runDesc)){
            traceRun=true;
        }else if(methodName.equals("start") && methodDesc.equals(startDesc)){
            traceStart=true;
        }

        // For java/lang/Thread itself only run, start and join(long) are traced; any other Thread
        // method sets no flag and gets no tracer calls.
        if(owner.equals("java/lang/Thread")){
            tracePojo = false;
            if(methodName.equals("join") && methodDesc.equals(joinDesc)){
                traceJoin=true;
            }
        }else{
            tracePojo=true;
        }

        // Logs each method passed to this adapter, including untraced ones.
        BtmLog
                .debug(" [EgThread MethodAdviceAdapter ] :" + owner +" \t "+name +" \t  "+desc+" Loader : "+ownerName.getClass().getClassLoader());
    }


    @Override
    public void visitCode() {
        try {
            super.visitCode();
            mv.visitLabel(startLabel);
        } catch (AdapterAbortException e) {
        }
    }


    /**
     * Emits one begin call chosen by flag priority; an AdapterAbortException raised while emitting
     * is swallowed, leaving any instructions already emitted in place.
     */
    @Override
    protected void onMethodEnter() {
        try{

            if (traceRun){
                // Writes false first so stateLocal holds a value before the begin call's result
                // replaces it.
                mv.visitInsn(Opcodes.ICONST_0);//default is false
                mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
                // run and start pass the receiver in slot 0 as the first argument; the join and
                // pojo begin calls pass only the names.
                mv.visitVarInsn(Opcodes.ALOAD, 0);
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);

                mv.visitMethodInsn(INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "threadRunMethodBegin",
                        "(Ljava/lang/Object;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + ")Z", false);

                // The result is kept for the end call chosen by the same flag.
                mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
            }else if (traceStart){
                mv.visitInsn(Opcodes.ICONST_0);//default is false
                mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
                mv.visitVarInsn(Opcodes.ALOAD, 0);
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);

                mv.visitMethodInsn(INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "threadStartMethodBegin",
                        "(Ljava/lang/Object;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + ")Z", false);

                mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
            }else if(traceJoin){
                mv.visitInsn(Opcodes.ICONST_0);//default is false
                mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

                // threadJoinMethodBegin takes no receiver, only owner, name and descriptor.
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);

                mv.visitMethodInsn(INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "threadJoinMethodBegin",
                        "("+"Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + ")Z", false);

                mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
            }else if(tracePojo){
                mv.visitInsn(Opcodes.ICONST_0);//default is false
                mv.visitVarInsn(Opcodes.ISTORE, stateLocal);

                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);

                mv.visitMethodInsn(INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "pojoMethodBegin",
                        "("+"Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + ")Z", false);

                mv.visitVarInsn(Opcodes.ISTORE, stateLocal);
            }

        }catch (AdapterAbortException e) {

        }
    }



    @Override
    protected void onMethodExit(int opcode) {
        // Explicit throws are also caught by the visitMaxs handler, which reports them, so they
        // are skipped here to avoid a second end call.
        if (opcode != ATHROW){
            emitMethodExit(opcode);
        }
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
        try{
            com.eg.org.objectweb.asm.Label endLabel = new com.eg.org.objectweb.asm.Label();
            // A null type catches any Throwable from startLabel up to endLabel, which is also
            // where the handler code begins.
            mv.visitTryCatchBlock(startLabel, endLabel, endLabel, null);
            mv.visitLabel(endLabel);
            // The caught exception is on the stack; emitMethodExit duplicates it, and the ATHROW
            // below rethrows the original.
            emitMethodExit(ATHROW);
            mv.visitInsn(ATHROW);

            // Raises the stack limit by 4 to leave room for the arguments the injected tracer
            // calls push.
            mv.visitMaxs(maxStack+4, maxLocals);
        }catch (AdapterAbortException e) {

        }
    }


    /**
     * Mirrors onMethodEnter's flag order so the end call matches the begin call; with no flag set
     * nothing is emitted and the handler only rethrows. For ATHROW each branch first reports the
     * duplicated exception, then passes the saved boolean and the exit opcode, such as RETURN
     * (177) or ATHROW (191).
     */
    private final void emitMethodExit(int opcode){
      
        if (traceRun){
            // Only the run branch reports through recordEntryPointException, and like its begin
            // call it passes the receiver to threadRunMethodEnd.
            if (opcode == ATHROW) {
                //record the exception that is being thrown.
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(ownerName);
                mv.visitLdcInsn(methodName);
                mv.visitLdcInsn(methodDesc);
                mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
                mv.visitMethodInsn(INVOKESTATIC,
                        "com/eg/agent/trace/RootTracer",
                        "recordEntryPointException",
                        "(Ljava/lang/Object;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Ljava/lang/String;"
                                + "Z)V", false);
            }
            mv.visitVarInsn(Opcodes.ALOAD, 0);
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
            mv.visitLdcInsn(opcode);
            mv.visitMethodInsn(INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "threadRunMethodEnd",
                    "(Ljava/lang/Object;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Z"
                            + "I" + ")V", false);

        }else if(traceStart){
            // start reports through recordPOJOException and ends with the generic methodEnd, which
            // takes no receiver.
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
                    "(Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Z"
                            + "I" + ")V", false);

        }else if(traceJoin){

            // join pairs threadJoinMethodBegin with threadJoinMethodEnd.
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
                    "threadJoinMethodEnd",
                    "("
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Z"
                            + "I" + ")V", false);

        }else if (tracePojo){
            // Any remaining non-Thread method pairs pojoMethodBegin with pojoMethodEnd.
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
            // For a method returning a value, that value stays on the stack beneath these
            // arguments; the call consumes only what is pushed here, so the following return still
            // finds it.
            mv.visitLdcInsn(ownerName);
            mv.visitLdcInsn(methodName);
            mv.visitLdcInsn(methodDesc);
            mv.visitVarInsn(Opcodes.ILOAD, stateLocal);
            mv.visitLdcInsn(opcode);

            mv.visitMethodInsn(INVOKESTATIC,
                    "com/eg/agent/trace/RootTracer",
                    "pojoMethodEnd",
                    "("
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Ljava/lang/String;"
                            + "Z"
                            + "I" + ")V", false);

        }

    }

}
