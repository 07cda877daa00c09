package Base;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JScrollPane;

/**
 * A view that the main window shows in a tab, and the commands it asks of it.
 */
public abstract class AbstractView extends JScrollPane
{
    protected AbstractSetupView setupView = null;
    /** A view works only while enabled; the main window enables the selected one. */
    protected boolean enabled = true;

    public abstract boolean hasProperties();

    public abstract boolean launchProperties();

    public abstract boolean hasPrint();

    public abstract boolean launchPrint();

    public abstract boolean hasExport();

    public abstract boolean launchExport();

    public abstract void enableView(boolean enabled);

    /** Stops the view's work for good; the main window calls it when it closes the view. */
    public abstract void frozenView(boolean frozen);

    /** Asks the view to load again. */
    public abstract boolean reloadStrings();

    /** The selected variables, id to name, or null. */
    public abstract LinkedHashMap<String, String> getSelectedVariables();

    /** The selected devices, or null. */
    public abstract ArrayList<DeviceInfo> getSelectedDevices();

    public abstract String getTitle();

    public abstract void setVisibleInternalToolbar(boolean visible);
}
