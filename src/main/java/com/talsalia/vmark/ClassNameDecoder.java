package com.talsalia.vmark;

import javax.swing.UIManager;

/**
 * Maps the name of a class found in data or settings to the class to load for it in this JVM.
 */
public final class ClassNameDecoder {
    private ClassNameDecoder() {
    }

    /**
     * The class name itself; for a class of the JDK's desktop module in a package that the JVM does
     * not export to this program (the GTK or Aqua look and feel, unless opened by a JVM flag), which
     * cannot be created here, the cross-platform look and feel.
     */
    public static String decode(String name) {
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            Module desktop = UIManager.class.getModule();
            String packageName = name.substring(0, dot);
            if (desktop.getPackages().contains(packageName)
                    && !desktop.isExported(packageName, ClassNameDecoder.class.getModule())) {
                return UIManager.getCrossPlatformLookAndFeelClassName();
            }
        }
        return name;
    }
}
