/*
 * Modal dialog with user and password fields. The caller shows it and, once it is hidden, reads
 * getLogin and getPassword, which are set only when OK was pressed. Cancel, Escape and closing the
 * window all leave both null.
 */
package Dialogs;

import Base.Language;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal dialog that asks the user and password for a server; getLogin() is null when cancelled.
 */
public class LoginDialog extends JDialog implements ActionListener
{
    private final JTextField loginEdit = new JTextField(16);
    private final JPasswordField passwordEdit = new JPasswordField(16);
    private String login = null;
    private String password = null;

    public LoginDialog(Frame owner, String title)
    {
        // A null title falls back to the translated default.
        super(owner, title == null ? Language.get("IDS_20004") : title, true);
        JPanel fields = new JPanel(new GridLayout(4, 1, 0, 2));
        fields.add(new JLabel(Language.get("IDS_20005")));
        fields.add(loginEdit);
        fields.add(new JLabel(Language.get("IDS_20006")));
        fields.add(passwordEdit);
        JButton ok = new JButton(Language.get("IDS_10050"));
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        JButton cancel = new JButton(Language.get("IDS_10051"));
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(fields, BorderLayout.NORTH);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        // Escape is bound for the whole window, so it hides the dialog even while a field has
        // focus, without setting the login.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        getRootPane().getActionMap().put("ESCAPE", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Only OK copies the fields, turning the password's char array into a String.
        if (e.getActionCommand().equals("OK"))
        {
            login = loginEdit.getText();
            password = new String(passwordEdit.getPassword());
        }
        setVisible(false);
    }

    /**
     * Null unless OK was pressed; an empty field gives an empty string, not null.
     */
    public String getLogin()
    {
        return login;
    }

    public String getPassword()
    {
        return password;
    }
}
