/*
 * Instruments servlet classes. The exact service(ServletRequest, ServletResponse) method gets an
 * HttpServletAdviceAdapter, plus a validator injector for non-abstract classes when the flag is
 * on. Other eligible methods get a POJO or custom point-cut adapter, passed through
 * IcMeasureRegistry. visit sets excluded, pojoMethodNames, pojoEnabled and abstractClass, which
 * visitMethod reads, so visit must run before any method is visited.
 */
package com.eg.agent.visitor;

import com.eg.agent.ExcludingClassTransformer;
import com.eg.agent.adapter.HttpServletAdviceAdapter;
import com.eg.agent.adapter.PojoMethodAdviceAdapter;
import com.eg.agent.adapter.CustomPointCutAdviceAdapter;
import com.eg.agent.adapter.ValidatorInjectAdviceAdapter;
import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.methodtrace.CustomPointCutRegistry;
import com.eg.methodtrace.PropsManager;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;
import java.util.ArrayList;
import com.eg.org.objectweb.asm.Opcodes;

public class ServletVisitor extends AbstractInstrumentVisitor {

	private boolean excluded;
	private boolean pojoEnabled;
	private ArrayList<String> pojoMethodNames;
	private boolean abstractClass;
	private final static String SERVLET_SERVICE_DESC = "(Ljavax/servlet/ServletRequest;Ljavax/servlet/ServletResponse;)V";

	public ServletVisitor() {
		super(Opcodes.ASM5);
		// excluded keeps its default of false until visit assigns it.
		this.pojoEnabled = false;
		this.pojoMethodNames = null;
		this.abstractClass = false;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {

		try {
			// If this throws ClassCheckException, visit returns at once: none of the later fields
			// are set and cv.visit is not called.
			this.excluded = ExcludingClassTransformer.isExcludedPojo(super.className);
			if (this.excluded) {
				this.pojoEnabled = false;
			} else {
				this.pojoMethodNames = CustomPointCutRegistry.getPointCutEntries(super.className);
				if (this.pojoMethodNames != null) {
					if (this.pojoMethodNames.size() > 0) {
						this.pojoEnabled = true;
					}
				}
			}

			// abstractClass is assigned only when a next visitor exists; otherwise it stays false.
			if (this.cv != null) {
				// set when the class is abstract
				abstractClass = (access & Opcodes.ACC_ABSTRACT) != 0;
				this.cv.visit(version, access, name, signature, superName, interfaces);
			}
		} catch (ClassCheckException cc) {
			return;
		}

	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);

		// Skip native and abstract methods.
		if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0)
			return mv;

		if ((name.equals("<clinit>")) || (name.equals("<init>")) || (name.equals("init")) || (name.indexOf("$") > 0))
			return mv;

		if (mv != null) {
			if (isServiceMethod(name, desc)) {
				// Example: service(HttpServletRequest, HttpServletResponse) has a different
				// descriptor, so it falls through to the POJO branch below.
				mv = new HttpServletAdviceAdapter(access, mv, name, desc, this.className, "HTTPSERVLET", this.level);

				/*
				 * inject the validator only when the class is not abstract.
				 */
				if (!this.abstractClass && PropsManager.isRumFlag()) {
					// Wraps the servlet adapter, so it sees the method's events before that
					// adapter does.
					mv = new ValidatorInjectAdviceAdapter(access, mv, name, desc, this.className, access, false);
				}
			} else {
				// An excluded class still gets its service method wrapped; only its other methods
				// are skipped.
				if (this.excluded)
					return mv;

				String methodType = "POJO";
				if ((this.pojoEnabled) && (this.pojoMethodNames != null)) {
					if (this.pojoMethodNames.contains(name)) {
						methodType = CustomPointCutRegistry.findPointCutType(this.className, name, desc);
					}
				}
				AdviceAdapter adviceAdapter = null;
				if (methodType.equals("POJO")) {
					// Passes false, unlike JspVisitor, which passes whether an exclusion map
					// exists.
					adviceAdapter = new PojoMethodAdviceAdapter(access, mv, name, desc, this.className, this.level, false);
				} else {
					adviceAdapter = new CustomPointCutAdviceAdapter(access, mv, name, desc, this.className, this.level, methodType);
				}
				mv = IcMeasureRegistry.wrapMethodVisitor(access, adviceAdapter, name, desc, this.className);
			}
		}
		return mv;
	}

	/**
	 * True only for the name service with exactly the ServletRequest/ServletResponse void
	 * descriptor; any other overload gives false.
	 */
	private final boolean isServiceMethod(String name, String desc) {
		try {
			boolean status = false;
			if ((name.equals("service")) && (desc.equals(SERVLET_SERVICE_DESC))) {
				status = true;
			}

			return status;
		} catch (ClassCheckException cc) {
			return false;
		}
	}
}
