/*
 * Keeps the settings of one signing run in static fields behind static getters and setters, so any
 * class in the program can read values that another class stored without passing an object around.
 * The values cover input and output paths (two sources, a CSV path, merged and signed paths),
 * signing parameters (password, page-level selection, signature image, reason, location), a loader
 * reference, final status text, mail settings and two flags that are also public fields. Nothing
 * orders the calls: a getter returns whatever the last setter stored, or the field's initial value
 * if no setter has run yet.
 */
package F16;

import taldenex.Signeroffline;

public class F16SignerDetails {
    /**
     * Shared loader reference; null until setImageLoader is called.
     */
    static F16Loader imageLoader;
    /**
     * Status text of the run; like the path and signing strings below, it has no initializer and
     * so starts as null.
     */
    static String finalStatus;
    static String source1;
    static String source2;
    static String csvpath;
    static String mergedPath;
    static String signedpath;
    static Signeroffline applet;
    /**
     * Held in a static field for the life of the process, and getPassword hands the same string to
     * any caller.
     */
    static String password;
    static String pagelevelSelection;
    static String signatureImage;
    static String reason;
    static String location;

    public static void setImageLoader(F16Loader imageLoader) {
        F16SignerDetails.imageLoader = imageLoader;
    }
    public static F16Loader getImageLoader() {
        return imageLoader;
    }
 
    public static void setFinalStatus(String finalStatus) {
        F16SignerDetails.finalStatus = finalStatus;
    }
    public static String getFinalStatus() {
        return finalStatus;
    }
    public static void setCsvpath(String csvpath) {
        F16SignerDetails.csvpath = csvpath;
    }
    public static void setMergedPath(String mergedPath) {
        F16SignerDetails.mergedPath = mergedPath;
    }
    public static void setSignedpath(String signedpath) {
        F16SignerDetails.signedpath = signedpath;
    }
    public static void setSource1(String source1) {
        F16SignerDetails.source1 = source1;
    }
    public static void setSource2(String source2) {
        F16SignerDetails.source2 = source2;
    }
  
    public static String getCsvpath() {
        return csvpath;
    }
    public static String getMergedPath() {
        return mergedPath;
    }
    public static String getSignedpath() {
        return signedpath;
    }

    public static String getSource1() {
        return source1;
    }

    public static String getSource2() {
        return source2;
    }
    public static void setApplet(Signeroffline applet) {
    }

    public static void setLocation(String location) {
        F16SignerDetails.location = location;
    }

    public static void setPagelevelSelection(String pagelevelSelection) {
        F16SignerDetails.pagelevelSelection = pagelevelSelection;
    }

    public static void setPassword(String password) {
        F16SignerDetails.password = password;
    }
    public static void setReason(String reason) {
        F16SignerDetails.reason = reason;
    }
    public static void setSignatureImage(String signatureImage) {
        F16SignerDetails.signatureImage = signatureImage;
    }

    public static String getLocation() {
        return location;
    }

    public static String getPagelevelSelection() {
        return pagelevelSelection;
    }

    public static String getPassword() {
        return password;
    }

    public static String getReason() {
        return reason;
    }

    public static String getSignatureImage() {
        return signatureImage;
    }
    public static Signeroffline getApplet() {
        return applet;
    }
    
    /**
     * Unlike the path and signing strings above, the mail strings start as empty strings, so a
     * getter called before its setter returns "" rather than null.
     */
    static String smtpHost="";
    static String smtpUsername="";
    static String smtpPassword="";
     static String smtpFromID="";
    static  String mailsubject="";
    static String mailContent="";
    /**
     * Both mail flags start false; the setters and is-getters below only store and read them.
     */
    static boolean isnativeMail=false;
    static boolean sendMail=false;
    /**
     * Has no initializer, so getSmtpPort returns 0 until setSmtpPort runs; the accessors are named
     * SmtpPort although the field is smtpPortNo.
     */
    static int smtpPortNo;

    public static void setSmtpPort(int smtpPortNo) {
        F16SignerDetails.smtpPortNo = smtpPortNo;
    }

    public static int getSmtpPort() {
        return smtpPortNo;
    }

    
    
    public static void setSendMail(boolean sendMail) {
        F16SignerDetails.sendMail = sendMail;
    }

    public static boolean isSendMail() {
        return sendMail;
    }

    
    

    public static void setMailContent(String mailContent) {
        F16SignerDetails.mailContent = mailContent;
    }

    public static void setMailsubject(String mailsubject) {
        F16SignerDetails.mailsubject = mailsubject;
    }

    public static void setSmtpFromID(String smtpFromID) {
        F16SignerDetails.smtpFromID = smtpFromID;
    }

    public static void setSmtpHost(String smtpHost) {
        F16SignerDetails.smtpHost = smtpHost;
    }

    public static void setSmtpPassword(String smtpPassword) {
        F16SignerDetails.smtpPassword = smtpPassword;
    }

    public static void setSmtpUsername(String smtpUsername) {
        F16SignerDetails.smtpUsername = smtpUsername;
    }

    public static String getMailContent() {
        return mailContent;
    }

    public static String getMailsubject() {
        return mailsubject;
    }

    public static String getSmtpFromID() {
        return smtpFromID;
    }

    public static String getSmtpHost() {
        return smtpHost;
    }

    public static String getSmtpPassword() {
        return smtpPassword;
    }

    public static String getSmtpUsername() {
        return smtpUsername;
    }

    public static void setIsnativeMail(boolean isnativeMail) {
        F16SignerDetails.isnativeMail = isnativeMail;
    }

    public static boolean isIsnativeMail() {
        return isnativeMail;
    }

    /**
     * Public as well as reachable through isThreadStop and setThreadStop, so code may read or
     * write the field directly; both routes see the same static value, which starts false.
     */
    public static boolean threadStop=false;

    public static boolean isThreadStop() {
        return threadStop;
    }

    public static void setThreadStop(boolean threadStop) {
        F16SignerDetails.threadStop = threadStop;
    }

     /**
      * Also public, and as a boolean field with no initializer it starts false.
      */
     public static boolean csvStatus;

    public static boolean isCsvStatus() {
        return csvStatus;
    }

    public static void setCsvStatus(boolean csvStatus) {
        F16SignerDetails.csvStatus = csvStatus;
    }
    
    
}
