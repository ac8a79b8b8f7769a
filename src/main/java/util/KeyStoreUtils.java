package util;

/**
 * Names the logger that SignerCSV writes to.
 */
public class KeyStoreUtils {
}
