/*
 * Reads class hierarchy facts from .class resources found through a class loader, so
 * FrameClassWriter can find common superclasses. The constructor parses the access flags,
 * superclass name and interface names from the class-file header. Superclass and interface entries
 * are created lazily and cached, and isAssignableFrom walks them.
 */
package com.eg.agent.visitor;

import com.eg.org.objectweb.asm.ClassReader;
import com.eg.org.objectweb.asm.Opcodes;
import com.eg.org.objectweb.asm.Type;
import java.io.IOException;
import java.io.InputStream;

public class TypeInfo {

    private static final int FLAG_NONE = 0;
    /**
     * These values match the class-file access bits ACC_PROTECTED (4), ACC_PRIVATE (2) and
     * ACC_STATIC (8).
     */
    private static final int FLAG_PROTECTED = 4;
    private static final int FLAG_PROTECTED_PRIVATE = 4 | 2;
    private static final int FLAG_STATIC = 8;
    private static final int FLAG_INTERFACE = Opcodes.ACC_INTERFACE;

    private Type descriptorType;

    private ClassLoader classLoader;
    private ClassReader classReader;

    /**
     * Parsed once in the constructor; superInfo and interfaceInfos below are caches filled on
     * first request.
     */
    int accessFlags;
    String superName;
    String[] interfaceNames;

    TypeInfo superInfo;
    TypeInfo[] interfaceInfos;

    public TypeInfo(String name, ClassLoader loader) {
        classLoader = loader;
        if (loader == null) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        descriptorType = Type.getObjectType(name);

        classReader = loadClassFile(name, classLoader);

        // Class-file layout after the constant pool: access flags at header, super_class index at
        // header+4, interface count at header+6, and interface indices from header+8.
        accessFlags = classReader.readUnsignedShort(classReader.header + 0);

        // ASM reads UTF-8 names into this buffer, so no name read here may exceed 2048 chars.
        char[] buffer = new char[2048];

        int superIndex = classReader.getItem(classReader.readUnsignedShort(classReader.header + 4));

        // A zero super_class index, as for java/lang/Object, gives a null superName, which ends
        // superclass walks.
        superName = superIndex == 0 ? null : classReader.readUTF8(superIndex, buffer);

        interfaceNames = new String[classReader.readUnsignedShort(classReader.header + 6)];
        int offset = classReader.header + 8;
        for (int i = 0; i < interfaceNames.length; ++i) {
            interfaceNames[i] = classReader.readClass(offset, buffer);
            offset += 2;
        }

    }

    private final ClassReader loadClassFile(String className, ClassLoader loader) {
        String name = className.replace('.', '/') + ".class";
        ClassReader reader = null;

        InputStream stream = null;
        try {
            stream = loader.getResourceAsStream(name);
            // On IOException, reader stays null; the constructor then dereferences it, so
            // construction fails with NullPointerException.
            reader = new ClassReader(stream);
        } catch (IOException io) {
            // ignore
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ex) {
                // efforts only.
            }
        }

        return reader;
    }

    final String getInternalName() {
        try {
            return descriptorType.getInternalName();
        } catch (TypeInfoException ty) {
            return null;
        }
    }

    final TypeInfo getSuperClass() {

        if (superName == null) {
            return null;
        }

        // Cached so that repeated walks, such as the two calls per step in matchesSuperChain, do
        // not reread the class file.
        if (superInfo == null) {
            superInfo = new TypeInfo(superName, classLoader);
        }
        return superInfo;
    }

    final TypeInfo[] getInterfaceEntries() {
        if (interfaceInfos == null) {
            interfaceInfos = new TypeInfo[interfaceNames.length];
            for (int i = 0; i < interfaceNames.length; i++) {
                interfaceInfos[i] = new TypeInfo(interfaceNames[i], classLoader);
            }
        }
        return interfaceInfos;
    }

    /**
     * Tests the ACC_INTERFACE bit of the access word.
     */
    final boolean isInterface() {
        return (accessFlags & FLAG_INTERFACE) > 0;
    }

    private final boolean matchesAncestor(TypeInfo descriptor) {
        if (this == descriptor) {
            return true;
        }

        TypeInfo current = this;
        while (current != null) {
            for (TypeInfo entry : current.getInterfaceEntries()) {
                if (entry.descriptorType.equals(descriptor.descriptorType)) {
                    return true;
                }

                if (entry.matchesAncestor(descriptor)) {
                    return true;
                }
            }
            current = current.getSuperClass();
        }

        return false;
    }

    /**
     * True when descriptor is a strict superclass of this; the type itself is not compared.
     */
    private final boolean matchesSuperChain(TypeInfo descriptor) {
        try {
            TypeInfo current = this;
            while (current != null) {
                TypeInfo superEntry = current.getSuperClass();
                if (superEntry != null && superEntry.descriptorType.equals(descriptor.descriptorType)) {
                    return true;
                }
                current = current.getSuperClass();
            }
        } catch (TypeInfoException ty) {
            return false;
        }
        return false;
    }

    /**
     * Holds on identity, when descriptor implements or extends this, or when descriptor is an
     * interface and this is Object; e.g. B.isAssignableFrom(C) via the superclass chain.
     */
    public boolean isAssignableFrom(TypeInfo descriptor) {
        return (this == descriptor) || descriptor.matchesAncestor(this) || descriptor.matchesSuperChain(this)
                || (descriptor.isInterface() && this.descriptorType.getDescriptor().equals("Ljava/lang/Object;"));
    }
}
