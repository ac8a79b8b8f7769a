package util;

/**
 * Anchor class whose class loader SignerCSV uses to find the log4j configuration.
 */
public class GUIUtils {
}
