package Base;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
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

    /** The print dialog, then the page dialog; prints only when both are accepted. */
    protected void printWithDialogs(Printable printable)
    {
        try
        {
            PrinterJob pj = PrinterJob.getPrinterJob();
            PageFormat pf = pj.defaultPage();

            if (pj.printDialog())
            {
                Paper paper = new Paper();
                paper.setSize(pf.getWidth(), pf.getHeight());
                // The imageable area is set to the whole sheet, so the page dialog opens with zero
                // margins.
                paper.setImageableArea(0.0, 0.0, pf.getWidth(), pf.getHeight());
                pf.setPaper(paper);
                PageFormat selected = pj.pageDialog(pf);

                // Solo se imprime si el usuario ha aceptado el diálogo de página
                if (selected != pf)
                {
                    pj.setPrintable(printable, selected);
                    pj.print();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
