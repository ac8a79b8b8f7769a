/*
 * Runs as a daemon thread that every 300 ms scans all showing AWT windows and acts on each one
 * once while it stays open, first recording its class name and visible text in seen. The kind of
 * window decides the answer: password dialogs get a queued PIN, signing dialogs get the first
 * certificate row and a button press, and file choosers get chooseFile. Message boxes get the
 * button that answer(...) returns, and the SMTP and certificate viewer dialogs are filled in or
 * closed. The thread starts in the constructor and reads the public fields as windows appear, so a
 * field takes effect only for windows shown after it is set.
 */
package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the program's dialogs from a background thread, as a person would: types the token
 * PIN, picks the first certificate row and presses the dialog's main button, answers message
 * boxes, and records what every window said.
 */
public class DialogDriver extends Thread {

    /**
     * Written by the driver thread and read by tests; all() holds the list's lock while joining,
     * as iterating a synchronized list requires.
     */
    public final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * PINs typed into PasswordDialog in order; once the queue is empty, Pki.PIN is typed instead.
     * After the constructor fills it, only the driver thread polls it.
     */
    public final LinkedList<String> pins = new LinkedList<String>();
    /** Button pressed in the signing dialogs (Websigner, F16Signer). */
    public String mainButton = "Sign";
    /**
     * When true, the first signing dialog opens View Certificate first; the flag clears itself so
     * the dialog is signed on a later pass.
     */
    public boolean viewCertificateFirst = false;
    /** Host, user name, password and sender typed into the SMTP settings dialog, opened first. */
    public String[] smtp;
    /** File chosen in a file chooser. */
    public File chooseFile;
    /**
     * Windows already acted on; weak keys let disposed windows drop out, and a hidden window is
     * removed so a reused dialog is handled again when shown.
     */
    private final Map<Window, Boolean> handled = new WeakHashMap<Window, Boolean>();
    /**
     * Volatile so that finish() on the test thread stops the loop; the thread ends after its
     * current sleep and scan.
     */
    private volatile boolean running = true;

    public DialogDriver(String... pins) {
        // Daemon, so a driver left running does not keep the JVM alive.
        setDaemon(true);
        Collections.addAll(this.pins, pins);
        start();
    }

    /** The button to press on a message box; by default the first one. */
    protected String answer(String message, List<String> buttons) {
        // Exit prompts are answered Yes; any other box gets the first button in component order.
        // Subclasses can override this to pick differently.
        if (message.startsWith("Do you want to exit")) {
            return "Yes";
        }
        return buttons.get(0);
    }

    public void finish() {
        running = false;
    }

    public String all() {
        synchronized (seen) {
            return String.join("\n", seen);
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(300);
                // A window is marked before act runs, so when act throws, for example on a missing
                // button, the error is printed and the window is not retried while it stays open,
                // unless act unmarked it first.
                for (Window window : Window.getWindows()) {
                    if (!window.isShowing()) {
                        handled.remove(window);
                    } else if (!handled.containsKey(window)) {
                        handled.put(window, Boolean.TRUE);
                        act(window);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void act(final Window window) throws Exception {
        String type = window.getClass().getSimpleName();
        final List<Component> all = new ArrayList<Component>();
        collect(window, all);
        // Loader windows are only unmarked, never recorded or answered, so every pass looks at
        // them again.
        if (type.equals("Loader") || type.equals("F16Loader")) {
            handled.remove(window);
            return;
        }
        StringBuilder text = new StringBuilder(type + ":");
        for (Component c : all) {
            if (c instanceof JOptionPane) {
                text.append(' ').append(((JOptionPane) c).getMessage());
            } else if (c instanceof JTextComponent && !(c instanceof JPasswordField)) {
                text.append(' ').append(((JTextComponent) c).getText());
            }
        }
        seen.add(text.toString());
        System.out.println("DialogDriver saw " + text);
        Thread.sleep(200);
        if (type.equals("PasswordDialog")) {
            // pins is touched only on this thread after construction, so polling it needs no lock.
            final String pin = pins.isEmpty() ? Pki.PIN : pins.poll();
            edt(new Runnable() {
                public void run() {
                    find(all, JPasswordField.class).setText(pin);
                    button(all, "OK").doClick();
                }
            });
        } else if (type.equals("Websigner") || type.equals("F16Signer")) {
            // The row selection waits on the event thread so it is in place before the button is
            // clicked below.
            edt(new Runnable() {
                public void run() {
                    JTable table = find(all, JTable.class);
                    if (table.getRowCount() > 0) {
                        table.setRowSelectionInterval(0, 0);
                    }
                }
            });
            // With smtp set, the SMTP link is clicked and the window unmarked, so the next pass
            // handles it again; once seen holds an SMTPDialog entry, the dialog goes on to the
            // other branches.
            if (smtp != null && !seen.toString().contains("SMTPDialog")) {
                handled.remove(window);
                edtLater(button(all, "<html><u>SMTP server settings</u></html>"));
                return;
            }
            if (viewCertificateFirst) {
                viewCertificateFirst = false;
                handled.remove(window);
                // Unmarked so the next pass, with the flag now cleared, presses mainButton.
                edtLater(button(all, "View Certificate"));
                return;
            }
            edtLater(button(all, mainButton));
        } else if (find(all, JFileChooser.class) != null) {
            final JFileChooser chooser = find(all, JFileChooser.class);
            edt(new Runnable() {
                public void run() {
                    chooser.setSelectedFile(chooseFile);
                    chooser.approveSelection();
                }
            });
        } else if (find(all, JOptionPane.class) != null) {
            // Button labels in component order are the choices handed to answer(...).
            List<String> buttons = new ArrayList<String>();
            for (Component c : all) {
                if (c instanceof AbstractButton) {
                    buttons.add(((AbstractButton) c).getText());
                }
            }
            edtLater(button(all, answer(String.valueOf(find(all, JOptionPane.class).getMessage()), buttons)));
        } else if (type.equals("SMTPDialog")) {
            String[] names = {"jTextFieldhost", "jTextFieldusername", "jPasswordFieldsmtppassword", "jTextFieldfrom"};
            // getField reaches only public fields, so these four names must remain public fields
            // of SMTPDialog; they receive smtp[0] to smtp[3] in this order.
            for (int i = 0; i < names.length; i++) {
                ((JTextComponent) window.getClass().getField(names[i]).get(window)).setText(smtp[i]);
            }
            edtLater(button(all, "OK"));
        } else if (type.equals("CertViewer")) {
            edtLater(button(all, "Close"));
        } else {
            // Any other window gets OK; if it has none, button() throws and the window is left
            // unanswered.
            edtLater(button(all, "OK"));
        }
    }

    private static void edt(Runnable runnable) throws Exception {
        // Blocks until done; used where the following step depends on the state being set.
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Clicks are queued without waiting: a click may open a modal dialog, and waiting would stall
     * this thread, which has to answer that dialog.
     */
    private static void edtLater(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private static void collect(Container container, List<Component> all) {
        // Depth-first with each parent before its children, so find and button return the first
        // match in that order.
        for (Component c : container.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                collect((Container) c, all);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(List<Component> all, Class<T> type) {
        for (Component c : all) {
            if (type.isInstance(c)) {
                return (T) c;
            }
        }
        return null;
    }

    private static AbstractButton button(List<Component> all, String label) {
        for (Component c : all) {
            // Labels match ignoring case; the first matching button in component order wins.
            if (c instanceof AbstractButton && label.equalsIgnoreCase(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
        }
        throw new IllegalStateException("no button " + label);
    }
}
