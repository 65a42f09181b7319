/*
 * Rewrites JDBC statement methods so they report to static RootTracer hooks. The constructor sorts
 * each method by name and exact descriptor into one kind: no-argument calls, calls taking a SQL
 * string, executeBatch, cancel or getResultSet, or close. onMethodEnter calls that kind's begin
 * hook and keeps its boolean in a local. Each normal return, and a catch-all handler added in
 * visitMaxs, passes that value to the matching end hook, and the handler rethrows. Methods of no
 * kind get only the rethrowing handler.
 */
package com.eg.agent.adapter;

import com.eg.methodtrace.BtmLog;
import com.eg.org.objectweb.asm.Label;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Type;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;
import com.eg.org.objectweb.asm.Opcodes;

/***
 * jtds CallableStatement  
 */
public class StatementAdapter extends AdviceAdapter {

	private String methodName;
	private String owner;
	private String descriptor;
	
	//是否是close方法
	private boolean isClose = false;
	
	//是否是cancel或getResultSet方法
	private boolean isCancel = false;
	
	//是否是无参数的查询方法
	private boolean isNoArgCall  = false;
	
	//是否是有sql参数的查询
	private boolean hasSqlArg    = false;
	
	/**
	 * Set only for executeBatch with "()[I"; it selects jdbcExecuteBatchMethodBegin and
	 * jdbcExecuteBatchMethodEnd.
	 */
	private boolean isBatch = false;
	
	
	//state local为返回值
	private int stateLocal = newLocal(Type.BOOLEAN_TYPE);
	
    private static final String CLOSE_DESC                                = "()V";
    private static final String CANCEL_DESC                               = "()V";
    private static final String GET_RESULT_SET_DESC                       = "()Ljava/sql/ResultSet;";
    private static final String EXECUTE_BATCH_DESC                        = "()[I";


    private static final String EXECUTE_NO_ARG_DESC                       = "()Z";
    //boolean execute(String var1) throws SQLException;
    private static final String EXECUTE_SQL_DESC                          = "(Ljava/lang/String;)Z";

    //boolean execute(String var1, int var2) throws SQLException;
    private static final String EXECUTE_SQL_INT_DESC                      = "(Ljava/lang/String;I)Z";

    //boolean execute(String var1, int[] var2) throws SQLException;
    private static final String EXECUTE_SQL_INT_ARRAY_DESC                = "(Ljava/lang/String;[I)Z";

    //boolean execute(String var1,String[] var2)  throws SQLException,
    private static final String EXECUTE_SQL_STRING_ARRAY_DESC             = "(Ljava/lang/String;[Ljava/lang/String;)Z";

    private static final String EXECUTE_UPDATE_NO_ARG_DESC                = "()I";


    // int executeUpdate(String var1) throws SQLException;
    private static final String EXECUTE_UPDATE_SQL_DESC                   = "(Ljava/lang/String;)I";

    // int executeUpdate(String var1, int var2) throws SQLException;
    private static final String EXECUTE_UPDATE_SQL_INT_DESC               = "(Ljava/lang/String;I)I";

    // int executeUpdate(String var1, int[] var2) throws SQLException
    private static final String EXECUTE_UPDATE_SQL_INT_ARRAY_DESC         = "(Ljava/lang/String;[I)I";

    // int executeUpdate(String var1, String[] var2) throws SQLException;
    private static final String EXECUTE_UPDATE_SQL_STRING_ARRAY_DESC      = "(Ljava/lang/String;[Ljava/lang/String;)I";


    //ResultSet executeQuery() throws SQLException;
    private static final String QUERY_NO_ARG_DESC                         = "()Ljava/sql/ResultSet;";
    private static final String QUERY_SQL_DESC                            = "(Ljava/lang/String;)Ljava/sql/ResultSet;";

    private static final String ADD_BATCH_NO_ARG_DESC                     = "()V";
    private static final String ADD_BATCH_SQL_DESC                        = "(Ljava/lang/String;)V";


    //开始标签
    Label startLabel = new Label();
    
    
	public StatementAdapter(int access, MethodVisitor mv, String methodName,
			String descriptor,String owner,int version) {
		
		super(Opcodes.ASM5, mv, access, methodName, descriptor);
		this.owner = owner;
		this.methodName = methodName;
		this.descriptor = descriptor;
		this.isClose    = false;
		this.isCancel   = false;
		
		this.isNoArgCall = false;
		
		this.hasSqlArg = false;
		
		this.isBatch = false;
		
		
		// Only the first matching branch can set a flag, so at most one kind applies. For example,
		// executeUpdate with "(Ljava/lang/String;I)I" sets hasSqlArg, while executeUpdate with an
		// unlisted descriptor sets nothing.
		if (methodName.equals("close")&& descriptor.equals(CLOSE_DESC)) {
			isClose = true;
		}else if (methodName.equals("cancel") && descriptor.equals(CANCEL_DESC)) {
			isCancel = true;
		}else if (methodName.equals("getResultSet") && descriptor.equals(GET_RESULT_SET_DESC)) {
			// getResultSet shares the cancel flag, so it gets the same begin and end hooks as
			// cancel.
			isCancel=true;
		}else if (methodName.equals("executeBatch") && descriptor.equals(EXECUTE_BATCH_DESC)) {
			isBatch = true;
		}else if(methodName.equals("execute")){
			// Parameterless execute, executeUpdate and executeQuery, and addBatch with "()V", all
			// count as no-argument calls, whose hooks receive no SQL text.
			if(descriptor.equals(EXECUTE_NO_ARG_DESC)){
				this.isNoArgCall = true;
			}else if(descriptor.equals(EXECUTE_SQL_DESC) || descriptor.equals(EXECUTE_SQL_INT_DESC) || 
					 descriptor.equals(EXECUTE_SQL_INT_ARRAY_DESC) || descriptor.equals(EXECUTE_SQL_STRING_ARRAY_DESC)){
				this.hasSqlArg = true;
			}
		}else if(methodName.equals("executeUpdate")){
			if(descriptor.equals(EXECUTE_UPDATE_NO_ARG_DESC)){
				this.isNoArgCall = true;
			}else if(descriptor.equals(EXECUTE_UPDATE_SQL_DESC) || descriptor.equals(EXECUTE_UPDATE_SQL_INT_DESC) || 
					descriptor.equals(EXECUTE_UPDATE_SQL_INT_ARRAY_DESC) || descriptor.equals(EXECUTE_UPDATE_SQL_STRING_ARRAY_DESC)){
				this.hasSqlArg = true;
			}
		}else if(methodName.equals("executeQuery")){
			if(descriptor.equals(QUERY_NO_ARG_DESC)){
				this.isNoArgCall = true;
			}else if(descriptor.equals(QUERY_SQL_DESC)){
				this.hasSqlArg = true;
			}
		}else if(methodName.equals("addBatch")){
			if(descriptor.equals(ADD_BATCH_NO_ARG_DESC)){
				this.isNoArgCall = true;
			}else if(descriptor.equals(ADD_BATCH_SQL_DESC)){
				this.hasSqlArg = true;
			}
		}
		
		BtmLog.debug("[SQL-Callable Statment MethodAdviceAdapter] :"+owner+" \t "+methodName+ " \t "+" "+descriptor);
	}


	/**
	 * For a non-constructor, super.visitCode() runs onMethodEnter first, so startLabel follows the
	 * begin hook. The catch-all range thus begins only after stateLocal has been stored.
	 */
	@Override
	public void visitCode() {
		try{
			super.visitCode();
			//访问起始标签
			
			this.mv.visitLabel(startLabel);
		}catch(StatementAbortException2 e){
			
		}
	}


	@Override
	protected void onMethodEnter() {
		
	   // Each branch zeroes stateLocal, then replaces it with the begin hook's boolean for the end
	   // hook to read.
	   if(this.isNoArgCall){
		   this.mv.visitInsn(Opcodes.ICONST_0);
		   this.mv.visitVarInsn(Opcodes.ISTORE, this.stateLocal);
		   
		   this.mv.visitVarInsn(Opcodes.ALOAD, 0);
		   this.mv.visitLdcInsn(this.owner);
		   this.mv.visitLdcInsn(this.methodName);
		   this.mv.visitLdcInsn(this.descriptor);
		   this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jtdsCallableOrPreparedStatmentMethodBegin", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);
		   this.mv.visitVarInsn(Opcodes.ISTORE, this.stateLocal);
		   
	   }else if(this.hasSqlArg){
		   this.mv.visitInsn(Opcodes.ICONST_0);
		   this.mv.visitVarInsn(Opcodes.ISTORE, this.stateLocal);
		   
		   this.mv.visitVarInsn(Opcodes.ALOAD, 0);
		   // Local 1 is the SQL string, the first parameter of every descriptor that sets
		   // hasSqlArg, so the begin hook receives both the statement and its SQL.
		   this.mv.visitVarInsn(Opcodes.ALOAD, 1);
		   
		   this.mv.visitLdcInsn(this.owner);
		   this.mv.visitLdcInsn(this.methodName);
		   this.mv.visitLdcInsn(this.descriptor);
		   this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jtdsStatmentMethodBegin", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);
		   this.mv.visitVarInsn(Opcodes.ISTORE, this.stateLocal);
		   
	   }else{
		if (this.isCancel || this.isClose || this.isBatch) {
			this.mv.visitInsn(Opcodes.ICONST_0);
			this.mv.visitVarInsn(Opcodes.ISTORE, this.stateLocal);
			// Precedence is isBatch, then isCancel; if neither is set, the guard above means the
			// method is close.
			String name = isBatch?"jdbcExecuteBatchMethodBegin": isCancel?"jdbcStatmentMethodBegin" : "jdbcCloseMethodBegin";
			this.mv.visitVarInsn(Opcodes.ALOAD, 0);
			this.mv.visitLdcInsn(this.owner);
			this.mv.visitLdcInsn(this.methodName);
			this.mv.visitLdcInsn(this.descriptor);
			this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", name,"(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z",false);
			this.mv.visitVarInsn(Opcodes.ISTORE, this.stateLocal);
		}
	   }
		
	}

   @Override
   protected void onMethodExit(int opcode){
	   //ATHROW在d中统一处理
	   if(opcode != Opcodes.ATHROW){
		   // A throw inside the body reaches the catch-all handler, which traces it, so handling
		   // ATHROW here would report it twice.
		   emitMethodExitTrace(opcode);
	   }
   }
	
	@Override
	public void visitMaxs(int maxStacck, int maxLocalVar) {

		try{
			// The handler catches any Throwable (null type) over the whole original body and
			// starts right after it, so its own rethrow is outside the range.
			Label endLabel = new Label();
			//访问finally判断标签
			this.mv.visitTryCatchBlock(startLabel, endLabel, endLabel, null);
			this.mv.visitLabel(endLabel);
			
			// At this point the caught throwable is the only stack item, as the ATHROW branches
			// below assume.
			emitMethodExitTrace(Opcodes.ATHROW);
			
			this.mv.visitInsn(Opcodes.ATHROW);
			
			// Adds four to the stack limit for the tracer arguments pushed above the method's own
			// operands.
			this.mv.visitMaxs(maxStacck+4, maxLocalVar);
		}catch(StatementAbortException2 sae){
			
		}
	}


	/**
	 * For opcode ATHROW the throwable is on the stack. Each throw branch duplicates it first, so the
	 * tracer call takes the copy and the original remains for the rethrow.
	 */
	private final void emitMethodExitTrace(int opcode){
		
		try{
			// A method of no kind emits nothing here, so its handler only rethrows.
			if (isNoArgCall || isCancel || isClose || this.hasSqlArg || this.isBatch) {
				
				// Every kind reports a throwable through recordSQLException first, which consumes
				// a duplicate and leaves the original on the stack.
				if(opcode == Opcodes.ATHROW){
					this.mv.visitInsn(Opcodes.DUP);
					this.mv.visitLdcInsn(this.owner);
					this.mv.visitLdcInsn(this.methodName);
					this.mv.visitLdcInsn(this.descriptor);
					this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
					this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "recordSQLException", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V", false);
				}
				
				if(this.isNoArgCall){
					// On a throw, the no-argument end hook takes a second duplicate of the
					// throwable as a leading Object; that is the only difference from the return
					// overload's descriptor.
					if(opcode == Opcodes.ATHROW){
						this.mv.visitInsn(Opcodes.DUP);
						this.mv.visitLdcInsn(this.owner);
						this.mv.visitLdcInsn(this.methodName);
						this.mv.visitLdcInsn(this.descriptor);
						this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
						// The exit opcode is passed so the tracer can tell a return kind from a
						// throw (ATHROW).
						this.mv.visitLdcInsn(opcode);
						this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jtdsCallableOrPreparedStatmentMethodEnd", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
					}else{
						// On a normal return, any return value (boolean, int, ResultSet, or none
						// for addBatch) stays beneath these arguments and is returned after the
						// hook.
						this.mv.visitLdcInsn(this.owner);
						this.mv.visitLdcInsn(this.methodName);
						this.mv.visitLdcInsn(this.descriptor);
						this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
						this.mv.visitLdcInsn(opcode);
						this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jtdsCallableOrPreparedStatmentMethodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
					}
				}else if(this.hasSqlArg){
					// SQL-argument calls split the same way: the throw overload of
					// jtdsStatmentMethodEnd takes the throwable, the return overload does not, and
					// neither gets the SQL text.
					if(opcode == Opcodes.ATHROW){
						this.mv.visitInsn(Opcodes.DUP);
						this.mv.visitLdcInsn(this.owner);
						this.mv.visitLdcInsn(this.methodName);
						this.mv.visitLdcInsn(this.descriptor);
						this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
						this.mv.visitLdcInsn(opcode);
						this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jtdsStatmentMethodEnd", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
					}else{
						// Example: executeQuery with "(Ljava/lang/String;)Ljava/sql/ResultSet;"
						// returning normally calls jtdsStatmentMethodEnd(owner, name, descriptor,
						// state, ARETURN) with the ResultSet still under the arguments.
						this.mv.visitLdcInsn(this.owner);
						this.mv.visitLdcInsn(this.methodName);
						this.mv.visitLdcInsn(this.descriptor);
						this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
						this.mv.visitLdcInsn(opcode);
						this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "jtdsStatmentMethodEnd", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
					}
				}else{
					// The remaining kinds are batch, cancel/getResultSet and close. Batch has its
					// own end hook and the others share methodEnd. Neither takes an object, so on
					// a throw only recordSQLException's duplicate is consumed.
					String name = isBatch ? "jdbcExecuteBatchMethodEnd" : "methodEnd";
					this.mv.visitLdcInsn(this.owner);
					this.mv.visitLdcInsn(this.methodName);
					this.mv.visitLdcInsn(this.descriptor);
					this.mv.visitVarInsn(Opcodes.ILOAD, this.stateLocal);
					this.mv.visitLdcInsn(opcode);
					this.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", name, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZI)V", false);
				}
			}
			
		}catch(StatementAbortException2 e){
			
		}
	}
	
	
	
	
}
