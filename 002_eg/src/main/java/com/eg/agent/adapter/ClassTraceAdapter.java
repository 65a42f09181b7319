package com.eg.agent.adapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import com.eg.org.objectweb.asm.Opcodes;

/**
 * Records the non-native, non-abstract methods of a traced framework class and,
 * when the class visit ends, adds a private static Integer field for each of them.
 */

public class ClassTraceAdapter extends com.eg.org.objectweb.asm.ClassVisitor {

	/**
	 * .ctor
	 *
	 * @param cv -
	 *               next class visitor.
	 * @param ownerName -
	 *               name of the owner class.
	 */
	public ClassTraceAdapter(final com.eg.org.objectweb.asm.ClassVisitor cv, String ownerName) {
		// The ASM API level is passed through to the base visitor; visits it does not
		// support are rejected by the base class.
		super(Opcodes.ASM5, cv);
		isInterface = false;
		this.ownerName = ownerName;
	}

	/**
	 * Set by visit before any method is visited; methods of interfaces are passed through without
	 * being recorded.
	 */
	private boolean isInterface;

	//methods of the class that get a static field because they are in the list of traced method names
	private HashMap pendingMethods = new HashMap();
	// name of owner class
	private String ownerName;
	//name of the class currently being visited
	private String className;


	@Override
	public void visit(final int version, final int access, final String name, final String signature,
	                        final String superName, final String[] interfaces) {
		isInterface = (access & Opcodes.ACC_INTERFACE) != 0;
		// Stored here but not read by any method of this class.
		this.className = name ;
		cv.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public com.eg.org.objectweb.asm.FieldVisitor visitField(final int access, final String name, final String desc,
	                                                   final String signature, final Object value) {
		// An AdviceAbortException from the next visitor drops this field by returning null, so the
		// visit carries on.
		try {
			return cv.visitField(access, name, desc, signature, value);
		} catch (com.eg.agent.adapter.AdviceAbortException e) {
			return null;
		}
	}

	@Override
	public com.eg.org.objectweb.asm.MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature,
	                                                     final String[] exceptions) {
		try {
			if(isInterface || (access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
				return cv.visitMethod(access, name, desc, signature, exceptions);

			// Constructors and static initializers are never recorded, even when their name would
			// match the traced list.
			if(name.equals("<init>") || name.equals("<clinit>")){
				return cv.visitMethod(access, name, desc, signature, exceptions);
			} else {
				//only concrete methods of classes that are not interfaces get here
				// record the method only if its owner is a traced framework and its name is in the traced method list
				if (com.eg.agent.InstrumentationHelper.adapterFrameworks.get(ownerName) != null && com.eg.methodtrace.CommonUtils.methodNames.get(name) != null) {
					// The key joins name and descriptor with '#', so overloads stay distinct and a
					// method visited twice is recorded once; visitEnd splits on the same '#'.
					pendingMethods.put(name + "#" + desc, 0);
				}
				return cv.visitMethod(access, name, desc, signature, exceptions);
			}
		} catch (com.eg.agent.adapter.AdviceAbortException e) {
		}
		// Reached only when the next visitor aborted; a null visitor drops the method body.
		return null;
	}

	@Override
	public void visitEnd() {
		// declare a private static Integer field in this class for each recorded method
		if(pendingMethods !=null && pendingMethods.size() > 0){
			// Each sanitized key becomes a field name, so two keys that sanitize to the same name
			// would declare that field twice.
			for(Iterator iter = pendingMethods.keySet().iterator() ;iter.hasNext();){
				String methodKey = (String)iter.next();

				StringTokenizer tokenizer = new StringTokenizer(methodKey ,"#");
				// get the sanitized method Key
				methodKey = com.eg.methodtrace.CommonUtils.sanitizeMethodKey(tokenizer.nextToken() ,tokenizer.nextToken());
				com.eg.org.objectweb.asm.FieldVisitor fv = cv.visitField(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC , methodKey,"Ljava/lang/Integer;", null, null);
				// The next visitor may return null, meaning it does not want the field.
				if(fv !=null)
					fv.visitEnd();
			}
		}
		// Must come after the fields are added, since nothing may be visited once visitEnd has
		// passed.
		cv.visitEnd();

	}
}
