/*
 * Base for the class visitors that take their settings through setters instead of a constructor:
 * the delegate, class name, level, class loader, exclusion map and instrumented flag. setDelegate
 * stores into ASM's own cv field. The subclasses forward visit and visitMethod calls to cv, and
 * their visitMethod does so without a null check, so the delegate must be set before a class is
 * read.
 */
package com.eg.agent.visitor;

import com.eg.org.objectweb.asm.ClassVisitor;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractInstrumentVisitor extends ClassVisitor {
	
	/**
	 * Slash-separated internal name; subclasses read it in visit, so it must be set beforehand.
	 */
	protected String className = null;
	
	protected int level = 0;
	
	protected ClassLoader classLoader = null;
	
	/**
	 * Maps a method name to a list of descriptors; a method is excluded only when both its name
	 * and its descriptor match.
	 */
	protected HashMap methodExclusions = null;
	
	protected boolean instrumented = false;

	protected ArrayList<String> superClassNames = null;
	
	public AbstractInstrumentVisitor(int api) {
		super(api);
	}
	public void setDelegate(ClassVisitor cv) {
		try {
			this.cv = cv;
		}
		catch (ClassLoadFailure ex) {
			//ignored.
		}
	}

	public void setClassName(String className) {
		try {
			this.className = className;
		}
		catch (ClassLoadFailure ex) {
			//ignored.
		}
	}

	public void setLevel(int level) {
		try {
			this.level = level;
		}
		catch (ClassLoadFailure ex) {
			//ignored.
		}
	}

	public void setClassLoader(ClassLoader classLoader) {
		try {
			this.classLoader = classLoader;
		}
		catch (ClassLoadFailure ex) {
			//ignored.
		}
	}

	public HashMap getMethodExclusions() {
		return methodExclusions;
	}

	public void setMethodExclusions(HashMap methodExclusions) {
		try {
			this.methodExclusions = methodExclusions;
		}
		catch (ClassLoadFailure ex) {
			//ignored.
		}
	}
	
	public boolean isInstrumented() {
		return instrumented;
	}

	public void setInstrumented(boolean instrumented) {
		try {
			this.instrumented = instrumented;
		}
		catch (ClassLoadFailure ex) {
			//ignored.
		}
	}

	public ArrayList<String> getSuperClassNames() {
		return superClassNames;
	}

	public void setSuperClassNames(ArrayList<String> superClassNames) {
		try {
			this.superClassNames = superClassNames;
		}
		catch (ClassLoadFailure ex) {
			//ignored.
		}
	}
}
