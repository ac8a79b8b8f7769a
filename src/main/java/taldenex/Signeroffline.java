/*
 * Applet front end that collects PDF signing settings from a caller and hands them to static
 * setters on SignerDetails and F16SignerDetails before starting a signing run. In the main flow,
 * setPDFProperties and setSignatureProperties store values in instance fields. open then derives
 * flags from them, pushes everything into SignerDetails, and launches the work through
 * AccessController.doPrivileged. setF16Request and setSMTPRequest configure F16SignerDetails
 * directly and do not use those fields. The get methods read progress counters and status back
 * from the same static classes.
 */
package taldenex;

import F16.F16Loader;
import F16.F16Signer;
import F16.F16SignerDetails;

import java.security.AccessController;

import javax.swing.JApplet;

import pro.signer.SignerDetails;

public class Signeroffline extends JApplet {

    /**
     * Instance handed, with this applet attached, to the privileged action that open launches.
     */
    private SignerDetails signerDetails = new SignerDetails();

    /**
     * Stored by setPDFProperties and forwarded unchanged by open; its format is not parsed here.
     */
    private String tsaURL;

    String filterissuername;
    String ownerpassword = null;
    String reason = null;
    String location = null;
    String imagepath = null;
    String inputdirectory = null;
    String outputdirectory = null;
    String selectpage = null;
    String pagenumbers = null;
    String verticallocation = null;
    String horizontallocation = null;
    String leftlocation = null;
    String bottomlocation = null;
    String pagelevelselection = null;
    String height = null;
    String width = null;
    String csvPath;
    byte[] scandata = null;
    boolean pageselection;
    boolean showsignature;
    boolean locationselected;
    boolean coordinateselected;
    boolean multiplesigning;
    boolean passwordprotection;
    boolean isFolder;
    boolean scan;
    String allowed;
    boolean expirycheck = true;
    String watermarkDetails;

    String[] dbpass = new String[100];
    String[] dbpdf = new String[100];

    /**
     * Image loader given to F16SignerDetails by both setF16Request and open.
     */
    F16Loader loader = new F16Loader();

    public void init() {
        super.init();
        System.out.println("Init of Applet");
    }
    
    
    
    //******************F16 Sign*************************/
    public void setF16Request(String certificateDetails, String source1, String source2, String mergeDestination, String signDestination, String imagePath, String csvPath, String reason, String location, String pagelevelSelection){
        F16SignerDetails.setImageLoader(loader);
        
        // Defaults used when no details are given; a non-empty value must split on ~ into at least
        // two non-empty parts, e.g. "A~B", since split drops trailing empty strings and details[1]
        // is read below.
        String[] details = {"", ""};
        if (!certificateDetails.isEmpty()) {
            details = certificateDetails.split("~");
        }
        
        pro.signer.SignerDetails.setUserSN(details[0]);
        pro.signer.SignerDetails.setUserICN(details[1]);
        pro.signer.SignerDetails.setCertType("DSC");
        pro.signer.SignerDetails.setexpirycheck(true);
        pro.signer.SignerDetails.setfilterissuername("");
        // Timestamping is fixed to the literal none on this path, unlike open, which forwards the
        // stored tsaURL.
        pro.signer.SignerDetails.settsaURL("none");
        F16SignerDetails.setSource1(source1);
        F16SignerDetails.setSource2(source2);
        F16SignerDetails.setCsvpath(csvPath);
        F16SignerDetails.setMergedPath(mergeDestination);
        F16SignerDetails.setSignedpath(signDestination);
        F16SignerDetails.setPagelevelSelection(pagelevelSelection);
        F16SignerDetails.setSignatureImage(imagePath); 
        F16SignerDetails.setReason(reason);
        F16SignerDetails.setLocation(location);
        System.out.println("Configured F16 signer");
        // All settings above are applied before this object is created; the instance itself is not
        // kept.
        new F16Signer();
    }
    
         public void setSMTPRequest(boolean sendmail,boolean isNativeMail,String host,String username,String password,String from,String subject,String content,int port){
           F16SignerDetails.setSendMail(sendmail);
           // Only the native-mail branch passes on host, credentials, sender and port; otherwise
           // just the flag, subject and content are set and the server arguments are ignored.
           if(isNativeMail){
          
           F16SignerDetails.setIsnativeMail(isNativeMail);
           F16SignerDetails.setSmtpHost(host);
           F16SignerDetails.setSmtpUsername(username);
            
           
           F16SignerDetails.setSmtpPassword(password);
           F16SignerDetails.setSmtpFromID(from);
          
           F16SignerDetails.setMailsubject(subject);
           F16SignerDetails.setMailContent(content);
           F16SignerDetails.setSmtpPort(port);
           }
           else{
            F16SignerDetails.setIsnativeMail(isNativeMail);
            
           
           F16SignerDetails.setMailsubject(subject);
           F16SignerDetails.setMailContent(content);
           }
      }     
    
    //****************F16 Sign end**********************/
    
    
      public void setPDFProperties(String InputDirectory,String OutputDirectory,String Password, String Imagepath, String isfolder,String Multiplesigning,String csvpath,String tsaurl,String watermark,boolean showSignature){
        System.out.println("Initaiating PDF settings");
        this.inputdirectory=InputDirectory;
        this.outputdirectory=OutputDirectory;
        this.ownerpassword=Password;
        this.imagepath=Imagepath;
        // Boolean.parseBoolean yields true only for "true" in any letter case; null or any other
        // text gives false.
        this.isFolder=Boolean.parseBoolean(isfolder);
        this.multiplesigning=Boolean.parseBoolean(Multiplesigning);
        this.csvPath = csvpath;
        this.tsaURL=tsaurl;
        this.watermarkDetails=watermark;
        this.showsignature=showSignature;
        
      }

      /**
       * All position and size values are kept as text; open only tests leftlocation and
       * verticallocation for emptiness and passes the rest through.
       */
      public void setSignatureProperties(String Reason, String Location, String Pagelevelselection, String Verticallocation, String Horizontallocation, String Leftlocation,String Bottomlocation,String Signaturewidth,String Signatureheight){
          System.out.println("Initaiating Signature settings");
          this.reason=Reason;
          this.location=Location;
          this.pagelevelselection=Pagelevelselection;
          this.verticallocation=Verticallocation;
          this.horizontallocation=Horizontallocation;
          this.leftlocation=Leftlocation;
          this.bottomlocation=Bottomlocation;
          this.width=Signaturewidth;
          this.height=Signatureheight;
      }
      
    /**
     * Requires setPDFProperties and setSignatureProperties to have run first, because
     * ownerpassword, pagelevelselection and leftlocation are dereferenced with equals and would
     * throw NullPointerException while still null.
     */
    public void open(String certificateDetails, String certificateType, String allowedvalue, String selectpagevalue, String pagenumbervalue) {
        System.out.println("Initiating Applet");
        // Resets the progress counters that the get methods report, so counts start from zero for
        // this run.
        pro.signer.SignerDetails.setTotaldocument(0);
        pro.signer.SignerDetails.setSignedDocumentcount(0);
        pro.signer.SignerDetails.setSignedcount(0);
        F16SignerDetails.setImageLoader(loader);
        String[] details={"",""};
                if (!certificateDetails.isEmpty()) {
                    details = certificateDetails.split("~");
                }
        pro.signer.SignerDetails.setUserSN(details[0]);
        pro.signer.SignerDetails.setUserICN(details[1]);
        pro.signer.SignerDetails.setCertType("DSC");
        pro.signer.SignerDetails.setexpirycheck(true);
        scan = false;
        allowed = allowedvalue;
        selectpage = selectpagevalue;
        pagenumbers = pagenumbervalue;
        passwordprotection = false;
        pageselection = false;
        locationselected = false;
        coordinateselected = false;
        if (scan) {
            scandata = null;
        }

        
        // An empty owner password means no password protection; any other text turns it on.
        if (!(ownerpassword.equals(""))) {
            passwordprotection = true;
        } else {
            passwordprotection = false;
        }

        if (!(pagelevelselection.equals(""))) {
            pageselection = true;
        } else {
            pageselection = false;
        }

        // Placement mode is chosen only without page-level selection: an empty leftlocation picks
        // location mode, otherwise an empty verticallocation picks coordinate mode, and if both
        // are filled neither flag is set. In main, leftlocation is 100 and verticallocation is
        // empty, so coordinateselected becomes true.
        if (!pageselection) {
            if (leftlocation.equals("")) {
                locationselected = true;
                coordinateselected = false;
            } else if (verticallocation.equals("")) {
                locationselected = false;
                coordinateselected = true;
            }
        }

        // Links the instance to this applet before it is passed to the privileged action below.
        signerDetails.setApplet(this);
        pro.signer.SignerDetails.setWatermark(this.watermarkDetails);
        
        pro.signer.SignerDetails.setCsvpath(csvPath);
        pro.signer.SignerDetails.setSource(isFolder);
        pro.signer.SignerDetails.setTotal(allowed);
        pro.signer.SignerDetails.setScan(scan);
        pro.signer.SignerDetails.setScandata(scandata);

        pro.signer.SignerDetails.setPassword(ownerpassword);
        pro.signer.SignerDetails.setReason(reason);
        pro.signer.SignerDetails.setLocation(location);
        pro.signer.SignerDetails.setImagePath(imagepath);
        pro.signer.SignerDetails.setInputdirectory(inputdirectory);
        pro.signer.SignerDetails.setOutputdirectory(outputdirectory);
        pro.signer.SignerDetails.setPageSelection(pageselection);
        pro.signer.SignerDetails.setShowSignature(showsignature);

        pro.signer.SignerDetails.setSelectPage(selectpage);
        pro.signer.SignerDetails.setPageNumber(pagenumbers);
        pro.signer.SignerDetails.setLocationSelected(locationselected);
        pro.signer.SignerDetails.setVerticalLocation(verticallocation);
        pro.signer.SignerDetails.setHorizontalLocation(horizontallocation);
        pro.signer.SignerDetails.setCoordinatesSelected(coordinateselected);
        pro.signer.SignerDetails.setLeftLocation(leftlocation);
        pro.signer.SignerDetails.setBottomLocation(bottomlocation);
        pro.signer.SignerDetails.setPageLevelSelection(pagelevelselection);

        pro.signer.SignerDetails.setMultipleSigning(multiplesigning);
        pro.signer.SignerDetails.setPasswordProtection(passwordprotection);

        pro.signer.SignerDetails.setWidth(width);
        pro.signer.SignerDetails.setHeight(height);
        pro.signer.SignerDetails.settsaURL(tsaURL);
        // Runs the action with this code's own permissions rather than those of its callers on the
        // stack; as the last step, it relies on every setter above having been applied.
        AccessController.doPrivileged(new WebsignerPrivilegedAction(signerDetails));
    }
    /**
     * Returns SignerDetails' signed count, which open sets to zero at the start of each run.
     */
    public int getPagecount() {
        return pro.signer.SignerDetails.getSignedcount();
    }

    public int getDocumentcount() {
        return pro.signer.SignerDetails.getSignedDocumentcount();
    }

    public int getTotalCount() {
        return pro.signer.SignerDetails.getTotalpdfcount();
    }
    
    /**
     * Status text read from F16SignerDetails after a setF16Request run.
     */
    public String getF16Status(){
        return F16SignerDetails.getFinalStatus();
    }

    /**
     * Local run with sample values in the required order: the two property setters first, then
     * open with empty certificate details, so the SN and ICN default to empty strings.
     */
    public static void main(String[] args) {
        String InputDirectory = "/Users/testuser/Desktop/Testing/Unsigned";
        String OutputDirectory = "/Users/testuser/Desktop/Testing/Signed";
        String Password = "";
        String Imagepath = "false~false~false~True";
        String isfolder = "true";
        String Multiplesigning = "false";
        String csvpath = "";
        String tsaurl = "http://tsa.example/eTSA/etsa##TSA_USER##TSA_PASSWORD##True";
        String Reason = "";
        String Location = "";
        String Pagelevelselection = "";
        String Verticallocation = "";
        String Horizontallocation = "";
        String Leftlocation = "100";
        String Bottomlocation = "100";
        String Signaturewidth = "100";
        String Signatureheight = "70";
        String watermark = "";
        
        Signeroffline get = new Signeroffline();
        get.setPDFProperties(InputDirectory, OutputDirectory, Password, Imagepath, isfolder, Multiplesigning, csvpath, tsaurl,watermark, true);
        get.setSignatureProperties(Reason, Location, Pagelevelselection, Verticallocation, Horizontallocation, Leftlocation, Bottomlocation, Signaturewidth, Signatureheight);
        get.open("","DSC", "infy", "all", "");
    }
    
}
