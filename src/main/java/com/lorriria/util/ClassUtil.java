/*
 * Answers class lookups by reflection. isClassExists tries to load a name and reports any failure
 * as false. getAllClassByInterface gathers candidate names from the APK's dex and from the
 * loader's resources for the package path, then loads each one without initialising it and keeps
 * the concrete subtypes of the given class. Failures along the way are swallowed, so callers get
 * false or a partial or empty list instead of an exception.
 */
package com.lorriria.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassUtil {

    public static boolean isClassExists(String className) {
        return isClassExists(className, false);
    }

    /** initialize: whether the class is initialised when found. */
    public static boolean isClassExists(String className, boolean initialize) {
        if (className == null || className.isEmpty()) return false;
        try {
            // Any Throwable, including a linkage error from a class whose dependencies cannot
            // load, counts as not existing.
            Class.forName(className, initialize, ClassUtil.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Concrete classes under the package of clazz (and its sub-packages) that are clazz or extend
     * or implement it, found in the app's dex files on a device, or else on the class path of the
     * app's class loader.
     */
    public static List<Class> getAllClassByInterface(Context context, Class clazz) {
        List<Class> result = new ArrayList<>();
        // Falls back to this class's loader when there is no context or the context has no loader.
        ClassLoader loader = context != null && context.getClassLoader() != null ? context.getClassLoader() : ClassUtil.class.getClassLoader();
        String pkg = clazz.getPackage().getName();
        // Resource paths use slashes, e.g. com.a.b becomes com/a/b.
        String path = pkg.replace('.', '/');
        try {
            ArrayList<String> names = new ArrayList<>();
            // On a device the classes are in the APK's dex files, for which the loader lists no
            // package entries.
            try {
                // If this fails, e.g. with a null context, the dex scan is skipped and only the
                // loader scan below runs.
                Enumeration<String> entries = new DexFile(context.getPackageCodePath()).entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement();
                    // The trailing dot keeps a sibling such as com.ab out when pkg is com.a, while
                    // sub-packages still match.
                    if (name.startsWith(pkg + ".")) {
                        names.add(name);
                    }
                }
            } catch (Throwable ignored) {
            }
            // Each directory or jar holding the package path is scanned; a name found by both
            // scans is listed twice but kept only once below.
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    // Directory URLs are percent-decoded, e.g. %20 becomes a space, before the
                    // directory is listed.
                    collect(new File(URLDecoder.decode(url.getFile(), "UTF-8")), pkg, names);
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path + "/") && name.endsWith(".class")) {
                            // A jar entry path becomes a class name by dropping the 6-character
                            // ".class" suffix and replacing slashes, e.g. com/a/B.class gives
                            // com.a.B; nested classes such as B$1 are included too.
                            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
            for (String name : names) {
                try {
                    // Loaded with initialize false, so no static initialisers run just to test
                    // assignability.
                    Class<?> c = Class.forName(name, false, loader);
                    // clazz itself is left out, interfaces and abstract classes are skipped, and
                    // the contains check drops duplicates from the two scans.
                    if (c != clazz && clazz.isAssignableFrom(c) && !c.isInterface()
                            && !Modifier.isAbstract(c.getModifiers()) && !result.contains(c)) {
                        result.add(c);
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * The package name is extended for each directory level, so x/Y.class under com.a yields
     * com.a.x.Y.
     */
    private static void collect(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
