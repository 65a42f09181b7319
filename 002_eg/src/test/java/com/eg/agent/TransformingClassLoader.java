/*
 * Child-first loader used by the tests. Names under ownPackages are defined here from bytes read
 * through the parent's resources, and only those under transformPrefixes pass through
 * ExcludingClassTransformer first. All other names go to the parent. The transformed list lets a
 * test confirm that instrumentation really changed a class.
 */
package com.eg.agent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the classes of the given packages itself (child first), from the class path of its parent,
 * and hands those under the transform prefixes to the agent's transformer before defining them, as
 * the JVM does for a class file transformer.
 */
class TransformingClassLoader extends ClassLoader {

	private final ExcludingClassTransformer transformer;
	private final String[] ownPackages;
	private final String[] transformPrefixes;
	/** internal names of the classes whose bytes the transformer changed */
	final List<String> transformed = new ArrayList<String>();

	TransformingClassLoader(ClassLoader parent, ExcludingClassTransformer transformer, String[] ownPackages,
			String[] transformPrefixes) {
		super(parent);
		this.transformer = transformer;
		this.ownPackages = ownPackages;
		this.transformPrefixes = transformPrefixes;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			// The earlier-definition check runs under the per-name lock, so a second request for
			// the same class never calls defineClass twice, which would throw LinkageError.
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				// Names outside ownPackages take the default parent-first path, which also handles
				// resolve.
				if (!startsWithAny(name, ownPackages)) {
					return super.loadClass(name, resolve);
				}
				c = findClass(name);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		String internalName = name.replace('.', '/');
		byte[] bytes;
		try {
			bytes = read(getParent().getResourceAsStream(internalName + ".class"));
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		byte[] classBytes = bytes;
		if (startsWithAny(internalName, transformPrefixes)) {
			try {
				// The null class-being-redefined and protection domain mark a first definition.
				// The clone keeps the original bytes intact for the comparison below.
				byte[] result = transformer.transform(this, internalName, null, null, bytes.clone());
				// A null or unchanged result keeps the original bytes, and the class is not
				// recorded.
				if (result != null && !Arrays.equals(result, bytes)) {
					classBytes = result;
					transformed.add(internalName);
				}
			} catch (Exception e) {
				// A transformer failure surfaces as a failed class load, with the cause attached.
				throw new ClassNotFoundException(name, e);
			}
		}
		return defineClass(name, classBytes, 0, classBytes.length);
	}

	private static boolean startsWithAny(String name, String[] prefixes) {
		for (String prefix : prefixes) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
