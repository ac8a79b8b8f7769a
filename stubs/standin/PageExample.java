/*
 * Stand-in for the web page that hosted the applet: it reads a properties file and calls the
 * applet's public methods in the page's order, then prints what the page read back.
 *   request=sign: [setSMTPRequest], setPDFProperties, setSignatureProperties, open, then the counts.
 *   request=f16:  setSMTPRequest, setF16Request, then getF16Status.
 */
package standin;

import java.io.FileInputStream;
import java.util.Properties;

import taldenex.Signeroffline;

public class PageExample {

    public static void main(String[] args) throws Exception {
        Properties page = new Properties();
        FileInputStream in = new FileInputStream(args[0]);
        page.load(in);
        in.close();
        Signeroffline applet = new Signeroffline();
        applet.init();
        if (page.containsKey("sendMail")) {
            applet.setSMTPRequest(Boolean.parseBoolean(page.getProperty("sendMail")), Boolean.parseBoolean(page.getProperty("nativeMail")),
                    page.getProperty("smtpHost"), page.getProperty("smtpUsername"), page.getProperty("smtpPassword"),
                    page.getProperty("smtpFrom"), page.getProperty("mailSubject"), page.getProperty("mailContent"),
                    Integer.parseInt(page.getProperty("smtpPort", "0")));
        }
        if ("f16".equals(page.getProperty("request"))) {
            applet.setF16Request(page.getProperty("certificateDetails"), page.getProperty("source1"), page.getProperty("source2"),
                    page.getProperty("mergeDestination"), page.getProperty("signDestination"), page.getProperty("imagePath"),
                    page.getProperty("csvPath"), page.getProperty("reason"), page.getProperty("location"),
                    page.getProperty("pagelevelSelection"));
            System.out.println("F16 status: " + applet.getF16Status());
        } else {
            applet.setPDFProperties(page.getProperty("inputDirectory"), page.getProperty("outputDirectory"), page.getProperty("password"),
                    page.getProperty("imagePath"), page.getProperty("isFolder"), page.getProperty("multipleSigning"),
                    page.getProperty("csvPath"), page.getProperty("tsaUrl"), page.getProperty("watermark"),
                    Boolean.parseBoolean(page.getProperty("showSignature")));
            applet.setSignatureProperties(page.getProperty("reason"), page.getProperty("location"), page.getProperty("pageLevelSelection"),
                    page.getProperty("verticalLocation"), page.getProperty("horizontalLocation"), page.getProperty("leftLocation"),
                    page.getProperty("bottomLocation"), page.getProperty("signatureWidth"), page.getProperty("signatureHeight"));
            applet.open(page.getProperty("certificateDetails"), page.getProperty("certificateType"), page.getProperty("allowed"),
                    page.getProperty("selectPage"), page.getProperty("pageNumbers"));
            System.out.println("Pages signed: " + applet.getPagecount());
            System.out.println("Documents signed: " + applet.getDocumentcount());
            System.out.println("Total documents: " + applet.getTotalCount());
        }
        System.exit(0);
    }
}
