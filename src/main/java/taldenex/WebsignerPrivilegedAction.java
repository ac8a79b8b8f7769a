package taldenex;

import java.security.PrivilegedAction;

import pro.signer.SignerDetails;

/**
 * Opens the signing dialog for the applet's open() call.
 */
public class WebsignerPrivilegedAction implements PrivilegedAction<Object> {

    private SignerDetails signerDetails;

    public WebsignerPrivilegedAction(SignerDetails signerDetails) {
        this.signerDetails = signerDetails;
    }

    public Object run() {
        // Always returns null; the dialog is opened by the Websigner constructor.
        new Websigner(signerDetails);
        return null;
    }
}
