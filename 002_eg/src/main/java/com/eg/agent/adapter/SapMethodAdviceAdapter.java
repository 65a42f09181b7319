/*
 * Instruments one SAP JCo execute overload: a method named execute with the exact eight-parameter
 * descriptor. Every other method passes through, gaining only the rethrowing catch-all handler. On
 * entry, the instrumented code clears a boolean local, then calls RootTracer.sapConnectMethodBegin
 * with this, the first argument and the owner, name and descriptor, and keeps the returned flag in
 * that local. Each normal return, and the handler added in visitMaxs, calls RootTracer.methodEnd
 * with the flag and the exit opcode; the handler first hands the throwable to recordPOJOException.
 */
package com.eg.agent.adapter;

import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;

public class SapMethodAdviceAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {
		    private String methodName;
		    private String owner;
		    private String descriptor;
		    
		    /**
		     * Set only for the name execute with EXECUTE_DESCRIPTOR; every emitting branch below
		     * tests it.
		     */
		    private boolean isExecute = false;
		    
		    //execute()
		    private static final String EXECUTE_DESCRIPTOR =
		    "(Ljava/lang/String;Lcom/sap/mw/jco/JCO$ParameterList;Lcom/sap/mw/jco/JCO$ParameterList;Lcom/sap/mw/jco/JCO$ParameterList;Lcom/sap/mw/jco/JCO$ParameterList;Ljava/lang/String;Ljava/lang/String;I)V";
		    private int flagLocal;
		    
		    Label tryStartLabel = new Label();
				
		    public SapMethodAdviceAdapter(int access,  
		    							com.eg.org.objectweb.asm.MethodVisitor  mv,   		    						
		    							String name,
		    							String desc,
		    							String owner,  int version) {
		        super(Opcodes.ASM5, mv, access, name, desc);
		        flagLocal = newLocal(Type.BOOLEAN_TYPE);
		        this.owner = owner;
		        this.methodName = name;
		        this.descriptor = desc;
		        
				if (name.equals("execute")) {
		            if (desc.equals(EXECUTE_DESCRIPTOR)) 
		                isExecute = true;
		        }
				
				com.eg.jtm.bytec.dlog.log(" [SAP MethodAdviceAdapter] :"+owner + " \t " + name + " \t  "+desc);
		    }
		    
		    @Override
		    public void visitCode() {
		    try {	
		        super.visitCode();
		        
		        mv.visitLabel(tryStartLabel);
		        } catch (SapAdviceException mq) { }
		    }
		    
		    @Override
		    protected void onMethodEnter() {
		    	if (isExecute) {
		    	    mv.visitInsn(Opcodes.ICONST_0);
		

			    	mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
		    	     
		    	    //this and the first argument.
		    	    mv.visitVarInsn(Opcodes.ALOAD, 0);
		    	    // Slot 0 holds this for an instance method, so slot 1 is the first parameter,
		    	    // the String, passed on as the tracer's second argument.
		    	    mv.visitVarInsn(Opcodes.ALOAD, 1);
		    	    
		    	    //classname
		    	    mv.visitLdcInsn(owner);
		    	     
		    	    //method name
		    	    mv.visitLdcInsn(methodName);
		    	    //method desc
		    	    mv.visitLdcInsn(descriptor);
		    	    // The stack before the call is this, the first argument, owner, name and
		    	    // descriptor, matching the five parameters; the Z result stays on the stack
		    	    // for the ISTORE.
		    	    mv.visitMethodInsn(Opcodes.INVOKESTATIC,
		    	    		"com/eg/agent/trace/RootTracer",
		    	    		"sapConnectMethodBegin",
		    	    		"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", false);
		    	     
		    	    //store trace result.
		    	    mv.visitVarInsn(Opcodes.ISTORE, flagLocal);
		    	     
		    	}
		    }

		    @Override
		    protected void onMethodExit(int opcode) {
		       // Handles normal returns only; throws reach the handler, so methodEnd runs once per
		       // exit.
		       if (opcode != Opcodes.ATHROW) {
		    	   traceMethodEnd(opcode);
		       }	       
		    }

		    @Override
		    public void visitMaxs(int maxStack, int maxLocals) {
		      try { 
		        Label handlerLabel = new Label();
		   		// A null type makes this handler catch every throwable raised from tryStartLabel
		   		// up to the handler itself.
		   		mv.visitTryCatchBlock(tryStartLabel, handlerLabel, handlerLabel, null);
		   		// Visited after the whole body, so the guarded range covers all of it.
		   		mv.visitLabel(handlerLabel);
		    	
		       // Here the caught throwable is the only stack value; traceMethodEnd duplicates it
		       // for recordPOJOException and leaves the original for the ATHROW.
		       traceMethodEnd(Opcodes.ATHROW);
		       mv.visitInsn(Opcodes.ATHROW);
		       // Adds 4 to the stack limit for the values the tracing calls push; the locals count
		       // is passed on as given.
		       mv.visitMaxs(maxStack+4, maxLocals);
		      } catch (SapAdviceException mq) { }
			}
		    
		    private final void traceMethodEnd (int retCode) {
		    	if (isExecute) {
		    		if (retCode == Opcodes.ATHROW) {	    		 
		    			//duplicate the thrown exception on the stack top.
		    			 
		    			mv.visitInsn( Opcodes.DUP);
		    			 
		    			//classname 
		    			mv.visitLdcInsn( owner);
		    			//method name
		    			mv.visitLdcInsn( methodName);
		    			//method desc
		    			mv.visitLdcInsn( descriptor);
		    			//trace flag
		    			mv.visitVarInsn(Opcodes.ILOAD, flagLocal);
		    			//record the exception.
		    			mv.visitMethodInsn(Opcodes.INVOKESTATIC,
		    	    				"com/eg/agent/trace/RootTracer",
		    	    	    		"recordPOJOException",
		    	    				"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
		    			 
		    	    }
		    		
		    		 //classname 
		            mv.visitLdcInsn( owner);
		            
		            //method name
		            mv.visitLdcInsn(methodName);
		            //method desc
		            mv.visitLdcInsn( descriptor);
		            //trace flag
		            mv.visitVarInsn(Opcodes.ILOAD, flagLocal);
		            
		            //exit opcode.
		            mv.visitLdcInsn(retCode);
		    		 
		    		// methodEnd gets the flag stored on entry and the exit opcode, e.g. RETURN
		    		// (177) for this void method or ATHROW (191) from the handler.
		    		mv.visitMethodInsn(Opcodes.INVOKESTATIC,
		    				"com/eg/agent/trace/RootTracer",
		    				"methodEnd",
		    				"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
		    		 
		        }
			}
		}
