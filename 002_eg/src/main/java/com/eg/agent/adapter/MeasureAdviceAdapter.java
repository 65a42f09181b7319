/*
 * Injects one call to RootTracer.measureMethodBegin at the start of a method body, passing the
 * value of one chosen argument together with a measure id and name. The argument is picked by a
 * 1-based index. emitMeasureBegin turns that index into a local slot and chooses the tracer
 * overload from the argument's type. When the index does not fit the descriptor, nothing is
 * injected and the measure is removed from IcMeasureRegistry. No exit code is emitted, and all
 * other instructions pass through unchanged.
 */
package com.eg.agent.adapter;

import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.jtm.log.AgentLogger;
import com.eg.jtm.log.DebugLogger;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;

public class MeasureAdviceAdapter extends MethodVisitor {

	private String methodName;
	private String owner;
	private String descriptor;
	private String measureId;
	private int paramIndex;
	private String measureName;
	private int access;

	/**
	 * paramIndex counts declared arguments from 1, not counting the receiver. access is kept to
	 * learn whether slot 0 holds this.
	 */
	public MeasureAdviceAdapter(int access, MethodVisitor mv, String methodName, String descriptor, String owner,
			String measureId, int paramIndex, String measureName) {
		super(Opcodes.ASM5, mv);

		this.access = access;
		this.owner = owner;
		this.methodName = methodName;
		this.descriptor = descriptor;
		this.measureId = measureId;
		this.paramIndex = paramIndex;
		this.measureName = measureName;

		DebugLogger.log(" [AgentMeasure MethodAdviceAdapter] :" + owner + " \t " + methodName + " \t  " + descriptor
				+ "  \t " + measureId + " \t " + paramIndex + "  \t " + measureName);
	}

	@Override
	public void visitCode() {
		try {
			super.visitCode();
			// Runs as the code starts, so the injected call comes before every body instruction.
			emitMeasureBegin();
		} catch (MeasureAbortException e) {
			// just no instrument and pass it
			return;
		}

	}

	private final void emitMeasureBegin() {
		try {
			Type[] argumentTypes = Type.getArgumentTypes(descriptor);
			int paramIdx = (paramIndex - 1);
			int len = argumentTypes.length;
			// Accepts indexes 1 through the argument count. Example: a ()V method with paramIndex
			// 1 has len 0 and goes to the removal branch, as does paramIndex 0 on any method.
			if (paramIdx >= 0 && len > 0 && paramIdx <= len - 1) {

				Type argType = argumentTypes[paramIndex - 1];

				// From here on paramIdx is the local variable slot of the argument.
				int slot = (access & Opcodes.ACC_STATIC) == 0 ? 1 : 0;
				// Example: an instance method with descriptor (JI)V and paramIndex 2 starts at
				// slot 1, adds 2 for the long, and loads the int from slot 3.
				for (int i = 0; i < paramIdx; i++) {
					slot += argumentTypes[i].getSize();
				}
				paramIdx = slot;

				String emitMethod = null;
				// Boolean, byte, char and short are held as ints in locals, so they load with
				// ILOAD. Each branch picks the measureMethodBegin overload whose first parameter
				// matches, and any type not tested goes to the Object overload.
				if (argType.equals(Type.BOOLEAN_TYPE)) {
					super.mv.visitVarInsn(Opcodes.ILOAD, paramIdx);
					emitMethod = "(ZLjava/lang/String;Ljava/lang/String;)V";
				} else if (argType.equals(Type.BYTE_TYPE)) {
					super.mv.visitVarInsn(Opcodes.ILOAD, paramIdx);
					emitMethod = "(BLjava/lang/String;Ljava/lang/String;)V";
				} else if (argType.equals(Type.CHAR_TYPE)) {
					super.mv.visitVarInsn(Opcodes.ILOAD, paramIdx);
					emitMethod = "(CLjava/lang/String;Ljava/lang/String;)V";
				} else if (argType.equals(Type.SHORT_TYPE)) {
					super.mv.visitVarInsn(Opcodes.ILOAD, paramIdx);
					emitMethod = "(SLjava/lang/String;Ljava/lang/String;)V";
				} else if (argType.equals(Type.INT_TYPE)) {
					super.mv.visitVarInsn(Opcodes.ILOAD, paramIdx);
					emitMethod = "(ILjava/lang/String;Ljava/lang/String;)V";
				} else if (argType.equals(Type.LONG_TYPE)) {
					super.mv.visitVarInsn(Opcodes.LLOAD, paramIdx);
					emitMethod = "(JLjava/lang/String;Ljava/lang/String;)V";
				} else if (argType.equals(Type.FLOAT_TYPE)) {
					super.mv.visitVarInsn(Opcodes.FLOAD, paramIdx);
					emitMethod = "(FLjava/lang/String;Ljava/lang/String;)V";
				} else if (argType.equals(Type.DOUBLE_TYPE)) {
					super.mv.visitVarInsn(Opcodes.DLOAD, paramIdx);
					emitMethod = "(DLjava/lang/String;Ljava/lang/String;)V";
				} else if (argType.equals("Ljava/lang/String;")) {
					super.mv.visitVarInsn(Opcodes.ALOAD, paramIdx);
					emitMethod = "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V";
				} else {
					super.mv.visitVarInsn(Opcodes.ALOAD, paramIdx);
					emitMethod = "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V";
				}

				// Pushed after the argument, so the stack matches the chosen descriptor: the
				// value, then the id, then the name.
				super.visitLdcInsn(measureId);
				super.visitLdcInsn(measureName);

				// trace invocations

				super.mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/eg/agent/trace/RootTracer", "measureMethodBegin",
						emitMethod, false);

			} else {

				AgentLogger.log(
						"[IC_For_APM] Invalid Measure; Param index doesn't match; Removing : {Measure id = " + measureId
								+ "}");
				// Only the measure is dropped; this method's bytecode is passed through without an
				// injected call.
				IcMeasureRegistry.removeMeasure(measureId, measureName, 1);
			}
		} catch (MeasureAbortException e) {
			// just no instrument and pass it
			return;
		}

	}

}
