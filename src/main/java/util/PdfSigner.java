/*
 * Signs a PDF read from one stream and writes the signed copy to another, using iText's stamper,
 * signature appearance and detached-signature API. The single sign method first parses two packed
 * setting strings. It then opens the document in append mode and optionally lays a watermark under
 * every page. Next it draws a signature image, a company stamp or both merged around the signature
 * field on each listed page. Finally it signs with SHA-256 and RSA, with an optional timestamp
 * server and embedded CRLs. Downloaded image data and a signed-page tally live in static fields,
 * so they are shared by every instance and every call, and outcomes are mostly reported as status
 * strings.
 */
package util;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.CertificateUtil;
import com.itextpdf.text.pdf.security.CrlClient;
import com.itextpdf.text.pdf.security.CrlClientOffline;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.OcspClient;
import com.itextpdf.text.pdf.security.TSAClient;
import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;

import comemu.bcprov.jce.provider.BouncyCastleProvider;
import comemu.bcprov.util.encoders.Base64;

import taldenex.DownloadCRL;
import taldenex.HttpsConnection;
import taldenex.Signeroffline;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.security.KeyStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pro.signer.SignerDetails;


/**
 * Keeps per-call TSA settings in instance fields, and image caches and the page tally in static
 * fields. sign reads the TSA and watermark settings from SignerDetails on every call, so those
 * must be set before signing.
 */
public class PdfSigner {

    /**
     * Running total of pages that get a signature image, across all calls in the JVM. sign adds
     * signatureOnPage.length to it and pushes the new total to SignerDetails; nothing in this
     * class resets it.
     */
    public static int pagecounts=0;

    private  SignerDetails signerDetails;
    
     
Signeroffline signeroffline = new Signeroffline();
    Logger myLogger = LogManager.getLogger(PdfSigner.class.getName());
        /**
         * Filled from the TSA setting at the start of sign. The user name, password and LTV flag
         * are only overwritten when the setting has exactly four parts and a first part other than
         * "false". Otherwise, on the same instance, they keep the values of an earlier call.
         */
        String tsaURL;
     String tsaUserName ="";
      String tsaPassword = "";
       String tsaLtv = "";
    /**
     * Base64 text of the downloaded company stamp and signature image. The fields are static and
     * keyed by nothing, so the first successful download is reused by every later call on any
     * instance, whatever URL it passes. An empty string means nothing is cached and triggers a
     * download.
     */
    static String loadedStampImageData = "";
   static String loadedAppImageData = "";
    /**
     * Trust managers that forward every check to the platform default X509 trust manager. That
     * manager is rebuilt by defaultTrustManager on each call, so accepted issuers and trust
     * decisions follow the JVM's default trust store.
     */
    static TrustManager[] defaultTrustManagers = new TrustManager[]{
        new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {

                return defaultTrustManager().getAcceptedIssuers();
            }

            @Override
            public void checkClientTrusted(
                    java.security.cert.X509Certificate[] certs, String authType) throws java.security.cert.CertificateException {
                defaultTrustManager().checkClientTrusted(certs, authType);
            }

            @Override
            public void checkServerTrusted(
                    java.security.cert.X509Certificate[] certs, String authType) throws java.security.cert.CertificateException {
                defaultTrustManager().checkServerTrusted(certs, authType);
            }
        }
    };

    /**
     * Creates a TrustManagerFactory for the platform default algorithm and initialises it with a
     * null KeyStore, which makes it load the JVM default trust store. It returns the first
     * X509TrustManager found. A lookup or initialisation failure becomes an IllegalStateException,
     * as does a factory that offers no X509 manager.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager available");
    }

    /**
     * Signs the PDF from is into os and returns "success", "canceled", "failure", a "failure - "
     * message, or an e-code for open, stamper and field errors. signatureOnPage lists the 1-based
     * pages that get an appearance image. Its first entry is also the page of the visible field.
     * When rList is non-empty it must hold one Rectangle per listed page, at the same index;
     * otherwise signRectangle is used throughout. The signType argument is overwritten by the
     * watermark setting.
     */
    public String  sign(InputStream is, OutputStream os, PrivateKey pk, Certificate[] chain, String ownerPassword, boolean isMultipleAllowed, boolean isVisible, Rectangle signRectangle, int[] signatureOnPage, String reason, String location, String selectedImage, List rList, String signType, boolean isLoc) throws IOException {
       
       // These stay null and empty unless a TSA URL other than "none" is set; the CRL list also
       // needs the LTV flag "true". Both are passed as they stand to signDetached.
       TSAClient loadedTsc = null;
  Collection<CrlClient> loadedCrlList = new ArrayList<CrlClient>();


// The setting is split on "##": "T##u##p##true" fills all four fields, while a value with no "##"
// only replaces tsaURL.
String value = SignerDetails.gettsaURL().trim();

// tsa setting: url##user##password##ltv
String[] tsaData = value.split("##");
 tsaURL = tsaData[0];
if(!(tsaURL.equalsIgnoreCase("false")) && tsaData.length == 4){
    tsaUserName = tsaData[1];
    tsaPassword = tsaData[2];
     tsaLtv = tsaData[3];
}
        
        PdfReader reader = null;
        PdfStamper stp = null;

        // selectedImage: imageData~sigAppearance~companyStamp[~includeCommonName]
        String imageData = "";
        String sigAppearance = "";
        String companyStamp = "";
        boolean includeCommonName = false;
        // Split on "~". Four parts set all four values, and three parts leave includeCommonName
        // false. Any other count leaves every value empty. A part equal to "false" switches that
        // element off in the branches below. Only imageData and sigAppearance are trimmed, and
        // parseBoolean gives true only for "true" in any case.
        String[] content = selectedImage.split("~");
        if (content.length == 4) {
            try {
                imageData = content[0].trim();
                sigAppearance = content[1].trim();
                companyStamp = content[2];
                includeCommonName = Boolean.parseBoolean(content[3]);
                System.out.println("companyStamp---- " + companyStamp);
            } catch (Exception ex) {
            }
        }
        else if(content.length == 3){
            
             try {
                imageData = content[0].trim();
                sigAppearance = content[1].trim();
                companyStamp = content[2];

                System.out.println("companyStamp---- " + companyStamp);
            } catch (Exception ex) {
            }
        }

        try {
           
            // A null or blank owner password opens the document without one; otherwise the trimmed
            // password's bytes in the platform charset are used.
            if (ownerPassword == null || ownerPassword.trim().length() == 0) {
                reader = new PdfReader(is);
          
            } else {
                reader = new PdfReader(is, ownerPassword.trim().getBytes());
            }
        } catch (IOException e) {
            myLogger.error(e.getMessage(), e);
           
            // Any reader failure, a wrong password included, returns "e1001" before anything is
            // written to os.
            return "e1001";        
        }
        try {            
            // The last argument true opens the stamper in append mode, so the signature is added
            // as an incremental update and earlier signatures stay valid. '\0' keeps the
            // document's PDF version, and the null temp file keeps the output in memory.
            stp = PdfStamper.createSignature(reader, os, '\0', null, true);
        } catch (IOException ex) {
            myLogger.error(ex.getMessage(), ex);
            return "e1002";        
        } catch (DocumentException ex) {
            myLogger.error(ex.getMessage(), ex);
            return "e1003";        
        }
        
        
         // The watermark mode always comes from SignerDetails. "watermark" in any case uses the
         // bundled logo. "watermarktext-X" draws the text X, and "watermarkimage-X" loads the
         // image X. These two prefixes are matched case-sensitively, and any other value adds no
         // watermark.
         signType = SignerDetails.getWatermark();
       
    
    if (signType.equalsIgnoreCase("watermark")) {
        
 			int m = 1;
 			int n = reader.getNumberOfPages();
 			
            Image img = null;
            try {     

                 // The logo is loaded from the classpath, so it must be packaged under images/ for
                 // this branch to draw anything.
                 URL imageURL = PdfSigner.class.getClassLoader().getResource("images/emSigner_logo.png");

                img = Image.getInstance(imageURL);

            } catch (Exception e1) {
                e1.printStackTrace();
            } 

            BaseFont bf = null;
            try {     
                // Helvetica is one of the PDF standard fonts, so no font file is needed to create
                // it.
                bf = BaseFont.createFont("Helvetica", "Cp1252", BaseFont.EMBEDDED);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

 			// One Image object is reused for every page, placed at (200, 400) and turned 45
 			// degrees.
 			img.setAbsolutePosition(200, 400);   //Getting the Position for image
 			img.setRotationDegrees(45);  //Giving the Degree rotation
 			
 			//(something like transparency level)
 			img.setTransparency(new int[] { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF });

 			// Pages are numbered from 1, so the loop runs m = 1 to n inclusive; a three-page file
 			// gets pages 1, 2 and 3.
 			for (; m < n + 1; m++) {
 				// Under content is drawn beneath the existing page content, so the logo stays
 				// behind the text.
 				PdfContentByte under = stp.getUnderContent(m);
 				try
 				{
 					under.addImage(img);
 				}
 				catch (DocumentException e)
 				{
 					e.printStackTrace();
 				}
 				// BEGIN WATERMARK
 				PdfContentByte over = stp.getOverContent(m);
 				over.beginText();
 				over.setFontAndSize(bf, 36);
 				over.endText();

 			}
         
            
        } else if(signType.startsWith("watermarktext")){
            
            
            // Only the text between the first and second "-" is kept: "watermarktext-Draft" gives
            // "Draft", while "watermarktext-A-B" gives "A".
            String watermarkData = signType.split("-")[1].trim();
 			int m = 1;
 			int n = reader.getNumberOfPages();
            BaseFont bf = null;
            BaseFont font = null;
            try{  
               // The regular Helvetica font is the one used for drawing; both fonts are standard
               // PDF fonts.
               bf = BaseFont.createFont("Helvetica", "Cp1252", BaseFont.EMBEDDED);
               font = BaseFont.createFont("Helvetica-Bold","Cp1252",BaseFont.NOT_EMBEDDED);
            } catch(Exception e1){
                                e1.printStackTrace();
            }
 			
 			for (; m < n + 1; m++) {
 				PdfContentByte under = stp.getUnderContent(m);
                                // Dark grey, a 1-unit line and a dash pattern set the look of the
                                // outline drawn in the text step below.
                                under.setColorStroke(BaseColor.DARK_GRAY);
                                under.setLineWidth(1);
                                under.setLineDash(0.4f, 0.4f, 0.2f);
        under.beginText();
        // Stroke-and-clip mode outlines each glyph with the dashed stroke instead of filling it.
        // The text is 36 points, centred on (250, 380), turned 45 degrees, and drawn beneath each
        // page's content.
        under.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_STROKE_CLIP);
        under.setFontAndSize(bf, 36);
        under.showTextAlignedKerned(Element.ALIGN_CENTER, watermarkData, 250, 380, 45);
        under.endText();
 			}
            
            
        } else if(signType.startsWith("watermarkimage")){
            
            // The text after the first "-" goes to Image.getInstance, which accepts a file name or
            // a URL.
            String watermarkImage = signType.split("-")[1].trim();
            
            int m = 1;
 			int n = reader.getNumberOfPages();
            
         Image img = null;
            try {     

                img = Image.getInstance(watermarkImage);

            } catch (Exception e1) {
                e1.printStackTrace();
            } 
            // A watermark image that cannot be loaded fails the signing of this file.
            if (img == null) {
                return "failure";
            }

        
            BaseFont bf = null;
            try {     
                bf = BaseFont.createFont("Helvetica", "Cp1252", BaseFont.EMBEDDED);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

 			img.setAbsolutePosition(200, 400);   //Getting the Position for image
 			img.setRotationDegrees(45);  //Giving the Degree rotation
 			
 			//(something like transparency level)
 			img.setTransparency(new int[] { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF });

 			// As with the logo, the same image is placed at (200, 400), turned 45 degrees, beneath
 			// every page from 1 to n.
 			for (; m < n + 1; m++) {
 				PdfContentByte under = stp.getUnderContent(m);
 				try
 				{
 					under.addImage(img);
                 
                } catch (DocumentException e)
 				{
 					e.printStackTrace();
 				}

 			}
            
        }
       
       

        // The appearance belongs to the stamper. Everything set on it before signDetached decides
        // the field's look, its reason and location, and how it is certified.
        PdfSignatureAppearance sap = stp.getSignatureAppearance();

        // Reason and location are set only when non-empty, so blank values add no entries to the
        // signature dictionary.
        if (!(reason.equals("") || reason.isEmpty())) {
            sap.setReason(reason);
        }
        if (!(location.equals("") || location.isEmpty())) {
            sap.setLocation(location);
        }
        sap.setAcro6Layers(false);
        
        Random random = new Random();
     
                byte[] signnamebytes = new byte[20];
                random.nextBytes(signnamebytes);
            
        System.out.println("Total pages Signed : "+signatureOnPage.length);
        
          // Adds the number of listed pages before any image is loaded, so a call that later fails
          // or is cancelled still counts. For example, two calls listing 3 and 2 pages leave the
          // total at 5.
          pagecounts+= signatureOnPage.length;  
           
           SignerDetails.setSignedcount(pagecounts);
           
        
        // Without the common-name option, a company stamp becomes the signature field's own
        // graphic. With the option, the stamp is instead downloaded again and merged into the page
        // images further down.
        if (!includeCommonName) {

            sap.setAcro6Layers(true);

            if (!companyStamp.equals("false")) {

                String imageUrlData = null;

                // The stamp is downloaded only when the static cache is empty, and the result is
                // treated as Base64 image data. A failed download leaves the cache empty, so the
                // next call tries again.
                if (loadedStampImageData.equals("")) {
                    try {

                        System.out.println("Reading stamp image");

                        imageUrlData = HttpsConnection.DownloadSource(companyStamp);

                        System.out.println("stamp image Data length "+imageUrlData.length());

                        loadedStampImageData = imageUrlData;

                    } catch (Exception e) {
                        System.out.println("Error in reading image from url");
                        e.printStackTrace();
                    }
                }

                sap.setAcro6Layers(true);
                Image img = null;
                try {

                    img = Image.getInstance(Base64.decode(loadedStampImageData));

                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Data that is no image is dropped from the cache, so the next signing
                    // downloads the stamp again.
                    loadedStampImageData = "";
                }
               
                // GRAPHIC_AND_DESCRIPTION shows the stamp on one side of the field and the
                // generated signer description on the other.
                sap.setSignatureGraphic(img);
                sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);

            }

        } else if (includeCommonName) {

            sap.setAcro6Layers(false);

            if (!companyStamp.equals("false")) {

                String imageUrlData = null;

                if (loadedStampImageData.equals("")) {
                    try {

                        System.out.println("Reading stamp image");

                        imageUrlData = HttpsConnection.DownloadSource(companyStamp);

                        System.out.println("stamp image Data length "+imageUrlData.length());

                        loadedStampImageData = imageUrlData;

                    } catch (Exception e) {
                        System.out.println("Error in reading image from url");
                        e.printStackTrace();
                    }
                }

                sap.setAcro6Layers(false);
                Image img = null;
                try {

                    img = Image.getInstance(Base64.decode(loadedStampImageData));

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

        }

      
         // Both an appearance code and an image URL are needed to place the signature image beside
         // or around the field by code. Otherwise the later branches draw an image or stamp above
         // or below the field with no code.
         if(!sigAppearance.equals("false") && !imageData.equals("false")){
        
        String imageUrlData = null;

        // The three alternatives together cover every case except the common-name option with a
        // stamp. For example, includeCommonName true with companyStamp "false" draws the signature
        // image alone, while true with a stamp URL goes to the merging branch.
        if (includeCommonName && companyStamp.equals("false") || !includeCommonName && !companyStamp.equals("false") || !includeCommonName && companyStamp.equals("false")) {
            // The image is downloaded once and then reused from the static cache by every listed
            // page and by later calls.
            if (loadedAppImageData.equals("")) {
                try {

                    System.out.println("Reading signature image from url");

                    System.out.println("signature image---- " + imageData);

                    imageUrlData = HttpsConnection.DownloadSource(imageData);

                    System.out.println("signature image Data length "+imageUrlData.length());

                    loadedAppImageData = imageUrlData;

                } catch (Exception e) {
                    System.out.println("Error in reading image from url");
                    e.printStackTrace();
                }
            }

            // Each listed page gets a fresh Image decoded from the same cached text and positioned
            // by the same rules. It is added to that page's over content, so it lies on top of the
            // page text.
            for (int i = 0; i < signatureOnPage.length; i++) {

                Image image = null;
                try {

                    image = Image.getInstance(Base64.decode(loadedAppImageData));

                    // isLoc and an empty rList both place every page's image against
                    // signRectangle; otherwise rList.get(i) supplies the field for the i-th listed
                    // page.
                    if (isLoc) {
                   
                        System.out.println("location selected");
                    
                        System.out.println("sigAppearance "+sigAppearance);
                    
                       float imgTop = signRectangle.getTop();
                       float imgBottom = signRectangle.getBottom();
                       float imgLeft = signRectangle.getLeft();
                       float imgRight = signRectangle.getRight();
                         System.out.println("imgLoc "+imgTop);
                       // appearance 1/2: image above or below the field, 3/4: beside it
                       if(sigAppearance.equals("1")){
                           
                           // The offsets follow from the 125 by 65 size set below. top+5 leaves a
                           // 5-unit gap above the field, bottom-70 puts the image's top 5 units
                           // under it, and left-130 ends it 5 units left of the field. Code 1 goes
                           // above unless the field top is 715 or more; for example, top 720 puts
                           // it at bottom-70.
                           if(imgTop < 715){
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                           } else{
                               
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                           }
                       } else if(sigAppearance.equals("2")){
                           
                           // Code 2 goes below the field unless the field bottom is under 70; for
                           // example, bottom 60 moves the image up to top+5.
                           if(imgBottom < 70){
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                           
                           }
                       } else if(sigAppearance.equals("3")){
                           
                            // Code 3 goes left of the field unless its left edge is under 130; for
                            // example, left 100 puts the image at right+5 instead.
                            if(imgLeft < 130){
                               image.setAbsolutePosition(signRectangle.getRight()+5, signRectangle.getBottom());
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft()-130, signRectangle.getBottom());
                           
                           }
                       } else if(sigAppearance.equals("4")){
                           
                            // Code 4 goes right of the field unless its right edge is 470 or more;
                            // for example, right 500 moves it to left-130. A code outside 1 to 4
                            // sets no position at all.
                            if(imgRight < 470){
                               image.setAbsolutePosition(signRectangle.getRight()+5, signRectangle.getBottom());
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft()-130, signRectangle.getBottom());
                           
                           }
                       }
                        
                    } else {
                        
                        if (rList.size() == 0) {

                        System.out.println("sigAppearance "+sigAppearance);
                    
                       float imgTop = signRectangle.getTop();
                       float imgBottom = signRectangle.getBottom();
                       float imgLeft = signRectangle.getLeft();
                       float imgRight = signRectangle.getRight();
                       if(sigAppearance.equals("1")){
                           
                          if(imgTop < 715){
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                           } else{
                               
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                           }
                       } else if(sigAppearance.equals("2")){
                            System.out.println("imgBottom -- "+imgBottom);
                           // Only this branch uses 101 as the limit for code 2. A field bottom of
                           // 90 therefore moves the image above here, but below in the isLoc and
                           // rList branches.
                           if(imgBottom < 101){
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                           
                           }
                       } else if(sigAppearance.equals("3")){
                           
                            if(imgLeft < 130){
                               image.setAbsolutePosition(signRectangle.getRight()+5, signRectangle.getBottom());
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft()-130, signRectangle.getBottom());
                           
                           }
                       } else if(sigAppearance.equals("4")){
                           
                            if(imgRight < 470){
                               image.setAbsolutePosition(signRectangle.getRight()+5, signRectangle.getBottom());
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft()-130, signRectangle.getBottom());
                           
                           }
                       }

                    }
                    else {

                        // The cast expects Rectangles in rList, and the list must be at least as
                        // long as signatureOnPage, because an index past its end throws an
                        // IndexOutOfBoundsException that is not caught here.
                        Rectangle listrect = (Rectangle) rList.get(i);
                        System.out.println("sigAppearance "+sigAppearance);
                    
                       float imgTop = listrect.getTop();
                       float imgBottom = listrect.getBottom();
                       float imgLeft = listrect.getLeft();
                       float imgRight = listrect.getRight();
                     System.out.println("imgTop "+imgTop);
                     System.out.println("imgBottom "+imgBottom);
                     if(sigAppearance.equals("1")){
                           
                           System.out.println("bottom "+listrect.getTop()+5);
                           if(imgTop < 715){
                               image.setAbsolutePosition(listrect.getLeft(), listrect.getTop()+5);
                           } else{
                               
                               image.setAbsolutePosition(listrect.getLeft(), listrect.getBottom()-70);
                           }
                       } else if(sigAppearance.equals("2")){
                           
                           System.out.println("bottom "+listrect.getBottom());
                           if(imgBottom < 70){
                               image.setAbsolutePosition(listrect.getLeft(), listrect.getTop()+5);
                           } else {
                               image.setAbsolutePosition(listrect.getLeft(), listrect.getBottom()-70);
                           
                           }
                       } else if(sigAppearance.equals("3")){
                           
                            if(imgLeft < 130){
                               image.setAbsolutePosition(listrect.getRight()+5, listrect.getBottom());
                           } else {
                               image.setAbsolutePosition(listrect.getLeft()-130, listrect.getBottom());
                           
                           }
                       } else if(sigAppearance.equals("4")){
                           
                            if(imgRight < 470){
                               image.setAbsolutePosition(listrect.getRight()+5, listrect.getBottom());
                           } else {
                               image.setAbsolutePosition(listrect.getLeft()-130, listrect.getBottom());
                           
                           }
                       }

                }
                    }

                    // setAbsolutePosition fixes only the lower-left corner, so scaling afterwards
                    // keeps the placement. Every image ends up 125 by 65 whatever its source size,
                    // which does not keep the aspect ratio.
                    image.scaleAbsoluteWidth(125f);
                    image.scaleAbsoluteHeight(65f);

                } catch (BadElementException ex) {
                    myLogger.error(ex.getMessage(), ex);
                } catch (MalformedURLException ex) {
                    myLogger.error(ex.getMessage(), ex);
                } catch (IOException ex) {
                    myLogger.error(ex.getMessage(), ex);
                }
                // Data that is no image, such as the text of a failed download, is dropped from the
                // cache so that the next signing downloads it again, and this signing fails.
                if (image == null) {
                    loadedAppImageData = "";
                    return "failure";
                }

                // signatureOnPage holds 1-based page numbers, the same numbering the reader and
                // stamper use.
                PdfContentByte pb = stp.getOverContent(signatureOnPage[i]);

                try {
                    pb.addImage(image);

                    pb = null;

                } catch (DocumentException ex) {
                    myLogger.error(ex.getMessage(), ex);
                }

            }

        } else{
            
            
             // Only one case reaches here: the common-name option with a stamp. Stamp and
             // signature are downloaded fresh on each call, bypassing the caches, and merged into
             // one picture.
             if(includeCommonName && !companyStamp.equals("false")){ // company stamp merged side by side with the signature image
                 
      int maxHeight = 0, minHeight = 0;
      java.awt.image.BufferedImage stampImage = null, signatureImage = null;
String merged = null;
        String companystampimgdata = null;
        String signimagedata = null;


        ByteArrayInputStream stampImageStream = null;
        ByteArrayInputStream signatureImageStream = null;
        
      try {
          
          System.out.println("company stamp:" + companyStamp);
          System.out.println("imagedata:" + imageData);

          try {

                                companystampimgdata = HttpsConnection.DownloadSource(companyStamp);
                                signimagedata = HttpsConnection.DownloadSource(imageData);

                                // Both downloads are treated as Base64 text. ImageIO.read returns
                                // null for bytes no installed reader understands, and any
                                // exception leaves the images null, which the check below turns
                                // into "failure".
                                stampImageStream = new ByteArrayInputStream(Base64.decode(companystampimgdata));
                                signatureImageStream = new ByteArrayInputStream(Base64.decode(signimagedata));

                                stampImage = ImageIO.read(stampImageStream);
                                signatureImage = ImageIO.read(signatureImageStream);

                                // For example, a stamp 80 high and a signature 50 high give
                                // maxHeight 80 and minHeight 50.
                                maxHeight = stampImage.getHeight() > signatureImage.getHeight() ? stampImage.getHeight() : signatureImage.getHeight();
                                minHeight = stampImage.getHeight() < signatureImage.getHeight() ? stampImage.getHeight() : signatureImage.getHeight();

                            } catch (Exception ex) {
                                java.util.logging.Logger.getLogger(PdfSigner.class
                                        .getName()).log(Level.SEVERE, null, ex);
                            }
      
      
                      } catch (Exception ex) {
                          java.util.logging.Logger.getLogger(PdfSigner.class
                                  .getName()).log(Level.SEVERE, null, ex);
                      }
      // A stamp or signature image that cannot be read fails the signing of this file.
      if (stampImage == null || signatureImage == null) {
          return "failure";
      }

      // The vertical offset of the signature image: half the height difference, which centres
      // the shorter image. With heights 100 and 50 it is (100-50)/2 = 25.
      int signatureOffsetY = (maxHeight - minHeight) / 2;

      // The canvas is as wide as both images together and as tall as the taller one. In ARGB, any
      // area neither image covers stays transparent. The stamp starts at the left edge and the
      // signature right after its width.
      java.awt.image.BufferedImage combined = new java.awt.image.BufferedImage(stampImage.getWidth() + signatureImage.getWidth(), maxHeight, java.awt.image.BufferedImage.TYPE_INT_ARGB);

      Graphics g = combined.getGraphics();
      g.drawImage(stampImage, 0, 0, null);
      g.drawImage(signatureImage, stampImage.getWidth(), signatureOffsetY, null);
      g.dispose();

      java.io.ByteArrayOutputStream bos = null;

      try {
          
          bos = new java.io.ByteArrayOutputStream();
        
          // Re-encoding as PNG and then Base64 lets the merged picture go through the same
          // Image.getInstance(Base64.decode(...)) path as downloaded images.
          ImageIO.write(combined, "PNG", bos);

          byte[] bytes = bos.toByteArray();
          
          
          merged = new String(Base64.encode(bytes));
          
      } catch (IOException ex) {
          
          java.util.logging.Logger.getLogger(PdfSigner.class.getName()).log(Level.SEVERE, null, ex);
      }
                 
                 
                 
         // The merged picture is placed with the same appearance codes and limits as the signature
         // image alone, one copy per listed page.
         for (int i = 0; i < signatureOnPage.length; i++) {

               

                Image image = null;
                try {
                    
                    image = Image.getInstance(Base64.decode(merged));
                    
                if (isLoc) {
                   
                    System.out.println("location selected");
                    
                    System.out.println("sigAppearance "+sigAppearance);
                    
                        float imgTop = signRectangle.getTop();
                        float imgBottom = signRectangle.getBottom();
                        float imgLeft = signRectangle.getLeft();
                        float imgRight = signRectangle.getRight();
                       
                         System.out.println("imgLoc "+imgTop);
                      
                       if(sigAppearance.equals("1")){
                           
                           if(imgTop < 715){
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                           } else{
                               
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                           }
                       } else if(sigAppearance.equals("2")){
                           
                           if(imgBottom < 70){
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                           
                           }
                       } else if(sigAppearance.equals("3")){
                           
                            if(imgLeft < 130){
                               image.setAbsolutePosition(signRectangle.getRight()+5, signRectangle.getBottom());
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft()-130, signRectangle.getBottom());
                           
                           }
                       } else if(sigAppearance.equals("4")){
                           
                            if(imgRight < 470){
                               image.setAbsolutePosition(signRectangle.getRight()+5, signRectangle.getBottom());
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft()-130, signRectangle.getBottom());
                           
                           }
                       }
                } else {
                    
                    if (rList.size() == 0) {
                        
                         System.out.println("sigAppearance "+sigAppearance);
                        
                        float imgTop = signRectangle.getTop();
                        float imgBottom = signRectangle.getBottom();
                        float imgLeft = signRectangle.getLeft();
                        float imgRight = signRectangle.getRight();
                       if(sigAppearance.equals("1")){
                           
                          if(imgTop < 715){
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                           } else{
                               
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                           }
                       } else if(sigAppearance.equals("2")){
                           
                           System.out.println("imgBottom -- "+imgBottom);
                           if(imgBottom < 101){
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                           
                           }
                       } else if(sigAppearance.equals("3")){
                           
                            if(imgLeft < 130){
                               image.setAbsolutePosition(signRectangle.getRight()+5, signRectangle.getBottom());
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft()-130, signRectangle.getBottom());
                           
                           }
                       } else if(sigAppearance.equals("4")){
                           
                            if(imgRight < 470){
                               image.setAbsolutePosition(signRectangle.getRight()+5, signRectangle.getBottom());
                           } else {
                               image.setAbsolutePosition(signRectangle.getLeft()-130, signRectangle.getBottom());
                           
                           }
                       }
                        
                       
                    } else{
                            Rectangle listrect = (Rectangle) rList.get(i);
                            
                            System.out.println("sigAppearance "+sigAppearance);
                    
                       float imgTop = listrect.getTop();
                       float imgBottom = listrect.getBottom();
                       float imgLeft = listrect.getLeft();
                       float imgRight = listrect.getRight();
                     System.out.println("imgTop "+imgTop);
                     System.out.println("imgBottom "+imgBottom);
                     if(sigAppearance.equals("1")){
                           
                           System.out.println("bottom "+listrect.getTop()+5);
                           if(imgTop < 715){
                               image.setAbsolutePosition(listrect.getLeft(), listrect.getTop()+5);
                           } else{
                               
                               image.setAbsolutePosition(listrect.getLeft(), listrect.getBottom()-70);
                           }
                       } else if(sigAppearance.equals("2")){
                           
                           System.out.println("bottom "+listrect.getBottom());
                           if(imgBottom < 70){
                               image.setAbsolutePosition(listrect.getLeft(), listrect.getTop()+5);
                           } else {
                               image.setAbsolutePosition(listrect.getLeft(), listrect.getBottom()-70);
                           
                           }
                       } else if(sigAppearance.equals("3")){
                           
                            if(imgLeft < 130){
                               image.setAbsolutePosition(listrect.getRight()+5, listrect.getBottom());
                           } else {
                               image.setAbsolutePosition(listrect.getLeft()-130, listrect.getBottom());
                           
                           }
                       } else if(sigAppearance.equals("4")){
                           
                            if(imgRight < 470){
                               image.setAbsolutePosition(listrect.getRight()+5, listrect.getBottom());
                           } else {
                               image.setAbsolutePosition(listrect.getLeft()-130, listrect.getBottom());
                           
                           }
                       }
                  }
                }
                
                // It is squeezed into the same 125 by 65 box; for example, a 200-wide stamp plus a
                // 200-wide signature shrink from 400 units across to 125.
                image.scaleAbsoluteWidth(125f);
                image.scaleAbsoluteHeight(65f);
                  
                    
                } catch (BadElementException ex) {
                     myLogger.error(ex.getMessage(), ex);
                } catch (MalformedURLException ex) {
                     myLogger.error(ex.getMessage(), ex);
                } catch (IOException ex) {
                     myLogger.error(ex.getMessage(), ex);
                }

                // Each listed page gets the merged picture on its over content, above the page
                // text.
                PdfContentByte pb = stp.getOverContent(signatureOnPage[i]);

                try {

                    pb.addImage(image);

                    bos.close();

                    pb = null;

                } catch (DocumentException ex) {
                     myLogger.error(ex.getMessage(), ex);
                }

         }
         
         
         
        }

       

    }
         
         }
         else if(imageData!= null && !imageData.equals("false")){
       
             // sigAppearance is "false" here, so there is no side code and images go only above or
             // below the field. With a stamp and the common-name option, stamp and signature are
             // merged exactly as in the branch above.
             if (companyStamp!= null && !(companyStamp.equals("false")) && includeCommonName) {
                 
                System.out.println("Reading image from url");


      int maxHeight = 0, minHeight = 0;
      BufferedImage stampImage = null, signatureImage = null;
String merged = null;
        String companystampimgdata = null;
        String signimagedata = null;


        ByteArrayInputStream stampImageStream = null;
        ByteArrayInputStream signatureImageStream = null;
        
      try {

          System.out.println("company stamp:" + companyStamp);
          System.out.println("imagedata:" + imageData);

          try {

                                companystampimgdata = HttpsConnection.DownloadSource(companyStamp);
                                signimagedata = HttpsConnection.DownloadSource(imageData);

                                stampImageStream = new ByteArrayInputStream(Base64.decode(companystampimgdata));
                                signatureImageStream = new ByteArrayInputStream(Base64.decode(signimagedata));

                                stampImage = ImageIO.read(stampImageStream);
                                signatureImage = ImageIO.read(signatureImageStream);

                                maxHeight = stampImage.getHeight() > signatureImage.getHeight() ? stampImage.getHeight() : signatureImage.getHeight();
                                minHeight = stampImage.getHeight() < signatureImage.getHeight() ? stampImage.getHeight() : signatureImage.getHeight();

                            } catch (Exception ex) {
                                java.util.logging.Logger.getLogger(PdfSigner.class
                                        .getName()).log(Level.SEVERE, null, ex);
                            }
      
      
                      } catch (Exception ex) {
                          java.util.logging.Logger.getLogger(PdfSigner.class
                                  .getName()).log(Level.SEVERE, null, ex);
                      }
      if (stampImage == null || signatureImage == null) {
          return "failure";
      }

      int signatureOffsetY = (maxHeight - minHeight) / 2;

      java.awt.image.BufferedImage combined = new java.awt.image.BufferedImage(stampImage.getWidth() + signatureImage.getWidth(), maxHeight, java.awt.image.BufferedImage.TYPE_INT_ARGB);

      Graphics g = combined.getGraphics();
      g.drawImage(stampImage, 0, 0, null);
      g.drawImage(signatureImage, stampImage.getWidth(), signatureOffsetY, null);
      g.dispose();

      java.io.ByteArrayOutputStream bos = null;

      try {
          
          bos = new java.io.ByteArrayOutputStream();
        
          ImageIO.write(combined, "PNG", bos);

          byte[] bytes = bos.toByteArray();
          
          
          merged = new String(Base64.encode(bytes));
          
      } catch (IOException ex) {
          
          java.util.logging.Logger.getLogger(PdfSigner.class.getName()).log(Level.SEVERE, null, ex);
      }

      for (int i = 0; i < signatureOnPage.length; i++) {

          Image image = null;
          try {

              image = Image.getInstance(Base64.decode(merged));
              
              
              if (isLoc) {
              
                  System.out.println("location selected");
                  
                  float fieldTop = signRectangle.getTop();
                  
                  System.out.println("imgLoc "+fieldTop);
                  
                  System.out.println("x1 - " + signRectangle.getLeft());
                  System.out.println("y1 - " + signRectangle.getBottom());
                  System.out.println("x2 - " + signRectangle.getWidth());
                  System.out.println("y2 - " + signRectangle.getTop());
              
                  // Only the code-1 rule applies without an appearance code: the image goes above
                  // the field at top+5, or below at bottom-70 when the top is 715 or more.
                  if(fieldTop < 715){
                      
                      image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                      
                  } else {
                      image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                  }
              
              } else {
                  
                  // The field is chosen in the same order as above: isLoc first, then an empty
                  // rList, then the i-th rList entry.
                  if (rList.size() == 0) {
                  
                      float fieldTop = signRectangle.getTop();
                  
                      System.out.println("imgLoc "+fieldTop);
                        if(fieldTop < 715){
                      
                          image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                      
                      } else {
                          image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                      }
                  
                  }
                  else {
                      
                      Rectangle listrect = (Rectangle) rList.get(i);
                      
                       float fieldTop = listrect.getTop();
                       
                        System.out.println("imgLoc2 "+fieldTop);
                        if(fieldTop < 715){
                            System.out.println("bottom "+listrect.getTop()+5);
                            image.setAbsolutePosition(listrect.getLeft(), listrect.getTop()+5);
                      
                      }  else {
                            System.out.println("bottom "+listrect.getBottom());
                            image.setAbsolutePosition(listrect.getLeft(), listrect.getBottom()-70);
                      }
                  
                  }
              }
             
                             // The merged picture is again forced to 125 by 65 after positioning.
                             image.scaleAbsoluteWidth(125f);
                             image.scaleAbsoluteHeight(65f);
             
          } catch (BadElementException ex) {
               myLogger.error(ex.getMessage(), ex);
          } catch (MalformedURLException ex) {
              myLogger.error(ex.getMessage(), ex);
          } catch (IOException ex) {
               myLogger.error(ex.getMessage(), ex);
          }

          PdfContentByte pb = stp.getOverContent(signatureOnPage[i]);

          try {

              pb.addImage(image);

              pb = null;

          } catch (DocumentException ex) {
               myLogger.error(ex.getMessage(), ex);
          }

      }

      
  
                
            } else if((companyStamp.equals("false") && !includeCommonName) || (!companyStamp.equals("false") && !companyStamp.equals("null") && !includeCommonName) || (includeCommonName && companyStamp.equals("false"))) {
             // Every remaining combination reaches here except companyStamp "null" without the
             // common-name option, which draws nothing. For example, no stamp and no common name,
             // or a stamp URL without common name, draws the cached signature image alone.
             String imageUrlData = null;
                // As in the coded branch, the signature image comes from the static cache and is
                // downloaded only when the cache is empty.
                if (loadedAppImageData.equals("")) {
                    try {

                        System.out.println("Reading signature image from url");

                        System.out.println("signature image---- " + imageData);

                        imageUrlData = HttpsConnection.DownloadSource(imageData);

                        System.out.println("signature image Data length "+imageUrlData.length());

                        loadedAppImageData = imageUrlData;

                    } catch (Exception e) {
                        System.out.println("Error in reading image from url");
                        e.printStackTrace();
                    }
                }
                
            for (int i = 0; i < signatureOnPage.length; i++) {
               
                Image image = null;
                try {

                    image = Image.getInstance(Base64.decode(loadedAppImageData));
                    
                    
                    if (isLoc) {
              
                  System.out.println("location selected");
                  
                  float fieldTop = signRectangle.getTop();
                  
                  System.out.println("imgLoc "+fieldTop);
                  
                  System.out.println("x1 - " + signRectangle.getLeft());
                  System.out.println("y1 - " + signRectangle.getBottom());
                  System.out.println("x2 - " + signRectangle.getWidth());
                  System.out.println("y2 - " + signRectangle.getTop());
              
                  if(fieldTop < 715){
                      
                      image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                      
                  } else {
                      image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                  }
               
              } else {
                  
                  if (rList.size() == 0) {
                  
                      float fieldTop = signRectangle.getTop();
                  
                      System.out.println("imgLoc "+fieldTop);
                        if(fieldTop < 715){
                      
                          image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                      
                      } else {
                          image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                      }
                  
                  }
                  else {
                      
                      Rectangle listrect = (Rectangle) rList.get(i);
                      
                       float fieldTop = listrect.getTop();
                       
                        System.out.println("imgLoc2 "+fieldTop);
                        if(fieldTop < 715){
                            System.out.println("bottom "+listrect.getTop()+5);
                            image.setAbsolutePosition(listrect.getLeft(), listrect.getTop()+5);
                      
                      }  else {
                            System.out.println("bottom "+listrect.getBottom());
                            image.setAbsolutePosition(listrect.getLeft(), listrect.getBottom()-70);
                      }
                  
                  }
              }
                             // The signature image is forced to 125 by 65 after its lower-left
                             // corner is set.
                             image.scaleAbsoluteWidth(125f);
                             image.scaleAbsoluteHeight(65f);

                } catch (BadElementException ex) {
                     myLogger.error(ex.getMessage(), ex);
                } catch (MalformedURLException ex) {
                     myLogger.error(ex.getMessage(), ex);
                } catch (IOException ex) {
                     myLogger.error(ex.getMessage(), ex);
                }
                if (image == null) {
                    loadedAppImageData = "";
                    return "failure";
                }

                PdfContentByte pb = stp.getOverContent(signatureOnPage[i]);

                try {

                    pb.addImage(image);

                    pb = null;

                } catch (DocumentException ex) {
                     myLogger.error(ex.getMessage(), ex);
                }

         }
            }
             
             
         } 
        
        else {
            
            // With no signature image, only a stamp with the common-name option is drawn, and any
            // other combination leaves the pages without an image. The stamp is downloaded fresh,
            // bypassing the cache.
            if (imageData.equals("false") && !(companyStamp.equals("false"))  && !(companyStamp.equals("null")) && includeCommonName) {
                 System.out.println("inside only companystamp with green tick mark");
                        
      int maxHeight = 0, minHeight = 0;
      java.awt.image.BufferedImage stampImage = null;
String merged = null;
        String companystampimgdata = null;


        ByteArrayInputStream stampImageStream = null;
        
      try {

          System.out.println("company stamp:" + companyStamp);
          System.out.println("imagedata:" + imageData);
          

          try {

                                companystampimgdata = HttpsConnection.DownloadSource(companyStamp);

                                stampImageStream = new ByteArrayInputStream(Base64.decode(companystampimgdata));

                                stampImage = ImageIO.read(stampImageStream);

                            } catch (Exception ex) {
                                java.util.logging.Logger.getLogger(PdfSigner.class
                                        .getName()).log(Level.SEVERE, null, ex);
                            }
      
      
                      } catch (Exception ex) {
                          java.util.logging.Logger.getLogger(PdfSigner.class
                                  .getName()).log(Level.SEVERE, null, ex);
                      }
      if (stampImage == null) {
          return "failure";
      }

      

      // Copying the stamp onto an ARGB canvas of its own size yields a PNG with an alpha channel,
      // whatever the source format.
      java.awt.image.BufferedImage combined = new java.awt.image.BufferedImage(stampImage.getWidth(), stampImage.getHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);

      Graphics g = combined.getGraphics();
      g.drawImage(stampImage, 0, 0, null);
      g.dispose();

      java.io.ByteArrayOutputStream bos = null;

      try {
          
          bos = new java.io.ByteArrayOutputStream();
        
          ImageIO.write(combined, "PNG", bos);

          byte[] bytes = bos.toByteArray();
          
          
          merged = new String(Base64.encode(bytes));
          
      } catch (IOException ex) {
          
          java.util.logging.Logger.getLogger(PdfSigner.class.getName()).log(Level.SEVERE, null, ex);
      }

      // The stamp picture is placed above or below the field by the same code-1 rule, one copy per
      // listed page.
      for (int i = 0; i < signatureOnPage.length; i++) {
                
                

                Image image = null;
                try {

                    image = Image.getInstance(Base64.decode(merged));
                    
                    
                    if (isLoc) {
              
                  System.out.println("location selected");
                  
                  float fieldTop = signRectangle.getTop();
                  
                  System.out.println("imgLoc "+fieldTop);
                  
                  System.out.println("x1 - " + signRectangle.getLeft());
                  System.out.println("y1 - " + signRectangle.getBottom());
                  System.out.println("x2 - " + signRectangle.getWidth());
                  System.out.println("y2 - " + signRectangle.getTop());
              
                  if(fieldTop < 715){
                      
                      image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                      
                  } else {
                      image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                  }
              
              } else {
                  
                  if (rList.size() == 0) {
                  
                      float fieldTop = signRectangle.getTop();
                  
                      System.out.println("imgLoc "+fieldTop);
                        if(fieldTop < 715){
                      
                          image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getTop()+5);
                      
                      } else {
                          image.setAbsolutePosition(signRectangle.getLeft(), signRectangle.getBottom()-70);
                      }
                  
                  }
                  else {
                      
                      Rectangle listrect = (Rectangle) rList.get(i);
                      
                       float fieldTop = listrect.getTop();
                       
                        System.out.println("imgLoc2 "+fieldTop);
                        if(fieldTop < 715){
                            System.out.println("bottom "+listrect.getTop()+5);
                            image.setAbsolutePosition(listrect.getLeft(), listrect.getTop()+5);
                      
                      }  else {
                            System.out.println("bottom "+listrect.getBottom());
                            image.setAbsolutePosition(listrect.getLeft(), listrect.getBottom()-70);
                      }
                  
                  }
              }
                    
                    image.scaleAbsoluteWidth(125f);
                    image.scaleAbsoluteHeight(65f);

                } catch (BadElementException ex) {
                     myLogger.error(ex.getMessage(), ex);
                } catch (MalformedURLException ex) {
                    myLogger.error(ex.getMessage(), ex);
                } catch (IOException ex) {
                     myLogger.error(ex.getMessage(), ex);
                }

                PdfContentByte pb = stp.getOverContent(signatureOnPage[i]);

                try {

                    pb.addImage(image);

                    pb = null;
                    
                    bos.close();

                } catch (DocumentException ex) {
                     myLogger.error(ex.getMessage(), ex);
                }

            }
      
            }
        
        }

        
        // The visible field uses the first rList rectangle when the list is non-empty, otherwise
        // signRectangle, and lies on the first listed page. The null name lets iText generate a
        // field name. An empty signatureOnPage array throws here, outside the catch.
        if (isVisible) {
            try {
               
                  sap.setVisibleSignature(rList.isEmpty() ? signRectangle : (Rectangle) rList.get(0), signatureOnPage[0], null);
                  
            
            } catch (IllegalArgumentException ex) {
                myLogger.error(ex.getMessage(), ex);
                
                // A field the appearance rejects returns "e1007" without signing.
                return "e1007";        
            }
            
        }
         
        
        // In single-signature mode the document is certified with no changes allowed, so a later
        // signature or edit breaks that certification. Multi-signature mode adds an approval
        // signature that leaves room for more.
        if (isMultipleAllowed) {
            sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        } else {
            sap.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
        }

        try { 
            
        // iText builds the CMS structure from the algorithm names returned here and calls sign
        // with the bytes to be signed. The names must therefore match the JCA algorithm used
        // below, and pk must be an RSA key.
        ExternalSignature externalsignature = new ExternalSignature() {
            @Override
            public String getHashAlgorithm() {
                return "SHA256";
            }

            @Override
            public String getEncryptionAlgorithm() {
                return "RSA";
            }

            @Override
            public byte[] sign(byte[] message) throws GeneralSecurityException {
                Signature signer = Signature.getInstance("SHA256withRSA");

                signer.initSign(pk);
                signer.update(message);
                return signer.sign();
            }
            
            
        };
         
        
       
       
        // No OCSP client is ever built, so revocation data can only come from the CRLs collected
        // below.
        Collection<CrlClient> crlList = new ArrayList<CrlClient>();
        OcspClient ocspClient = null;
        
      
        // Only the literal "none", in any case, skips timestamping. Credentials are sent to the
        // server only when both the user name and the password are non-empty.
        if (!(tsaURL.equalsIgnoreCase("none"))) {
          
            if(!tsaUserName.isEmpty() && !tsaPassword.isEmpty()){
               System.out.println("creating tsc client with username and password");
            loadedTsc = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword);
            }else { 
            System.out.println("creating tsc client without username and password");
           loadedTsc = new TSAClientBouncyCastle(tsaURL);
            }
            
            System.out.println("chain length line 559 pdfSigner class :" + chain.length);
            if(tsaLtv.equalsIgnoreCase("true") && (chain.length < 0)){
                
                System.out.println("Certificate chain length invalid");
                return "failure - Insufficient certificate chain";
            }
            
            // LTV: embed the CRL of every certificate in the chain
            if (tsaLtv.equalsIgnoreCase("true")) {  
            // Each certificate in the chain that names a CRL URL has its CRL downloaded and
            // embedded; certificates without one are skipped. DownloadCRL returns Base64 text, or
            // a message starting with "failure" that ends the call before signing.
            for (int k = 0; k < chain.length; k++) {
                X509Certificate certificate = (X509Certificate) chain[k];
                String crlUrl = CertificateUtil.getCRLURL(certificate);
                System.out.println("Certificate CRL: " + crlUrl);
                if (crlUrl != null) {
                    DownloadCRL downloadCRL = new DownloadCRL();
                    String crlBase64 = downloadCRL.fileUrl(crlUrl);
                    if(crlBase64.startsWith("failure")){
                        System.out.println("failure - Unable to download the CRL");
                        return "failure - Unable to download the CRL";
                    }
                  // CrlClientOffline hands iText the CRL bytes already downloaded, so signing
                  // needs no further network access for revocation data.
                  CrlClient crlClient = new CrlClientOffline(Base64.decode(crlBase64));
                    crlList.add(crlClient);
                  
                }  
            
            }
            
            System.out.println("Generating crl bytes" + crlList);
            // The collected list replaces the empty one passed to signDetached only when LTV is
            // on.
            loadedCrlList = crlList;
           
            }
            
          
        }

        // A new BouncyCastle provider object is registered on each call. Security.addProvider
        // ignores it when a provider of that name is already installed, and signDetached looks up
        // the provider by that name for digesting.
        BouncyCastleProvider bcProvider = new BouncyCastleProvider();
        Security.addProvider(bcProvider);
        
        System.out.println("value of tsaLTV variable at 592 :"+tsaLtv);
        System.out.println("value of loadedCrlList variable at 593 :"+loadedCrlList);
                         System.out.println("value of loadedTsc variable at 594 :"+loadedTsc);
        
            // signDetached hashes the signed byte ranges, calls the external signature, adds the
            // CRLs and the timestamp, writes the result into the reserved space and closes the
            // stamper. An estimated size of 0 lets iText size that space itself, and nothing may
            // be added to the stamper afterwards.
            MakeSignature.signDetached(sap, externalsignature, chain, loadedCrlList, ocspClient, loadedTsc, bcProvider.getName(), 0,true);
                      System.out.println("value of tsaLTV variable at 600 :"+tsaLtv);
        } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf guards against a null message. The three message texts, "An
                // internal error occurred." included, map to "canceled"; any other exception gives
                // "failure".
                if (String.valueOf(e.getLocalizedMessage()).contains("The operation was canceled by the user.")) {
                    return "canceled";
                }
                if (String.valueOf(e.getLocalizedMessage()).contains("An internal error occurred.")){
                    return "canceled";
                }
                  if (String.valueOf(e.getLocalizedMessage()).contains("The action was cancelled by the user.")){
                    return "canceled";
                }else {
                return "failure";
                }
                      
        }
        // Reached only when signDetached returned normally, so the signed document has been
        // written.
        return "success";
        
    }
}
