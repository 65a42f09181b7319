/*
 * Instruments compiled JSP classes. The exact _jspService(HttpServletRequest, HttpServletResponse)
 * method gets a JspMethodAdviceAdapter, optionally wrapped by a validator injector. Other eligible
 * methods get a POJO or custom point-cut adapter, passed through IcMeasureRegistry. visit must run
 * first, because it loads this class's point-cut method names and sets pojoEnabled, both of which
 * visitMethod reads. Exclusions come from the inherited methodExclusions map, which maps a method
 * name to a list of descriptors.
 */
package com.eg.agent.visitor;

import com.eg.agent.adapter.CustomPointCutAdviceAdapter;
import com.eg.agent.adapter.JspMethodAdviceAdapter;
import com.eg.agent.adapter.PojoMethodAdviceAdapter;
import com.eg.agent.adapter.ValidatorInjectAdviceAdapter;
import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.methodtrace.CustomPointCutRegistry;
import com.eg.methodtrace.PropsManager;
import com.eg.org.objectweb.asm.MethodVisitor;
import com.eg.org.objectweb.asm.commons.AdviceAdapter;
import java.util.ArrayList;
import com.eg.org.objectweb.asm.Opcodes;

public class JspVisitor extends AbstractInstrumentVisitor {

	private boolean excluded;
	private boolean pojoEnabled;
	/**
	 * Stays null until visit runs, and also when the registry returns null.
	 */
	private ArrayList<String> pojoMethodNames;
	private final static String JSP_SERVICE_METHOD = "_jspService";
	private final static String JSP_SERVICE_DESC = "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V";

	public JspVisitor() {
		super(Opcodes.ASM5);
		this.excluded = false;
		this.pojoEnabled = false;
		this.pojoMethodNames = null;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {

		try {
			if (this.excluded) {
				this.pojoEnabled = false;
			} else {
				// A null or empty list leaves pojoEnabled false.
				this.pojoMethodNames = CustomPointCutRegistry.getPointCutEntries(super.className);
				if (this.pojoMethodNames != null) {
					if (this.pojoMethodNames.size() > 0) {
						this.pojoEnabled = true;
					}
				}
			}

			if (this.cv != null) {
				this.cv.visit(version, access, name, signature, superName, interfaces);
			}
		} catch (JspScanException jsExp) {
			// If this exception is raised, visit stops there, and cv.visit is skipped when it had
			// not yet run.
			return;
		}

	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
		// Skip native and abstract methods.
		if ((access & Opcodes.ACC_NATIVE) != 0 || (access & Opcodes.ACC_ABSTRACT) != 0) {
			return mv;
		}
		if ((name.equals("<clinit>")) || (name.equals("<init>")) || (name.equals("init")) || (name.indexOf("$") > 0)) {
			return mv;
		}
		// skip methods listed in the exclusions.
		boolean exclude = false;
		if (super.methodExclusions != null) {
			if (super.methodExclusions.containsKey(name)) {
				// Exclusion is per overload: if foo maps to [(I)V], then foo(I)V is skipped but
				// foo(J)V is not.
				ArrayList<String> descs = (ArrayList<String>) super.methodExclusions.get(name);
				if (descs != null) {
					if (descs.contains(desc)) {
						exclude = true;
					}
				}
			}
		}

		if (exclude)
			return mv;

		if (mv != null) {
			if (name.equals(JSP_SERVICE_METHOD) && (desc.equals(JSP_SERVICE_DESC))) { // jsp compiled
																						// method must
																						// match with
																						// exactly
																						// send servlet
																						// object.
				mv = new JspMethodAdviceAdapter(access, mv, name, desc, super.className, true, level);

				if (PropsManager.isRumFlag()) {
					// Built around the JSP adapter, so it receives the method's events first.
					mv = new ValidatorInjectAdviceAdapter(access, mv, name, desc, this.className, access, false);
				}
			} else {
				if (this.excluded)
					return mv;

				boolean pojo = true;

				// Other underscore names, such as _jspInit or a _jspService with another
				// descriptor, get no adapter.
				if (name.startsWith("_")) {
					pojo = false;
				}
				if (pojo) {
					String methodType = "POJO";
					if ((this.pojoEnabled) && (this.pojoMethodNames != null)) {
						if (this.pojoMethodNames.contains(name)) {
							// The result is compared with equals below, so it must not be null; a
							// result of POJO selects the plain adapter.
							methodType = CustomPointCutRegistry.findPointCutType(this.className, name, desc);
						}
					}
					AdviceAdapter adviceAdapter = null;
					if (methodType.equals("POJO")) {
						boolean isExcluded = false;
						if (super.methodExclusions != null) {
							// True whenever an exclusion map exists at all; methods actually
							// listed in it have already returned above.
							isExcluded = true;
						}
						adviceAdapter = new PojoMethodAdviceAdapter(access, mv, name, desc, this.className, level, isExcluded);
					} else {
						adviceAdapter = new CustomPointCutAdviceAdapter(access, mv, name, desc, this.className, level, methodType);
					}

					// The registry's returned visitor, not the adapter itself, becomes the
					// method's visitor.
					mv = IcMeasureRegistry.wrapMethodVisitor(access, adviceAdapter, name, desc, this.className);
				}

			}
		}
		return mv;
	}

}
