/*
 * Test helpers that drive Swing from a test thread. They run code on the event thread and wait for
 * it, poll a condition against a deadline, search component trees, find the innermost showing
 * dialog and answer it, and point the settings at a folder with a last connection. answer and
 * login go through dialog, so a dialog opened from another thread or from invokeLater is found
 * once it shows.
 */
package support;

import Base.Circontrol;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Drives Swing windows from a test. */
public class Ui
{
    public static void edt(Runnable r)
    {
        try
        {
            // invokeAndWait blocks until r has run and throws an Error when called from the event
            // thread itself, so these helpers must run from the test thread. Checked exceptions
            // come back wrapped in RuntimeException.
            SwingUtilities.invokeAndWait(r);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public static void waitUntil(BooleanSupplier condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that is already true returns at
        // once, even with zero millis. Otherwise it is polled every 50 ms on the calling thread,
        // and an AssertionError reports the timeout.
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test)
    {
        List<T> found = new ArrayList<T>();
        // The search is depth first, with each match listed before the matches inside it. Every
        // Swing component is a Container, so all of them are searched.
        for (Component c : root.getComponents())
        {
            if (type.isInstance(c) && test.test(type.cast(c))) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(findAll((Container) c, type, test));
        }
        return found;
    }

    public static AbstractButton button(Container root, String text)
    {
        // Throws IndexOutOfBoundsException when no button carries exactly that text.
        return findAll(root, AbstractButton.class, b -> text.equals(b.getText())).get(0);
    }

    /** The showing dialog that shows no dialog of its own, once one shows. */
    public static JDialog dialog()
    {
        JDialog[] found = new JDialog[1];
        waitUntil(() -> {
            // A dialog that owns a showing window is skipped, so a message shown over another
            // dialog is the one chosen. When several dialogs qualify, the last one listed by
            // getWindows is kept.
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !Arrays.stream(w.getOwnedWindows()).anyMatch(Window::isShowing)) found[0] = (JDialog) w;
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** Waits for a dialog and clicks its button with that text; returns the dialog's texts. */
    public static String answer(String buttonText)
    {
        JDialog d = dialog();
        StringBuilder texts = new StringBuilder();
        edt(() -> {
            // The labels are read and the button is pressed in a single event-thread pass, before
            // the dialog closes.
            for (javax.swing.JLabel l : findAll(d.getContentPane(), javax.swing.JLabel.class, l -> l.getText() != null))
                texts.append(l.getText()).append('\n');
            button(d.getContentPane(), buttonText).doClick();
        });
        waitUntil(() -> !d.isShowing(), 10000);
        return texts.toString();
    }

    /** Settings in that folder, with localhost:port as the last connection; returns the server's url. */
    public static String connectTo(Path settings, int port, boolean https)
    {
        // The property is set before loadLastUrls, so the saved connections are read from and
        // written to that folder.
        System.setProperty(Circontrol.SETTINGS_DIR, settings.toString());
        Circontrol.loadLastUrls();
        Circontrol.cfgSaveLastUrlConnection("localhost:" + port, https);
        return "localhost:" + port;
    }

    /** Answers the login dialog; a null user cancels it. */
    public static void login(String user, String password)
    {
        JDialog d = dialog();
        edt(() -> {
            if (user != null)
            {
                // JPasswordField extends JTextField, so it is excluded when looking for the user
                // field.
                findAll(d.getContentPane(), JTextField.class, f -> !(f instanceof JPasswordField)).get(0).setText(user);
                findAll(d.getContentPane(), JPasswordField.class, f -> true).get(0).setText(password);
            }
            // A null user presses the IDS_10051 button; otherwise the IDS_10050 button is pressed
            // after the fields are filled.
            button(d.getContentPane(), Base.Language.get(user == null ? "IDS_10051" : "IDS_10050")).doClick();
        });
        waitUntil(() -> !d.isShowing(), 10000);
    }
}
