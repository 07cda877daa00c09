/*
 * Modal dialog with two date spinners, preset from server-format strings. The caller shows it and
 * reads the result afterwards: okSelected is true only when OK was pressed with a range that
 * passed the check, and getDateFrom and getDateTo return the spinners' dates in the server format.
 * setMaxDays must be called before the dialog is shown for its limit to apply.
 */
package Dialogs;

import Base.Circontrol;
import Base.Language;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Modal dialog that asks a date range; okSelected tells whether it was accepted.
 */
public class GoToDlg extends JDialog implements ActionListener
{
    /**
     * Stays false after Cancel; a refused OK leaves it false and keeps the dialog open.
     */
    public boolean okSelected = false;
    private final JSpinner from = new JSpinner(new SpinnerDateModel());
    private final JSpinner to = new JSpinner(new SpinnerDateModel());
    private int maxDays = Integer.MAX_VALUE;

    /** begin and end in the server's date format; null or unreadable: the last day. */
    public GoToDlg(Frame owner, String begin, String end)
    {
        super(owner, Language.get("IDS_20007"), true);
        long now = System.currentTimeMillis();
        // The default beginning is 24 hours before now: 24 * 3600 * 1000 = 86,400,000 ms.
        from.setValue(parse(begin, now - 24 * 3600 * 1000L));
        to.setValue(parse(end, now));
        from.setEditor(new JSpinner.DateEditor(from, "yyyy-MM-dd HH:mm"));
        to.setEditor(new JSpinner.DateEditor(to, "yyyy-MM-dd HH:mm"));
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel(Language.get("IDS_20008")));
        fields.add(from);
        fields.add(new JLabel(Language.get("IDS_20009")));
        fields.add(to);
        JButton ok = new JButton(Language.get("IDS_10050"));
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        JButton cancel = new JButton(Language.get("IDS_10051"));
        cancel.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
    }

    private static Date parse(String date, long otherwise)
    {
        try
        {
            // A null string makes parse throw a NullPointerException, which falls back to the
            // default just like an unreadable string.
            return new SimpleDateFormat(Circontrol.SERVER_DATE).parse(date);
        }
        catch (ParseException | NullPointerException e)
        {
            return new Date(otherwise);
        }
    }

    public void setMaxDays(int days)
    {
        maxDays = days;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if ("OK".equals(e.getActionCommand()))
        {
            long range = ((Date) to.getValue()).getTime() - ((Date) from.getValue()).getTime();
            // An end before the beginning, or a range longer than allowed, is refused.
            if (range < 0 || range > maxDays * 24 * 3600 * 1000L)
            {
                JOptionPane.showMessageDialog(this, String.format(Language.get("IDS_20010"), maxDays));
                return;
            }
            okSelected = true;
        }
        // OK and Cancel both hide the dialog, which ends the modal show in the calling code.
        setVisible(false);
    }

    /**
     * Returns the spinner's current value whether or not OK was chosen.
     */
    public String getDateFrom()
    {
        return new SimpleDateFormat(Circontrol.SERVER_DATE).format((Date) from.getValue());
    }

    public String getDateTo()
    {
        return new SimpleDateFormat(Circontrol.SERVER_DATE).format((Date) to.getValue());
    }
}
