/*
 * Static fields shared across the whole process, written by setters and read back by the signing
 * code, with no checks and no synchronization. Signer fills the per-file tables here before
 * calling SignerCSV. ScanByte swaps the input, output and source settings for a single run and
 * then restores them. The Signeroffline reference is the only value kept per instance.
 */
package pro.signer;

import java.awt.Point;

import javax.swing.JDialog;

import taldenex.Loader;
import taldenex.Signeroffline;

/**
 * Holds the settings that the page hands to Signeroffline, for the dialogs and signers to read.
 */
public class SignerDetails {

    static String userSN;
    static String userICN;
    static String certType;
    static boolean expirycheck;
    static String filterissuername;
    static String tsaURL;
    /**
     * Plain ints with no increment helpers, so any counting is done by callers that read a count
     * and set it back.
     */
    static int totaldocument;
    static int signedDocumentcount;
    static int signedcount;
    static int totalpdfcount;
    static String watermark;
    static String csvpath;
    static String total;
    /**
     * scan and scandata work together: ScanByte.sign leaves the signed bytes in scandata, or null
     * when no signed file came out or writing failed.
     */
    static boolean scan;
    static byte[] scandata;
    /**
     * The single password that Signer copies into every slot of dbPass when passwordProtection is
     * set.
     */
    static String password;
    static String reason;
    static String location;
    static String imagePath;
    /**
     * Names either a folder or a single PDF, depending on isFolder: Signer lists the folder's
     * files in the first case and uses the path itself in the second.
     */
    static String inputdirectory;
    /**
     * Holds a temporary folder while ScanByte.sign runs, and the page's value again afterwards.
     */
    static String outputdirectory;
    static boolean pageSelection;
    static boolean showSignature;
    static String selectPage;
    static String pageNumber;
    static boolean locationSelected;
    static String verticalLocation;
    static String horizontalLocation;
    static boolean coordinatesSelected;
    static String leftLocation;
    static String bottomLocation;
    static String pageLevelSelection;
    static boolean multipleSigning;
    static boolean passwordProtection;
    static String width;
    static String height;
    static boolean XLSEnabled;
    /**
     * Parallel tables: Signer gives all three the same length, one slot per PDF name, so index i
     * in each belongs to the same file. dbPass slots stay null without password protection, and
     * dbemail slots are always null when Signer fills them.
     */
    static String[] dbPDF;
    static String[] dbPass;
    static String[] dbemail;
    /**
     * A String flag rather than a boolean; it starts as "false", so compare it by content.
     */
    static String cancelPressed = "false";
    /**
     * Has no setter here, so it keeps the default false unless something in this package assigns
     * it directly.
     */
    static boolean overwrite;
    static Point appletLocation;
    /**
     * Loader is the batch signer's progress window, the same window class as F16Loader.
     */
    static JDialog loaderApplet;
    static Loader loader;
    /**
     * Public, unlike the other fields, and the only field behind both setSource and getSource:
     * true means inputdirectory names a folder.
     */
    public static boolean isFolder;

    /**
     * An instance field, so each SignerDetails object carries its own Signeroffline while every
     * other value is shared.
     */
    private Signeroffline applet;

    public static void setUserSN(String userSN) {
        SignerDetails.userSN = userSN;
    }

    public static String getUserSN() {
        return userSN;
    }

    public static void setUserICN(String userICN) {
        SignerDetails.userICN = userICN;
    }

    public static String getUserICN() {
        return userICN;
    }

    public static void setCertType(String certType) {
        SignerDetails.certType = certType;
    }

    public static void setexpirycheck(boolean expirycheck) {
        SignerDetails.expirycheck = expirycheck;
    }

    public static boolean isexpirycheck() {
        return expirycheck;
    }

    public static void setfilterissuername(String filterissuername) {
        SignerDetails.filterissuername = filterissuername;
    }

    public static String getfilterissuername() {
        return filterissuername;
    }

    public static void settsaURL(String tsaURL) {
        SignerDetails.tsaURL = tsaURL;
    }

    public static String gettsaURL() {
        return tsaURL;
    }

    public static void setTotaldocument(int totaldocument) {
        SignerDetails.totaldocument = totaldocument;
    }

    public static void setSignedDocumentcount(int signedDocumentcount) {
        SignerDetails.signedDocumentcount = signedDocumentcount;
    }

    public static int getSignedDocumentcount() {
        return signedDocumentcount;
    }

    public static void setSignedcount(int signedcount) {
        SignerDetails.signedcount = signedcount;
    }

    public static int getSignedcount() {
        return signedcount;
    }

    public static void setTotalpdfcount(int totalpdfcount) {
        SignerDetails.totalpdfcount = totalpdfcount;
    }

    public static int getTotalpdfcount() {
        return totalpdfcount;
    }

    public static void setWatermark(String watermark) {
        SignerDetails.watermark = watermark;
    }

    public static String getWatermark() {
        return watermark;
    }

    /**
     * Stored exactly as given; it is not checked for existence here.
     */
    public static void setCsvpath(String csvpath) {
        SignerDetails.csvpath = csvpath;
    }

    public static String getCsvpath() {
        return csvpath;
    }

    public static void setTotal(String total) {
        SignerDetails.total = total;
    }

    public static String getTotal() {
        return total;
    }

    public static void setScan(boolean scan) {
        SignerDetails.scan = scan;
    }

    public static boolean isScan() {
        return scan;
    }

    /**
     * Keeps the array reference itself, so later changes made by whoever holds that array show
     * through.
     */
    public static void setScandata(byte[] scandata) {
        SignerDetails.scandata = scandata;
    }

    public static byte[] getScandata() {
        return scandata;
    }

    /**
     * The password stays in this static field as a String until it is replaced.
     */
    public static void setPassword(String password) {
        SignerDetails.password = password;
    }

    public static String getPassword() {
        return password;
    }

    public static void setReason(String reason) {
        SignerDetails.reason = reason;
    }

    public static String getReason() {
        return reason;
    }

    public static void setLocation(String location) {
        SignerDetails.location = location;
    }

    public static String getLocation() {
        return location;
    }

    public static void setImagePath(String imagePath) {
        SignerDetails.imagePath = imagePath;
    }

    public static String getImagePath() {
        return imagePath;
    }

    public static void setInputdirectory(String inputdirectory) {
        SignerDetails.inputdirectory = inputdirectory;
    }

    public static String getInputdirectory() {
        return inputdirectory;
    }

    public static void setOutputdirectory(String outputdirectory) {
        SignerDetails.outputdirectory = outputdirectory;
    }

    public static String getOutputdirectory() {
        return outputdirectory;
    }

    public static void setPageSelection(boolean pageSelection) {
        SignerDetails.pageSelection = pageSelection;
    }

    public static boolean isPageSelection() {
        return pageSelection;
    }

    public static void setShowSignature(boolean showSignature) {
        SignerDetails.showSignature = showSignature;
    }

    public static boolean isShowSignature() {
        return showSignature;
    }

    public static void setSelectPage(String selectPage) {
        SignerDetails.selectPage = selectPage;
    }

    public static String getSelectPage() {
        return selectPage;
    }

    public static void setPageNumber(String pageNumber) {
        SignerDetails.pageNumber = pageNumber;
    }

    public static String getPageNumber() {
        return pageNumber;
    }

    public static void setLocationSelected(boolean locationSelected) {
        SignerDetails.locationSelected = locationSelected;
    }

    public static boolean isLocationSelected() {
        return locationSelected;
    }

    public static void setVerticalLocation(String verticalLocation) {
        SignerDetails.verticalLocation = verticalLocation;
    }

    public static String getVerticalLocation() {
        return verticalLocation;
    }

    public static void setHorizontalLocation(String horizontalLocation) {
        SignerDetails.horizontalLocation = horizontalLocation;
    }

    public static String getHorizontalLocation() {
        return horizontalLocation;
    }

    public static void setCoordinatesSelected(boolean coordinatesSelected) {
        SignerDetails.coordinatesSelected = coordinatesSelected;
    }

    public static boolean isCoordinatesSelected() {
        return coordinatesSelected;
    }

    public static void setLeftLocation(String leftLocation) {
        SignerDetails.leftLocation = leftLocation;
    }

    public static String getLeftLocation() {
        return leftLocation;
    }

    public static void setBottomLocation(String bottomLocation) {
        SignerDetails.bottomLocation = bottomLocation;
    }

    public static String getBottomLocation() {
        return bottomLocation;
    }

    public static void setPageLevelSelection(String pageLevelSelection) {
        SignerDetails.pageLevelSelection = pageLevelSelection;
    }

    public static String getPageLevelSelection() {
        return pageLevelSelection;
    }

    public static void setMultipleSigning(boolean multipleSigning) {
        SignerDetails.multipleSigning = multipleSigning;
    }

    public static boolean isMultipleSigning() {
        return multipleSigning;
    }

    public static void setPasswordProtection(boolean passwordProtection) {
        SignerDetails.passwordProtection = passwordProtection;
    }

    /**
     * When this is true, Signer fills every dbPass slot with getPassword(), even when that value
     * is null.
     */
    public static boolean isPasswordProtection() {
        return passwordProtection;
    }

    public static void setWidth(String width) {
        SignerDetails.width = width;
    }

    public static String getWidth() {
        return width;
    }

    public static void setHeight(String height) {
        SignerDetails.height = height;
    }

    public static String getHeight() {
        return height;
    }

    public static void setXLSEnabled(boolean XLSEnabled) {
        SignerDetails.XLSEnabled = XLSEnabled;
    }

    public static boolean isXLSEnabled() {
        return XLSEnabled;
    }

    /**
     * Keeps the array reference, not a copy; Signer builds a fresh array on each run, so earlier
     * tables are replaced rather than changed.
     */
    public static void setdbPDF(String[] dbPDF) {
        SignerDetails.dbPDF = dbPDF;
    }

    public static String[] getdbPDF() {
        return dbPDF;
    }

    public static void setdbPass(String[] dbPass) {
        SignerDetails.dbPass = dbPass;
    }

    public static String[] getdbPass() {
        return dbPass;
    }

    public static void setDbemail(String[] dbemail) {
        SignerDetails.dbemail = dbemail;
    }

    public static String[] getDbemail() {
        return dbemail;
    }

    /**
     * Any string is accepted; nothing here restricts it to "true" or "false".
     */
    public static void setCancelPressed(String cancelPressed) {
        SignerDetails.cancelPressed = cancelPressed;
    }

    public static String getCancelPressed() {
        return cancelPressed;
    }

    public static boolean isOverwrite() {
        return overwrite;
    }

    public static void setAppletLocation(Point appletLocation) {
        SignerDetails.appletLocation = appletLocation;
    }

    public static void setLoaderApplet(JDialog loaderApplet) {
        SignerDetails.loaderApplet = loaderApplet;
    }

    public static void setLoader(Loader loader) {
        SignerDetails.loader = loader;
    }

    /**
     * The method name says source but the value is stored in isFolder: true means a folder of PDFs
     * and false means one file. ScanByte sets it to false so its temporary file is signed on its
     * own.
     */
    public static void setSource(boolean source) {
        SignerDetails.isFolder = source;
    }

    /**
     * Signer reads this at the start of each sign call, so changing it between runs switches
     * between folder mode and single-file mode.
     */
    public static boolean getSource() {
        return isFolder;
    }

    /**
     * Not static, unlike every other accessor here, so it has to be called on the same instance
     * whose getApplet is read later.
     */
    public void setApplet(Signeroffline applet) {
        this.applet = applet;
    }

    public Signeroffline getApplet() {
        return applet;
    }
}
