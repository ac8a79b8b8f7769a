/*
 * Stand-in for the Windows look and feel, which only Windows builds of the JDK hold.
 * It lets the dialogs' Windows branch compile; elsewhere it looks like Metal.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
