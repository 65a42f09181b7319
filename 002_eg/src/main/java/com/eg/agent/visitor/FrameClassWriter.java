package com.eg.agent.visitor;

import com.eg.org.objectweb.asm.ClassReader;
import com.eg.org.objectweb.asm.ClassWriter;

/**
 * ClassWriter that computes common superclasses by reading class files through a given loader, so
 * classes being transformed are never loaded just to build frames.
 */
public class FrameClassWriter extends ClassWriter {

    /**
     * The object class name.
     */
    static final String OBJECT_INTERNAL_NAME = "java/lang/Object";

    /**
     * The class loader to be used to compute the common super class of two
     * types.
     */
    ClassLoader loader;

    /**
     * Constructs a new {@link FrameClassWriter FrameClassWriter} object.
     * 
     * @param classReader
     *            the <code>ClassReader</code> used to read the original class.
     *            It will be used to copy the entire constant pool from the
     *            original class and also to copy other fragments of original
     *            bytecode where applicable.
     * @param loader
     *            the <code>ClassLoader</code> to be used to load common
     *            superclasses of classes currently loaded by the JVM.
     * @param flags
     *            option flags that can be used to modify the default behavior
     *            of this class.
     */
    public FrameClassWriter(final ClassReader classReader, ClassLoader loader, final int flags) {
        super(classReader, flags);
        this.loader = loader;
    }

    /**
     * Returns the common super type of the two given types.
     * 
     * @param type1
     *            the internal name of a class.
     * @param type2
     *            the internal name of another class.
     * @return the internal name of the common super class of the two given
     *         classes.
     */
    @Override
    protected String getCommonSuperClass(final String type1, final String type2) {
        try {
            TypeInfo info1 = new TypeInfo(type1, this.loader);
            TypeInfo info2 = new TypeInfo(type2, this.loader);

            // If one type is assignable from the other, the wider one is the common type, e.g.
            // Object and String give Object.
            if (info1.isAssignableFrom(info2)) {
                return type1;
            }
            if (info2.isAssignableFrom(info1)) {
                return type2;
            }
            // Interfaces have no useful shared class ancestor, so java/lang/Object is used.
            if (info1.isInterface() || info2.isInterface()) {
                return OBJECT_INTERNAL_NAME;
            } else {
                // Walks up type1's superclasses until one accepts type2. The walk ends at Object
                // at the latest, since every class chain reaches it.
                do {
                    info1 = info1.getSuperClass();
                } while (!info1.isAssignableFrom(info2));

                return info1.getInternalName().replace('.', '/');
            }
        } catch (TypeResolveException typeResolveException) {
            // A TypeResolveException returns null to ASM instead of a type name.
            return null;
        }
    }
}
