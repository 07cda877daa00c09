package MainFrame;

import Base.Circontrol;
import Base.Language;
import Base.VersionControl;

import Events.IPConnectionEvent;
import Events.IPConnectionListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The start and the main window: the connection dialog first, then, for the chosen server, a
 * window with a tab per open view and a status bar.
 */
public class MainFrame extends JFrame implements IPConnectionListener, ActionListener
{
    private final IPConnectionFrame connectionFrame;
    private final JTabbedPane tabs = new JTabbedPane();
    private final JLabel statusBar = new JLabel(" ");

    public MainFrame(IPConnectionFrame connectionFrame)
    {
        this.connectionFrame = connectionFrame;
        setIconImage(Circontrol.getApplicationImage());
        setTitle(Language.get("IDS_20001"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu(Language.get("IDS_20002"));
        addItem(file, "IDS_20003", "CONNECT");
        menuBar.add(file);
        setJMenuBar(menuBar);

        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        setSize(900, 650);
        connectionFrame.addIPConnectionListener(this);
    }

    private JMenuItem addItem(JMenu menu, String textId, String command)
    {
        JMenuItem item = new JMenuItem(Language.get(textId));
        item.setActionCommand(command);
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    /** A connection was confirmed in the dialog: this window now works with its server. */
    @Override
    public void ipConnectionEvent(IPConnectionEvent e)
    {
        setTitle(Language.get("IDS_20001") + " - " + connectionFrame.getUrl());
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("CONNECT")) showConnectionFrame(connectionFrame);
    }

    static void showConnectionFrame(IPConnectionFrame frame)
    {
        frame.setSize(360, 330);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public static void main(String[] args)
    {
        new ApplicationTimeoutCloser().start();
        VersionControl versionControl = new VersionControl();
        if (versionControl.getOldVersion().isLessThan(versionControl.getActualVersion())) versionControl.updateVersion();

        SwingUtilities.invokeLater(() -> {
            IPConnectionFrame connectionFrame = new IPConnectionFrame(new ArrayList<String>());
            MainFrame mainFrame = new MainFrame(connectionFrame);
            // The first dialog closed without connecting ends the program.
            connectionFrame.addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentHidden(ComponentEvent e)
                {
                    if (!mainFrame.isVisible()) System.exit(0);
                }
            });
            showConnectionFrame(connectionFrame);
        });
    }
}
