package JControls;

import Base.Circontrol;
import Base.Language;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A device's state (its number and a word for it) and the time of its values.
 */
public class JStatus extends JPanel
{
    private final JLabel state = new JLabel();
    private final JLabel dateTime = new JLabel();

    public JStatus()
    {
        super(new FlowLayout(FlowLayout.LEFT, 10, 4));
        add(state);
        add(dateTime);
        setState(-1);
    }

    /** The device's state: -1 none yet, 0 normal, any other an alarm. */
    public void setState(int value)
    {
        if (value == -1)
            state.setText(Language.get("IDS_20601") + ": " + Language.get("IDS_20602"));
        else
            state.setText(Language.get("IDS_20601") + ": " + value + " (" + Language.get(value == 0 ? "IDS_20603" : "IDS_20604") + ")");
    }

    /** A server date (yyyy-MM-dd'T'HH:mm:ss), or null. */
    public void setDateTime(String date)
    {
        dateTime.setText(date == null ? "" : Circontrol.getTextDate(date, null));
    }
}
