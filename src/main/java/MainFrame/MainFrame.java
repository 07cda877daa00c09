/*
 * Starts the client and runs its main window. main updates the stored version when needed and, on
 * the Swing thread, creates the connection dialog and this window, then shows only the dialog.
 * Each confirmed connection arrives as ipConnectionEvent, which closes every open view, replaces
 * the status thread, starts the one-second timer, shows the window and opens an events view. Menu
 * items send command strings to actionPerformed, which opens views in tabs or runs a command on
 * the selected view. refresh, run by the timer and after each command, reads the status thread and
 * enables only the commands the selected view offers.
 */
package MainFrame;

import Base.AbstractView;
import Base.Circontrol;
import Base.DeviceInfo;
import Base.Language;
import Base.VersionControl;

import DeviceEvents.DeviceEventsSetupView;
import DeviceEvents.DeviceEventsView;

import Devices.DeviceSetupView;
import Devices.DeviceView;

import Events.IPConnectionEvent;
import Events.IPConnectionListener;

import Graphs.GraphSetupView;
import Graphs.GraphView;

import Requests.SystemStatusThread;

import Scada.ScadaSetupView;
import Scada.ScadaView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The start and the main window: the connection dialog first, then, for the chosen server, a
 * window with a tab per open view, the commands of the selected view and a status bar.
 */
public class MainFrame extends JFrame implements IPConnectionListener, ActionListener
{
    private final IPConnectionFrame connectionFrame;
    private final JTabbedPane tabs = new JTabbedPane();
    private final JLabel statusBar = new JLabel(" ");
    /**
     * Null until the first connection; refresh reads it only when set.
     */
    private SystemStatusThread statusThread = null;
    /** Every second: the status, the change flags, the tab titles and which commands apply. */
    private final Timer statusTimer = new Timer(1000, e -> refresh());
    /**
     * Starts from the saved setting and is applied to each view as it is added.
     */
    private final JCheckBoxMenuItem toolbarItem = new JCheckBoxMenuItem(Language.get("IDS_20017"), Circontrol.cfgLoadVisibleInternalToolbar());
    /**
     * Kept so that refresh can enable or disable them for the selected view.
     */
    private JMenuItem graphItem, devicesItem, propertiesItem, printItem, exportItem, closeItem;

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
        JMenu views = new JMenu(Language.get("IDS_20011"));
        addItem(views, "IDS_10129", "EVENTS");
        addItem(views, "IDS_20012", "DEVICE");
        addItem(views, "IDS_20013", "SCADA");
        views.addSeparator();
        graphItem = addItem(views, "IDS_20014", "GRAPH");
        devicesItem = addItem(views, "IDS_20015", "DEVICES");
        views.addSeparator();
        toolbarItem.setActionCommand("TOOLBAR");
        toolbarItem.addActionListener(this);
        views.add(toolbarItem);
        menuBar.add(views);
        JMenu view = new JMenu(Language.get("IDS_20016"));
        propertiesItem = addItem(view, "IDS_20018", "PROPERTIES");
        printItem = addItem(view, "IDS_20019", "PRINT");
        exportItem = addItem(view, "IDS_10139", "EXPORT");
        closeItem = addItem(view, "IDS_20020", "CLOSE");
        menuBar.add(view);
        setJMenuBar(menuBar);

        // Only the selected view works.
        tabs.addChangeListener(e -> {
            // Only the selected tab gets true; every other view is disabled.
            for (int i = 0; i < tabs.getTabCount(); i++)
                ((AbstractView) tabs.getComponentAt(i)).enableView(i == tabs.getSelectedIndex());
        });
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        setSize(900, 650);
        connectionFrame.addIPConnectionListener(this);
        // With no status thread and no tabs yet, this only disables the view commands.
        refresh();
    }

    /**
     * The command string must match one that actionPerformed compares against.
     */
    private JMenuItem addItem(JMenu menu, String textId, String command)
    {
        JMenuItem item = new JMenuItem(Language.get(textId));
        item.setActionCommand(command);
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    private AbstractView selected()
    {
        // Null when no tab is open.
        return (AbstractView) tabs.getSelectedComponent();
    }

    private void refresh()
    {
        if (statusThread != null)
        {
            statusBar.setText(statusThread.getInfoText());
            // While the server is gone the flags stay raised: the views keep their content.
            boolean found = statusThread.getServerFound();
            boolean system = found && statusThread.getSystemIdChanged();
            boolean devices = found && statusThread.getDeviceChanged();
            boolean scada = found && statusThread.getScadaChanged();
            for (int i = 0; i < tabs.getTabCount(); i++)
            {
                AbstractView v = (AbstractView) tabs.getComponentAt(i);
                // A system change reloads every view, a device change only DeviceViews and a SCADA
                // change only ScadaViews: with an events, a device and a SCADA tab open, a device
                // change reloads the device tab alone.
                if (system || (devices && v instanceof DeviceView) || (scada && v instanceof ScadaView)) v.reloadStrings();
                // Titles are taken from getTitle on every tick, not only after a reload.
                tabs.setTitleAt(i, v.getTitle());
            }
        }
        AbstractView v = selected();
        // A non-null map enables the graph command even when it is empty.
        graphItem.setEnabled(v != null && v.getSelectedVariables() != null);
        devicesItem.setEnabled(v != null && v.getSelectedDevices() != null);
        propertiesItem.setEnabled(v != null && v.hasProperties());
        printItem.setEnabled(v != null && v.hasPrint());
        exportItem.setEnabled(v != null && v.hasExport());
        closeItem.setEnabled(v != null);
    }

    private void addView(AbstractView view)
    {
        // The toolbar setting is applied before the view goes in; selecting the view fires the tab
        // listener, which enables it and disables the rest.
        view.setVisibleInternalToolbar(toolbarItem.isSelected());
        tabs.addTab(view.getTitle(), view);
        tabs.setSelectedComponent(view);
    }

    private void closeView(AbstractView view)
    {
        // The view is frozen before removal; removing the selected tab moves the selection, and
        // the tab listener enables the new one.
        view.frozenView(true);
        tabs.remove(view);
    }

    private void openEvents()
    {
        DeviceEventsSetupView setup = new DeviceEventsSetupView();
        setup.setUrl(connectionFrame.getUrl());
        addView(new DeviceEventsView(setup));
    }

    private void openDevice(DeviceInfo device)
    {
        DeviceSetupView setup = new DeviceSetupView();
        setup.setUrl(connectionFrame.getUrl());
        setup.setDeviceInfo(device);
        addView(new DeviceView(setup));
    }

    /** Asks a name; an empty one is refused. Null when cancelled. */
    private String ask(String textId)
    {
        String text = JOptionPane.showInputDialog(this, Language.get(textId));
        // Cancel returns null and ends the loop; a blank entry such as "  " shows a message and
        // asks again; " dev1 " comes back as "dev1".
        while (text != null && text.trim().isEmpty())
        {
            JOptionPane.showMessageDialog(this, Language.get("IDS_20021"));
            text = JOptionPane.showInputDialog(this, Language.get(textId));
        }
        return text == null ? null : text.trim();
    }

    /** A connection was confirmed in the dialog: this window now works with its server. */
    @Override
    public void ipConnectionEvent(IPConnectionEvent e)
    {
        setTitle(Language.get("IDS_20001") + " - " + connectionFrame.getUrl());
        // The previous server's thread is interrupted and all its views are closed before the new
        // server's thread starts.
        if (statusThread != null) statusThread.interrupt();
        while (tabs.getTabCount() > 0)
            closeView((AbstractView) tabs.getComponentAt(0));
        statusThread = new SystemStatusThread("SystemStatusThread");
        statusThread.setURL(connectionFrame.getUrl());
        statusThread.setRequest("/services/system/systemStatus.xml");
        statusThread.start();
        statusTimer.start();
        // Visible from now on, so hiding the connection dialog later no longer ends the program.
        setVisible(true);
        openEvents();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        AbstractView view = selected();
        // CONNECT, EVENTS, DEVICE, SCADA and TOOLBAR need no selected view; the commands after the
        // null check below do.
        if (command.equals("CONNECT")) showConnectionFrame(connectionFrame);
        else if (command.equals("EVENTS")) openEvents();
        else if (command.equals("DEVICE"))
        {
            String id = ask("IDS_20022");
            // The entered id is passed as both DeviceInfo arguments.
            if (id != null) openDevice(new DeviceInfo(id, id));
        }
        else if (command.equals("SCADA"))
        {
            String name = ask("IDS_20023");
            if (name == null) return;
            ScadaSetupView setup = new ScadaSetupView(name);
            setup.setUrl(connectionFrame.getUrl());
            addView(new ScadaView(setup));
        }
        else if (command.equals("TOOLBAR"))
        {
            // The choice is saved and applied to every open tab.
            Circontrol.cfgSaveVisibleInternalToolbar(toolbarItem.isSelected());
            for (int i = 0; i < tabs.getTabCount(); i++)
                ((AbstractView) tabs.getComponentAt(i)).setVisibleInternalToolbar(toolbarItem.isSelected());
        }
        else if (view == null) return;
        else if (command.equals("GRAPH") && view.getSelectedVariables() != null)
        {
            GraphSetupView setup = new GraphSetupView();
            setup.setUrl(connectionFrame.getUrl());
            // One "var" pair per selected id, in the map's key order.
            for (String id : view.getSelectedVariables().keySet())
                setup.addTagValue("var", id);
            addView(new GraphView(setup));
        }
        else if (command.equals("DEVICES") && view.getSelectedDevices() != null)
        {
            // Each device opens its own tab, and the last one ends up selected.
            for (DeviceInfo device : view.getSelectedDevices())
                openDevice(device);
        }
        else if (command.equals("PROPERTIES") && view.hasProperties()) view.launchProperties();
        else if (command.equals("PRINT") && view.hasPrint()) view.launchPrint();
        else if (command.equals("EXPORT") && view.hasExport()) view.launchExport();
        else if (command.equals("CLOSE")) closeView(view);
        // Refreshing now makes the menu reflect a new or closed tab without waiting for the timer.
        refresh();
    }

    static void showConnectionFrame(IPConnectionFrame frame)
    {
        frame.setSize(360, 330);
        // A null argument centres the dialog on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public static void main(String[] args)
    {
        new ApplicationTimeoutCloser().start();
        VersionControl versionControl = new VersionControl();
        // updateVersion runs only when the stored version is older than the running one.
        if (versionControl.getOldVersion().isLessThan(versionControl.getActualVersion())) versionControl.updateVersion();

        // The windows are built on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            IPConnectionFrame connectionFrame = new IPConnectionFrame(new ArrayList<String>());
            MainFrame mainFrame = new MainFrame(connectionFrame);
            // The first dialog closed without connecting ends the program.
            connectionFrame.addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentHidden(ComponentEvent e)
                {
                    // While the main window is not visible, as before the first connection, hiding
                    // the dialog ends the program.
                    if (!mainFrame.isVisible()) System.exit(0);
                }
            });
            showConnectionFrame(connectionFrame);
        });
    }
}
