/*
 * Presents a free-text message, a list of failed files with the failed mails below them, and an
 * optional button that writes the run's log to a PDF through CreatePDF. The text fields of this
 * object hold the values, so the setters can be called in any order, and showFiles rebuilds the
 * list from both parts on each call.
 */
package pro.signer;

import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import F16.CreatePDF;

/**
 * Modal summary window shown when some documents failed. The callers fill it with fetchMsg,
 * setMsg, setFiles, mailFailedFiles and setLogData, then call setVisible(true), which blocks until
 * OK closes it. Creating it shows nothing.
 */
public class Applet extends javax.swing.JDialog {

    /**
     * Held until setMsg copies it into the text area; it starts empty, so calling setMsg before
     * fetchMsg shows nothing.
     */
    String msg = "";
    String fileText = "";
    String mailText = "";
    /**
     * Stays null unless setLogData is given a value, and while it is null the download button
     * stays hidden.
     */
    String logData;

    public Applet() {
        // A null Frame owner with modal true makes a free-standing modal window, which the call
        // below centres on screen.
        super((java.awt.Frame) null, "Signing summary", true);
        initComponents();
        setSize(480, 420);
        setLocationRelativeTo(null);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaMsg = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaFiles = new javax.swing.JTextArea();
        jButtonDownload = new javax.swing.JButton();
        jButtonOK = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // With a null layout every component is placed only by its bounds, so moving or resizing
        // anything means changing these numbers and the window size set in the constructor.
        getContentPane().setLayout(null);

        jTextAreaMsg.setEditable(false);
        jTextAreaMsg.setLineWrap(true);
        jTextAreaMsg.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextAreaMsg);
        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(20, 20, 430, 140);

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel1.setText("Failed files");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 170, 200, 20);

        jTextAreaFiles.setEditable(false);
        jScrollPane2.setViewportView(jTextAreaFiles);
        getContentPane().add(jScrollPane2);
        jScrollPane2.setBounds(20, 195, 430, 130);

        jButtonDownload.setText("Download log file");
        // Hidden and disabled from the start; only setLogData switches it on.
        jButtonDownload.setVisible(false);
        jButtonDownload.setEnabled(false);
        jButtonDownload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDownloadActionPerformed(evt);
            }
        });
        getContentPane().add(jButtonDownload);
        jButtonDownload.setBounds(20, 340, 160, 23);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });
        getContentPane().add(jButtonOK);
        jButtonOK.setBounds(380, 340, 70, 23);
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOKActionPerformed
        dispose();
    }//GEN-LAST:event_jButtonOKActionPerformed

    private void jButtonDownloadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDownloadActionPerformed
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle("Enter the path to save the log file");
        // A folder may be picked as well as a file, and generatePDF then writes signer_log.pdf
        // inside that folder.
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jfc.setMultiSelectionEnabled(false);
        // Cancelling or closing the chooser returns without writing anything.
        if (jfc.showDialog(this, "Select") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String path = jfc.getSelectedFile().getAbsolutePath();
        System.out.println("Selected path " + path);
        String pdfStatus = new CreatePDF().generatePDF(path, logData);
        System.out.println("PdfStatus " + pdfStatus);
        // Compared by content: generatePDF returns "Success" only when the PDF was written and
        // "failure" otherwise.
        if ("Success".equals(pdfStatus)) {
            JOptionPane.showMessageDialog(this, "File downloaded Successfully.", "Log file", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, "Error in File downloading.", "Log file", JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_jButtonDownloadActionPerformed

    /**
     * Keeps the message; setMsg shows it.
     */
    public void fetchMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg() {
        jTextAreaMsg.setText(msg);
        // Moves the view back to the first line after the text is replaced.
        jTextAreaMsg.setCaretPosition(0);
    }

    /**
     * Lists the files that failed, one a line.
     */
    public void setFiles(List<String> files) {
        StringBuilder text = new StringBuilder();
        for (String file : files) {
            text.append(file).append("\n");
        }
        fileText = text.toString();
        showFiles();
    }

    /**
     * Shows the files whose mail failed below the failed files.
     */
    public void mailFailedFiles(String mailFiles) {
        // Trimming drops trailing line breaks, so the list does not end with blank lines.
        mailText = mailFiles.trim();
        showFiles();
    }

    private void showFiles() {
        // A blank line separates the two parts only when both have text: files "a.pdf\nb.pdf\n"
        // and mail text "c.pdf" give "a.pdf\nb.pdf\n\nc.pdf", while an empty file list gives just
        // "c.pdf".
        jTextAreaFiles.setText(fileText + (fileText.isEmpty() || mailText.isEmpty() ? "" : "\n") + mailText);
        jTextAreaFiles.setCaretPosition(0);
    }

    /**
     * Keeps the run's log and offers the download button for it.
     */
    public void setLogData(String logData) {
        this.logData = logData;
        // Passing null hides and disables the button again, so a later call can withdraw the
        // download.
        jButtonDownload.setVisible(logData != null);
        jButtonDownload.setEnabled(logData != null);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonDownload;
    private javax.swing.JButton jButtonOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextArea jTextAreaFiles;
    private javax.swing.JTextArea jTextAreaMsg;
    // End of variables declaration//GEN-END:variables
}
