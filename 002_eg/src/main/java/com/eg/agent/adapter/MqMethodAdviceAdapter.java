/*
 * Sorts one method by exact name and descriptor into one of four groups of MQ queue-manager calls:
 * accessQueue, accessTopic, put or putMsg2. Each group is matched only against its own fixed
 * descriptor list. The generated code does not depend on the group. visitCode marks where the body
 * starts, and visitMaxs closes the body with a catch-all handler that rethrows whatever reached
 * it, while the entry and exit hooks add nothing. visitCode must therefore run before visitMaxs,
 * so that the start label is placed before the handler refers to it.
 */
package com.eg.agent.adapter;

import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;

public class MqMethodAdviceAdapter extends com.eg.org.objectweb.asm.commons.AdviceAdapter {
		    private String methodName;
		    private String owner;
		    private String descriptor;
		    
		    /**
		     * At most one of these four flags is set, since the constructor tests the name in a
		     * single if/else chain; a known name with an unlisted descriptor sets none.
		     */
		    private boolean isQueueAccess = false;
		    private boolean isTopicAccess = false;
		    private boolean isPut = false;
		    private boolean isPutMsg2 = false;
		    
		    //accessQueue()
		    private static final String ACCESS_QUEUE_DESC =
		    "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Lcom/ibm/mq/MQQueue;";
		    private static final String ACCESS_QUEUE_SHORT_DESC =
		    "(Ljava/lang/String;I)Lcom/ibm/mq/MQQueue;";
		    //accessTopic()
		    private static final String ACCESS_TOPIC_BASIC_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;II)Lcom/ibm/mq/MQTopic;";
		    private static final String ACCESS_TOPIC_CORR_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;IILjava/lang/String;)Lcom/ibm/mq/MQTopic;";
		    private static final String ACCESS_TOPIC_STRINGS_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;)" +
		    "Lcom/ibm/mq/MQTopic;";
		    private static final String ACCESS_TOPIC_PROPS_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)Lcom/ibm/mq/MQTopic;";
		    /**
		     * The DEST variants take an MQDestination first instead of a String; matching is plain
		     * string equality, so any other parameter order is not matched.
		     */
		    private static final String ACCESS_TOPIC_DEST_DESC =
		    "(Lcom/ibm/mq/MQDestination;Ljava/lang/String;Ljava/lang/String;I)Lcom/ibm/mq/MQTopic;";
		    private static final String ACCESS_TOPIC_DEST_CORR_DESC = "(Lcom/ibm/mq/MQDestination;" +
		    "Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)Lcom/ibm/mq/MQTopic;";
		    private static final String ACCESS_TOPIC_DEST_STRINGS_DESC =
		    "(Lcom/ibm/mq/MQDestination;Ljava/lang/String;Ljava/lang/String;" +
		    "ILjava/lang/String;Ljava/lang/String;)Lcom/ibm/mq/MQTopic;";
		    private static final String ACCESS_TOPIC_DEST_PROPS_DESC =
		    "(Lcom/ibm/mq/MQDestination;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/util/Hashtable;)Lcom/ibm/mq/MQTopic;";
		    //put()
		    private static final String PUT_STRINGS_OPTIONS_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;Ljava/lang/String;)V";
		    private static final String PUT_OPTIONS_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;)V";
		    private static final String PUT_STRINGS_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMessage;)V";
		    private static final String PUT_DESC =
		    "(Ljava/lang/String;Lcom/ibm/mq/MQMessage;)V";
		    private static final String PUT_INT_DESC =
		    "(ILjava/lang/String;Lcom/ibm/mq/MQMessage;)V";
		    private static final String PUT_INT_OPTIONS_DESC =
		    "(ILjava/lang/String;Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;)V";
		    private static final String PUT_INT_STRINGS_DESC =
		    "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMessage;)V";
		    private static final String PUT_INT_STRINGS_OPTIONS_DESC =
		    "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;)V";
		    private static final String PUT_INT_STRINGS_OPTIONS_EXTRA_DESC =
		    "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMessage;Lcom/ibm/mq/MQPutMessageOptions;Ljava/lang/String;)V";
		    
		    //putMsg2()
		    private static final String PUT_MSG2_STRINGS_OPTIONS_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMsg2;Lcom/ibm/mq/MQPutMessageOptions;Ljava/lang/String;)V";		    
		    private static final String PUT_MSG2_OPTIONS_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMsg2;Lcom/ibm/mq/MQPutMessageOptions;)V";		    
		    private static final String PUT_MSG2_STRINGS_DESC =
		    "(Ljava/lang/String;Ljava/lang/String;Lcom/ibm/mq/MQMsg2;)V";		    
		    private static final String PUT_MSG2_OPTIONS_SHORT_DESC =
		    "(Ljava/lang/String;Lcom/ibm/mq/MQMsg2;Lcom/ibm/mq/MQPutMessageOptions;)V";		    
		    private static final String PUT_MSG2_DESC =
		    "(Ljava/lang/String;Lcom/ibm/mq/MQMsg2;)V";		    
		    
		    /**
		     * Reserved through newLocal in the constructor, which adds a boolean slot to the
		     * method's local frame.
		     */
		    private int flagLocal;
		    
		    /**
		     * Marks where the guarded range starts; visitCode places it after the entry code, and
		     * visitMaxs uses it as the start of the catch-all range.
		     */
		    Label tryStartLabel = new Label();
				
		    public MqMethodAdviceAdapter(int access,  
		    							com.eg.org.objectweb.asm.MethodVisitor  mv,   		    						
		    							String name,
		    							String desc,
		    							String owner) {
		        super(Opcodes.ASM5, mv, access, name, desc);
		        flagLocal = newLocal(Type.BOOLEAN_TYPE);
		        this.owner = owner;
		        this.methodName = name;
		        this.descriptor = desc;
		        
		        if (name.equals("accessQueue")) {
		        	if (desc.equals(ACCESS_QUEUE_DESC)
		        			|| desc.equals(ACCESS_QUEUE_SHORT_DESC))  {
		        		isQueueAccess = true;
		        	}
		        } else if (name.equals("accessTopic")) {
		        	if (desc.equals(ACCESS_TOPIC_BASIC_DESC)
		        			|| desc.equals(ACCESS_TOPIC_CORR_DESC)
		        			|| desc.equals(ACCESS_TOPIC_STRINGS_DESC)
		        			|| desc.equals(ACCESS_TOPIC_PROPS_DESC)
		        			|| desc.equals(ACCESS_TOPIC_DEST_DESC)
		        			|| desc.equals(ACCESS_TOPIC_DEST_CORR_DESC)
		        			|| desc.equals(ACCESS_TOPIC_DEST_STRINGS_DESC)
		        			|| desc.equals(ACCESS_TOPIC_DEST_PROPS_DESC))  {
		        		isTopicAccess = true;
		        	}
		        } else if (name.equals("put")) {
		        	if (desc.equals(PUT_STRINGS_OPTIONS_DESC)
		        			|| desc.equals(PUT_OPTIONS_DESC)
		        			|| desc.equals(PUT_STRINGS_DESC)
		        			|| desc.equals(PUT_DESC)
		        			|| desc.equals(PUT_INT_DESC)
		        			|| desc.equals(PUT_INT_OPTIONS_DESC)
		        			|| desc.equals(PUT_INT_STRINGS_DESC)
		        			|| desc.equals(PUT_INT_STRINGS_OPTIONS_DESC)
		        			|| desc.equals(PUT_INT_STRINGS_OPTIONS_EXTRA_DESC)) {
		        		isPut = true;
		        	}
		        } else if (name.equals("putMsg2")) {
		        	if (desc.equals(PUT_MSG2_STRINGS_OPTIONS_DESC)
		        			|| desc.equals(PUT_MSG2_OPTIONS_DESC)
		        			|| desc.equals(PUT_MSG2_STRINGS_DESC)
		        			|| desc.equals(PUT_MSG2_OPTIONS_SHORT_DESC)
		        			|| desc.equals(PUT_MSG2_DESC)) {
		        		isPutMsg2 = true;
		        	}
		        }
		        // Logs every adapted method, matched or not, with owner, name and descriptor
		        // separated by tabs.
		        com.eg.jtm.bytec.dlog.log(" [MQ - MQQueueManager MethodAdviceAdapter] :"+owner + " \t " + name + " \t  "+desc);
		    }
		    
		    @Override
		    public void visitCode() {
		    try {	
		        // For a non-constructor, AdviceAdapter runs onMethodEnter inside this call, so
		        // placing the label afterwards keeps any entry code outside the guarded range.
		        super.visitCode();
		        mv.visitLabel(tryStartLabel);
		        } catch (MqQueueAdviceException mq) { }
		    }
		    
		    @Override
		    protected void onMethodEnter() {
		    	try {
		    		// no entry code is generated for any of the matched methods
			    	if ((isQueueAccess) || (isTopicAccess))  {
		    		} else if (isPut || isPutMsg2) {
		    		}
		    	
		    	} catch (MqQueueAdviceException mq) { }
		      
		    }

		    @Override
		    protected void onMethodExit(int opcode) {
		       // Normal returns go through traceMethodEnd, while ATHROW exits are left to the
		       // handler from visitMaxs, so a throw reaches traceMethodEnd only once.
		       if (opcode != Opcodes.ATHROW) {
		    	   traceMethodEnd(opcode);
		       }
		    }

		    @Override
		    public void visitMaxs(int maxStack, int maxLocals) {
		      try { 
		    	// The handler label is visited at the end of the code, so the range from
		    	// tryStartLabel to handlerLabel spans the whole original body, and a null type
		    	// catches every Throwable.
		    	Label handlerLabel = new Label();
		   		mv.visitTryCatchBlock(tryStartLabel, handlerLabel, handlerLabel, null);
		   		mv.visitLabel(handlerLabel);
		    	/*handler: trace the method end, then rethrow*/
		       traceMethodEnd(Opcodes.ATHROW);
		       // On entry to a handler the JVM leaves only the caught throwable on the stack, so
		       // this rethrows it unchanged to the caller.
		       mv.visitInsn(Opcodes.ATHROW);
		       // Adds 4 to the stack limit as room for values that exit tracing may push; the
		       // locals count is passed on as given.
		       mv.visitMaxs(maxStack+4, maxLocals);
		      } catch (MqQueueAdviceException mq) { }
			}
		    
		    /**
		     * Called from both onMethodExit and the handler, so code added here would run on
		     * normal and exceptional exits alike; retCode is the return opcode or ATHROW.
		     */
		    private final void traceMethodEnd (int retCode) {
		    	// no exit code is generated
		    	if (!isQueueAccess && isTopicAccess)  {
		    	}
		    	
			}
		}
