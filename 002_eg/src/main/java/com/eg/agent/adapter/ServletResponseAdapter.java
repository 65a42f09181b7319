/*
 * Injects a RootTracer.responseMethodBegin call at the start of sendError and setStatus methods
 * whose descriptor is (I)V or (ILjava/lang/String;)V. The call passes the response object, the
 * status code, the owner, name and descriptor, and the tag HTTP_RESPONSE, and its boolean result
 * is kept in a new int local. Every visited method, matched or not, also gets tryStartLabel from
 * visitCode and a rethrowing catch-all handler from visitMaxs. emitExitTrace emits nothing, so
 * neither normal nor thrown exits add calls.
 */
package com.eg.agent.adapter;

import com.eg.org.objectweb.asm.Opcodes;

public class ServletResponseAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {

    private String methodName;
    private String className;
    private String descriptor;
    private boolean isSendError = false, isSetStatus = false;
    /**
     * Allocated in the field initializer, which runs after the AdviceAdapter constructor, so the
     * new slot comes after the method's own arguments.
     */
    private int statusLocal = this.newLocal(com.eg.org.objectweb.asm.Type.INT_TYPE);

    private static final String STATUS_WITH_MESSAGE_DESC = "(ILjava/lang/String;)V" ;
    private static final String STATUS_DESC = "(I)V" ;

    com.eg.org.objectweb.asm.Label tryStartLabel ;



    public ServletResponseAdapter(final int access, final com.eg.org.objectweb.asm.MethodVisitor mv, String name, String desc, String owner, int version) {
        super(Opcodes.ASM5, mv, access, name, desc);
        this.tryStartLabel = new com.eg.org.objectweb.asm.Label();
        this.className = owner ;
        this.methodName = name ;
        this.descriptor = desc ;
        // Only an exact name and descriptor pair turns tracing on: setStatus(int) sets
        // isSetStatus, while setStatus with any other parameter list leaves both flags false, and
        // onMethodEnter then emits nothing.
        if(this.methodName.equals("sendError")){
            if(desc.equals(STATUS_WITH_MESSAGE_DESC) || desc.equals(STATUS_DESC))
                this.isSendError = true;
        }else if (this.methodName.equals("setStatus")) {
            if(desc.equals(STATUS_WITH_MESSAGE_DESC) || desc.equals(STATUS_DESC))
                this.isSetStatus = true ;
        }
        com.eg.methodtrace.BtmLog.debugLogger.log(" [ServletResponse MethodAdviceAdapter] :" + owner + " \t " + name + " \t  " + desc);

    }



    @Override public void visitCode() {
        try {
            super.visitCode();
            // For a non-constructor method, super.visitCode has already emitted the onMethodEnter
            // code, so the label, and with it the handler range, starts after the begin call.
            this.mv.visitLabel(tryStartLabel);
        } catch (com.eg.agent.adapter.ServletResponseAbortException e) {

        }
    }

   @Override protected void onMethodEnter() {


		if(this.isSendError || this.isSetStatus){
			this.mv.visitInsn(Opcodes.ICONST_0);
			this.mv.visitVarInsn(Opcodes.ISTORE, statusLocal);
			this.mv.visitVarInsn(Opcodes.ALOAD, 0); // ALOAD this
			this.mv.visitVarInsn(Opcodes.ILOAD, 1); // ILOAD status code
			this.mv.visitLdcInsn(this.className);
			this.mv.visitLdcInsn(this.methodName);
			this.mv.visitLdcInsn(this.descriptor);
			this.mv.visitLdcInsn("HTTP_RESPONSE");
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "responseMethodBegin", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
			this.mv.visitVarInsn(Opcodes.ISTORE, statusLocal);
		}
   }

    @Override protected void onMethodExit(final int opcode) {
         // ATHROW exits are skipped here because the catch-all handler added in visitMaxs already
         // covers exceptions thrown inside the body.
         if (opcode != Opcodes.ATHROW) {
              this.emitExitTrace(opcode);
        }
    }

      @Override public void visitMaxs(final int maxStack, final int maxLocals) {
        // catch-all handler over the method body that rethrows the exception

            try {
                com.eg.org.objectweb.asm.Label handlerStart = new com.eg.org.objectweb.asm.Label();
                // A null type catches every throwable, from tryStartLabel up to the handler itself.
                this.mv.visitTryCatchBlock(tryStartLabel, handlerStart, handlerStart, null);
                this.mv.visitLabel(handlerStart);

                this.emitExitTrace(Opcodes.ATHROW);

                this.mv.visitInsn(Opcodes.ATHROW);
                this.mv.visitMaxs(maxStack + 4, maxLocals);
            } catch (com.eg.agent.adapter.ServletResponseAbortException e) {
            }


    }

    private final void emitExitTrace(final int opcode) {
        // no exit trace is generated for response methods
    }

}
