package com.eg.agent.adapter;

import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;

public class MqPutAdviceAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {
	
    private String methodName;
    private String owner;
    private String descriptor;
    private boolean traced = false;
	
    private static final String PUT_DESCRIPTOR =
         "(Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;)V";
     
    private int flagLocal;
    Label tryStartLabel = new Label();
	
    public MqPutAdviceAdapter(int access,
    							com.eg.org.objectweb.asm.MethodVisitor mv,
    							String name,
    							String desc,
    							String owner,
    							int version) {
        super(Opcodes.ASM5, mv, access, name, desc);
        // The local slot is reserved before any code is visited, so entry and exit code share one
        // slot for the trace flag.
        flagLocal = newLocal(Type.BOOLEAN_TYPE);
        this.owner = owner;
        this.methodName = name;
        this.descriptor = desc;
        
        // Only put with exactly (MQMessage, MQPutMessageOptions) and no return value is traced;
        // every other method passes through with no trace calls.
        if (name.equals("put")) {
        	if (desc.equals(PUT_DESCRIPTOR)) 
                traced = true;
        }
    }

    @Override
    public void visitCode() {
        try {	
        	super.visitCode();
        	// tryStartLabel marks the start of the range that the catch-all handler added in
        	// visitMaxs covers, so it must be visited right after the method entry code.
        	mv.visitLabel(tryStartLabel);
        } catch (MqPutAdviceException mq) { }
    }

    @Override
    protected void onMethodEnter() {
    	if (traced) 
       {
	      	// The flag is set to false first so the local is definitely assigned on every path
	      	// that later loads it, even if the begin call throws.
	      	mv.visitInsn(Opcodes.ICONST_0);
	    	mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
	    	//this
	    	mv.visitVarInsn(Opcodes.ALOAD, 0);
	    	//class name
	    	mv.visitLdcInsn(owner);
	    	//method name
	    	mv.visitLdcInsn(methodName);
	    	//method description
	    	mv.visitLdcInsn(descriptor);
	    	
	    	// The boolean returned by the begin call is later passed to both the exception and end
	    	// calls.
	    	mv.visitMethodInsn(Opcodes.INVOKESTATIC,
					"com/eg/agent/trace/RootTracer",
		    		"ibmMQDistributionMethodBegin",
		    		"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
	    	
	    	//store trace result.
	    	mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
       	}
     
    }

    @Override
    protected void onMethodExit(int opcode) {
       // Throw exits are left out here because the catch-all handler in visitMaxs records them,
       // which avoids tracing the same exit twice.
       if (opcode != Opcodes.ATHROW) {
	   			traceMethodEnd(opcode);
       }
    }

    @Override
    public void visitMaxs(int maxStack, int maxLocals) {
      try { 
    	Label handlerLabel = new Label();
   		// A null type makes this handler catch every throwable raised from tryStartLabel up to
   		// the handler itself.
   		mv.visitTryCatchBlock(tryStartLabel, handlerLabel, handlerLabel, null);
   		mv.visitLabel(handlerLabel);
    	/*handler: trace the method end, then rethrow*/
   		
       traceMethodEnd(Opcodes.ATHROW);
       // The handler rethrows the original throwable, so callers still see the same exception
       // after it is traced.
       mv.visitInsn(Opcodes.ATHROW);
       // Four extra stack slots cover the duplicated exception plus owner, name and descriptor
       // pushed for the exception call.
       mv.visitMaxs(maxStack+4, maxLocals);
      } catch (MqPutAdviceException mq) { }
    }
    
    /**
     * On a throw the exception is on the stack top, so DUP keeps a copy for the rethrow while the
     * copy is consumed by recordPOJOException.
     */
    private final void traceMethodEnd (int retCode) {
	    if (traced) {
	    	
	    	if (retCode == Opcodes.ATHROW) {
	            //duplicate the thrown exception on the stack top.
	            mv.visitInsn( Opcodes.DUP);
	            //classname
	            mv.visitLdcInsn( owner);
	            //method name
	            mv.visitLdcInsn( methodName);
	            //method desc
	            mv.visitLdcInsn(descriptor);
	            //trace flag
	            mv.visitVarInsn(Opcodes.ILOAD, flagLocal);

	            //record the exception.
	            mv.visitMethodInsn(Opcodes.INVOKESTATIC,
	    				"com/eg/agent/trace/RootTracer",
	    	    		"recordPOJOException",
	    	    		"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
	    	    		
	        }
	    	//classname 
	        mv.visitLdcInsn(owner);
	        //method name
	        mv.visitLdcInsn(methodName);
	        //method desc
	        mv.visitLdcInsn(descriptor);
	        //trace flag.
	        mv.visitVarInsn(Opcodes.ILOAD, flagLocal);
	        //exit opcode.
	        mv.visitLdcInsn(retCode);
	    	
	    	mv.visitMethodInsn(Opcodes.INVOKESTATIC,
					"com/eg/agent/trace/RootTracer",
					"methodEnd",
					"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
	    	
        } 
    }
}
