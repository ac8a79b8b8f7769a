package F16;

import javax.swing.JDialog;

/**
 * Small non-modal progress window shown while a signing run is busy. Creating it shows nothing;
 * callers show and hide it with setVisible and update its text with change.
 */
public class F16Loader extends JDialog {

    public F16Loader() {
        super();
        initComponents();
        setLocationRelativeTo(null);
    }

    public F16Loader(JDialog owner) {
        // The false makes the window non-modal, so the caller keeps running while it is shown.
        super(owner, false);
        initComponents();
        setLocationRelativeTo(owner);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelText = new javax.swing.JLabel();

        // The close button does nothing and the window has no title bar, so only the caller's
        // setVisible(false) hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setUndecorated(true);
        setAlwaysOnTop(true);

        jLabelText.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelText.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelText.setText("Please wait....");
        jLabelText.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.GRAY));
        getContentPane().add(jLabelText, java.awt.BorderLayout.CENTER);

        // The constructors call setLocationRelativeTo after this, so centring uses this fixed
        // size.
        setSize(360, 60);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows the given text in the window.
     */
    public void change(String text) {
        System.out.println("Loader : " + text);
        jLabelText.setText(text);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelText;
    // End of variables declaration//GEN-END:variables
}
