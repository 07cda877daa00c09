/*
 * Shows a chart fetched from a server inside a scrollable view, driven by a background loop thread
 * that the constructor starts. Each pass of the loop starts a queued request thread, built from
 * the setup's URL and tag/value pairs. Once that thread has terminated, the pass replaces the
 * placeholder with the built graph or a message, then sleeps. Toolbar clicks, server-side property
 * changes and string reloads never fetch directly: they store a fresh, unstarted request thread in
 * graphViewerThread (or set needReload), and the loop acts on it later. While that field is
 * non-null, the capability checks and toolbar handling refuse to act. The view can also print the
 * graph on one page and export it as PNG.
 */
package Graphs;

import Base.AbstractView;
import Base.Circontrol;
import Base.DeviceInfo;
import Base.EmptySetupView;
import Base.EmptyView;
import Base.JDefinedToolBar;
import Base.Language;
import Base.ToolBar;
import Base.XCLayout;

import Dialogs.GoToDlg;

import Events.JDefinedToolButtonEvent;
import Events.JDefinedToolButtonListener;

import Requests.GraphViewerThread;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * <p>Title: GraphView.java</p>
 *
 * <p>Description: GraphView
 * A través de esta clase se podrán mostrar gráficas</p>
 *
 */
public class GraphView extends AbstractView implements Runnable, JDefinedToolButtonListener, Printable
{
    /**
     * Viewport content panel: it holds either a single EmptyView placeholder or message under an
     * XCLayout, or, after a successful build, the graph at BorderLayout CENTER with an optional
     * toolbar at SOUTH.
     */
    private JPanel view                       = new JPanel();

    /**
     * Runs run(); interrupting it ends the loop for good, so no later request is ever launched or
     * processed.
     */
    private Thread graphThread                = null;
    /**
     * Null means idle. An instance in state NEW is queued for launch, and one in state TERMINATED
     * holds a finished response for processGraphViewerThread.
     */
    private GraphViewerThread graphViewerThread     = null;
    /**
     * Created by buildGraph only when the received XML defines buttons; otherwise it keeps
     * whatever value it already had.
     */
    private JDefinedToolBar graphToolbar            = null;
    /**
     * Created lazily by launchProperties and disposed whenever the view is rebuilt, disabled,
     * frozen or has its strings reloaded, since it edits the current graph.
     */
    private GraphPropertiesFrame graphPropertiesFrame = null;
    private Graph graph                       = null;
    /**
     * Set by reloadStrings and consumed only by rechargeIfNeeded, which runs on the loop thread.
     */
    private boolean needReload                = false;

    /**
     * Shows a loading placeholder, queues the first request unstarted and starts the loop last, so
     * the loop only ever sees initialized fields. It reads setupView, so setupView must already be
     * assigned.
     */
    private void initializeFields()
    {
        setBorder(null);
        setOpaque(false);

        view.setOpaque(false);
        view.setBorder(null);
        setViewportView(view);

        view.setLayout(new XCLayout(true));
        ((XCLayout)view.getLayout()).addSize(100);
        view.add(new EmptyView(new EmptySetupView(null, Circontrol.getLoadingIconSequence(), setupView.getBackgroundEmptyImage())));

        graphViewerThread = new GraphViewerThread("GraphViewerThread");

        graphThread = new Thread(this, "GraphThread");
        graphThread.start();
    }

    /**
     * setupView is assigned before initializeFields because that method dereferences it for the
     * placeholder background.
     */
    public GraphView(GraphSetupView setupView)
    {
        this.setupView = setupView;
        initializeFields();
    }

    /**
     * Se devuelve el estado de la vista
     *
     * @return estado de la vista asignado por el usuario
     */
    public int getStateMode()
    {
        // Returns -1 until a graph has been built.
        if (graph != null)
            return graph.getStateMode();
        else
            return -1;
    }

    /**
     * Sleeps one application interval, then keeps sleeping while the view is disabled, so the loop
     * makes no progress while disabled. An interrupt surfaces here as InterruptedException and
     * ends run().
     */
    private void waitAndSleep(Thread thread) throws InterruptedException
    {
        Thread.sleep(Circontrol.getSleepTimeApp());
        while (!enabled)
            Thread.sleep(Circontrol.getSleepTimeApp());
    }

    /**
     * Starts the request only when it is still in state NEW, since Thread.start on a running or
     * finished thread throws IllegalThreadStateException. It also needs a non-empty URL and an
     * enabled view. It is synchronized with the other methods that replace graphViewerThread.
     */
    private synchronized void launchGraphViewerThread()
    {
        if ((setupView != null && graphViewerThread != null) && (setupView.getUrl() != null && enabled && setupView.getUrl().length() != 0) && (graphViewerThread.getState() == Thread.State.NEW))
        {
            // Lanzamos el thread de la petición
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            graphViewerThread.setURL(setupView.getUrl());

            graphViewerThread.setRequest("/services/logger/graph.xml");
            // Each pair is prefixed with "?", so the tags a and b with values 1 and 2 give
            // "?a=1?b=2"; with no parameters the string stays empty.
            String parameters = "";
            for (int i = 0; i < ((GraphSetupView)setupView).getNumberOfParams(); ++i)
                parameters = parameters + "?" + ((GraphSetupView)setupView).getTag(i) + "=" + ((GraphSetupView)setupView).getValue(i);
            graphViewerThread.setParameters(parameters);

            graphViewerThread.start();
        }
    }

    /**
     * Reuses or creates the graph and binds it to the setup even when xml is null. It then merges
     * the setup's default colours and user graph setup into the XML before building. It returns
     * whether the built graph is well formed, and the caller shows an error message when it is
     * not.
     */
    private boolean buildGraph(GraphXML xml)
    {
        // Limpiamos y creamos de nuevo la gráfica
        if (graph == null)
            graph = new Graph();
        else
            graph.reset();

        graph.setGraphSetup((GraphSetupView)setupView);

        // On a null XML the graph stays reset and is not added to the view.
        if (xml == null)
            return false;

        // Asignamos el color de fondo o el por defecto
        if (((GraphSetupView)setupView).defaultBackground != null)
            xml.setDefaultBackground(((GraphSetupView)setupView).defaultBackground);

        if (((GraphSetupView)setupView).defaultForeground != null)
            xml.setDefaultForeground(((GraphSetupView)setupView).defaultForeground);

        // Unimos las propiedades el usuario con las definidas en el programa
        if (((GraphSetupView)setupView).graphSetup != null)
            xml.addGraphXML(((GraphSetupView)setupView).graphSetup);

        graph.build(xml);

        graph.createPopup();

        // Replaces the XCLayout used for placeholders, because the toolbar and graph are placed by
        // BorderLayout constraints.
        view.setLayout(new BorderLayout());
        if (xml != null && xml.toolbar != null && xml.toolbar.getNumberOfButtons() > 0)
        {
            // A new toolbar is made on every build, and this view is registered so that clicks
            // reach definedToolButtonEvent.
            graphToolbar = new JDefinedToolBar();
            graphToolbar.addDefinedToolButtonListener(this);
            for (ToolBar.Button b : xml.toolbar.getButtons())
            {
                graphToolbar.addButton(b.getImage(), b.getText(), b.getEnabled(), b.getType());
                for (ToolBar.Button.Option o : b.getOptions())
                    graphToolbar.addOption(o.getText(), o.getEnabled(), o.getChecked(), o.getType());

                graphToolbar.addPopup(b.getText());
            }

            view.add(graphToolbar, BorderLayout.SOUTH);
        }

        // Restores the state mode saved in the setup by rechargeIfNeeded, launchProperties,
        // toolbar events or the interrupt handler, so the user's mode survives a rebuild.
        graph.setStateMode(((GraphSetupView)setupView).stateMode);
        graph.setEnabled(true);
        if (graphToolbar != null)
            graphToolbar.setVisible(Circontrol.cfgLoadVisibleInternalToolbar());

        view.add(graph, BorderLayout.CENTER);

        return graph.isGraphWellFormed();
    }

    /**
     * Acts only when no request is in flight, a graph exists, a reload was requested and the view
     * is enabled and visible. A reload asked for during a request therefore waits until that
     * request has been processed. It saves the state mode, clears the view and queues a request
     * that the next loop pass launches.
     */
    private void rechargeIfNeeded()
    {
        if (graphViewerThread == null && graph != null && needReload && enabled && isVisible())
        {
            ((GraphSetupView)setupView).setStateMode(graph.getStateMode());
            // Quitamos todos los controles
            view.removeAll();

            graphViewerThread = new GraphViewerThread("GraphViewerThread");
            needReload = false;
        }
    }

    /**
     * Metodo que procesa las peticiones de la gráfica
     */
    private synchronized void processGraphViewerThread()
    {
        // Waits for TERMINATED so that the response code and graph are complete. A 401 shows a
        // message with the cancel icon, a 404 shows a message, and anything else is built, with an
        // error message if building fails.
        if (graphViewerThread != null && enabled && isVisible() && graphViewerThread.getState() == Thread.State.TERMINATED)
        {
            if (view.getComponentCount() > 0 && view.getComponent(0) instanceof EmptyView)
                ((EmptyView)view.getComponent(0)).frozenView(false);

            // Quitamos todos los controles
            view.removeAll();

            // The properties frame edits the graph being replaced, so it is discarded.
            if (graphPropertiesFrame != null)
            {
                // Si hay propiedades las destruyo
                graphPropertiesFrame.dispose();
                graphPropertiesFrame = null;
            }

            if (graphViewerThread.getResponseCode() == 401)
            {
                view.setLayout(new XCLayout(true));
                ((XCLayout)view.getLayout()).addSize(100);
                ImageIcon icon = new ImageIcon(getClass().getResource("/resources/cancel.png"));
                view.add(new EmptyView(new EmptySetupView(Language.get("IDS_10141"), icon, setupView.getBackgroundEmptyImage())));
            }
            else if (graphViewerThread.getResponseCode() == 404)
            {
                view.setLayout(new XCLayout(true));
                ((XCLayout)view.getLayout()).addSize(100);
                view.add(new EmptyView(new EmptySetupView(Language.get("IDS_10186"), null, setupView.getBackgroundEmptyImage())));
            }
            else if (!buildGraph(graphViewerThread.getGraph()))
            {
                // Hay un error y lo notificamos
                view.removeAll();
                // buildGraph may already have added the toolbar and graph and switched to
                // BorderLayout before reporting failure, hence the removeAll just above and this
                // return to XCLayout.
                view.setLayout(new XCLayout(true));
                ((XCLayout)view.getLayout()).addSize(100);
                view.add(new EmptyView(new EmptySetupView(Language.get("IDS_10066"), null, setupView.getBackgroundEmptyImage())));
            }

            // The top-level window is repainted only when it can supply graphics, that is, once it
            // is displayable.
            if (this.getTopLevelAncestor() != null && this.getTopLevelAncestor().getGraphics() != null)
                this.getTopLevelAncestor().repaint();
            revalidate();

            view.setVisible(true);

            // Clearing the field marks the view idle, which unlocks hasProperties, hasPrint,
            // hasExport, toolbar events and rechargeIfNeeded.
            graphViewerThread = null;

            // This resets the wait cursor set when the request was queued or launched.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            if (graph != null)
            {
                graph.repaint();
                graph.revalidate();
                graph.doLayout();
                graph.requestFocusInWindow();
            }

            // Because graphViewerThread is now null, this call reaches the normal branch of
            // enableView instead of the early disabling return.
            enableView(true);
        }
    }

    /**
     * Método asociado al thread
     */
    public void run()
    {
        // Each pass runs launch, then process, then reload check, then sleep. A request queued by
        // rechargeIfNeeded or an event is therefore started on a later pass, after a sleep. The
        // loop only ends by interrupt; the handler then saves the state mode into the setup and
        // resets the graph.
        try
        {
            while (true)
            {
                // Lanzamos el thread de la petición
                launchGraphViewerThread();

                // Procesamos la petición de la gráfica
                processGraphViewerThread();

                // Si hay que recargar se hace
                rechargeIfNeeded();

                // Vamos a dormir...
                waitAndSleep(Thread.currentThread());
            }
        }
        catch (InterruptedException ie)
        {
            if (graph != null)
            {
                ((GraphSetupView)setupView).setStateMode(graph.getStateMode());
                graph.reset();
            }
            // Si hay excepciones mostramos el problema
            System.out.println("GraphView : " + ie.getMessage());
        }
    }

    /**
     * Método llamado para recargar las cadenas de la vista
     *
     * @return boolean true si ha iniciado la recarga
     */
    public synchronized boolean reloadStrings()
    {
        // Si hay propiedades las destruyo
        if (graphPropertiesFrame != null)
        {
            graphPropertiesFrame.setVisible(false);
            graphPropertiesFrame.dispose();
            graphPropertiesFrame = null;
        }

        needReload = true;

        return true;
    }

    /**
     * Método llamado para preguntar a la vista si tiene propiedades
     *
     * @return boolean true si la vista tiene propiedades
     */
    public boolean hasProperties()
    {
        // Properties are offered only when a graph is shown and no request is pending or running.
        if (setupView != null && graph != null && view.getComponentCount() != 0 && graphViewerThread == null)
            return true;
        else
            return false;
    }

    /**
     * Método llamado para hacer que la vista muestre sus propiedades
     *
     * @return boolean true si tiene propiedades
     */
    public boolean launchProperties()
    {
        // Creates the frame on first use. It refreshes the frame's setup from the current graph
        // only while the frame is hidden, so an open frame's edits are not overwritten. On first
        // open it sizes the frame and centres it over this view.
        boolean firstOpen = false;

        if (setupView != null && graph != null && view.getComponentCount() != 0)
        {
            if (graphPropertiesFrame == null)
            {
                graphPropertiesFrame = new GraphPropertiesFrame();
                graphPropertiesFrame.setTarget(this);
                graphPropertiesFrame.pack();
                firstOpen = true;
            }

            if (!graphPropertiesFrame.isVisible())
            {
                ((GraphSetupView)setupView).setStateMode(graph.getStateMode());
                ((GraphSetupView)setupView).setGraphSetup(graph.graph);

                graphPropertiesFrame.setGraphSetup((GraphSetupView)setupView);
            }


            if (firstOpen)
            {
                Rectangle bounds = getBounds();
                Point p = getLocationOnScreen();
                int xSize = graphPropertiesFrame.getXSize();
                int ySize = graphPropertiesFrame.getYSize();

                // The first placement uses the frame's requested size, so that the root pane can
                // be measured after layout.
                graphPropertiesFrame.setBounds(p.x + (bounds.width - xSize) / 2, p.y + (bounds.height - ySize) / 2, xSize, ySize);
                graphPropertiesFrame.doLayout();
                Rectangle newBounds = graphPropertiesFrame.getRootPane().getBounds();

                // The gap between the frame and its root pane (borders and title bar) is added
                // back, so that the content gets the requested size. For example, a 500 x 350
                // request with a 484 x 320 root pane becomes 516 x 380.
                int incX = xSize - newBounds.width;
                int incY = ySize - newBounds.height;

                xSize = xSize + incX;
                ySize = ySize + incY;

                // Height is clamped to 400..800 and width to 300..800, so 516 x 380 becomes 516 x
                // 400. Centring over a 600-wide view puts the frame 42 pixels right of its left
                // edge.
                ySize = ySize < 400 ? 400 : ySize > 800 ? 800 : ySize;
                xSize = xSize < 300 ? 300 : xSize > 800 ? 800 : xSize;

                graphPropertiesFrame.setBounds(p.x + (bounds.width - xSize) / 2, p.y + (bounds.height - ySize) / 2, xSize, ySize);
            }

            graphPropertiesFrame.setVisible(true);

            return true;
        }

        return false;
    }

    /**
     * Método llamado para habilitar, deshabilitar la vista
     *
     * @param enabled boolean true si se trata de habilitar
     */
    public synchronized void enableView(boolean enabled)
    {
        // While a request is queued or running, the enabled flag is left unchanged. The frame is
        // disposed and the toolbar and graph are disabled until processGraphViewerThread calls
        // enableView(true).
        if (graphViewerThread != null)
        {
            if (graphPropertiesFrame != null)
            {
                // Si hay propiedades las destruyo
                graphPropertiesFrame.setVisible(false);
                graphPropertiesFrame.dispose();
                graphPropertiesFrame = null;
            }

            if (graphToolbar != null)
                graphToolbar.setEnabled(false);

            if (graph != null)
                graph.setEnabled(false);

            return;
        }

        // Acts only on a real change, so repeated calls with the same value do nothing.
        if (this.enabled != enabled)
        {
            this.enabled = enabled;

            if (!this.enabled)
            {
                if (graphPropertiesFrame != null)
                {
                    // Si hay propiedades las destruyo
                    graphPropertiesFrame.setVisible(false);
                    graphPropertiesFrame.dispose();
                    graphPropertiesFrame = null;
                }

                if (graphToolbar != null)
                    graphToolbar.setEnabled(false);
            }
            else
            {
                if (graphToolbar != null)
                    graphToolbar.setEnabled(true);
            }
        }
    }

    /**
     * Método llamado para congelar la vista
     *
     * @param frozen boolean true para congelar
     */
    public void frozenView(boolean frozen)
    {
        // The interrupt makes the loop's current or next sleep throw, which ends run() and stops
        // all further loading for this view.
        if (graphThread != null)
            graphThread.interrupt();

        if (graphPropertiesFrame != null)
        {
            // Si hay propiedades las destruyo
            graphPropertiesFrame.setVisible(false);
            graphPropertiesFrame.dispose();
            graphPropertiesFrame = null;
        }

        if (view != null && view.getComponentCount() > 0 && view.getComponent(0) instanceof EmptyView)
            ((EmptyView)view.getComponent(0)).frozenView(false);
    }

    /**
     * Método llamado para ver si se puede imprimir la vista
     *
     * @return boolean true si tiene capacidad de imprimir
     */
    public boolean hasPrint()
    {
        // Uses the same conditions as hasProperties: a built graph on screen and no request in
        // flight.
        if (setupView != null && graph != null && view.getComponentCount() != 0 && graphViewerThread == null)
            return true;
        else
            return false;
    }

    /**
     * Método llamado para imprimir la vista
     *
     * @return boolean true si se puede hacer el tratamiento extendido de impresión
     */
    public boolean launchPrint()
    {
        // print restores the graph's bounds but does not lay it out again, so the graph is laid
        // out here for its on-screen size.
        printWithDialogs(this);

        graph.doLayout();

        return true;
    }

    /**
     * Se devuelven las variables seleccionadas
     *
     * @return Hashmap variables seleccionadas
     */
    public LinkedHashMap<String, String> getSelectedVariables()
    {
        // Returns null when there is no graph information or its table is not allowed.
        if (graph != null && graph.graph != null)
        {
            if (graph.graph.tableAllowed == false)
                return null;

            return graph.graph.getVariableNames();
        }

        return null;
    }

    /**
     * Se devuelven los dispositivos seleccionados
     *
     * @return ArrayList de devices
     */
    public ArrayList<DeviceInfo> getSelectedDevices()
    {
        // Each device name is used as both arguments of DeviceInfo. An empty or missing list gives
        // null.
        if (graph != null && graph.graph != null)
        {
            if (graph.graph.tableAllowed == false)
                return null;

            ArrayList<String> names = graph.graph.getDeviceNames();

            if (names == null || names.size() == 0)
                return null;

            ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            for (String n : names)
                devices.add(new DeviceInfo(n, n));

            return devices;
        }

        return null;
    }

    /**
     * Ignored while a request is pending, since the current graph is about to be replaced.
     */
    public void definedToolButtonEvent(JDefinedToolButtonEvent ev)
    {
        if (graphViewerThread != null)
            return;

        // El identificador codifica el botón (miles) y la opción (resto)
        int id = ev.getID() - 1999;
        // For example, ID 2999 gives 1000, which is button 1 with no option, and ID 4000 gives
        // 2001, which is button 2 with option 1. Both counts are 1-based, hence the minus one on
        // every lookup.
        int numBut = id / 1000;
        int numOpt = id % 1000;

        GraphSetupView newSetup = new GraphSetupView();
        ToolBar.Button but = graph.graph.toolbar.getButton(numBut - 1);

        // Option 0 means the button itself. Types 0 and 4 copy the button's tags and values, and
        // type 1 asks for a date range. Type 3 and any other type leave newSetup without
        // parameters, yet a request is still sent.
        if (numOpt == 0)
        {
            if (but.getType() == 0 || but.getType() == 4)
            {
                newSetup.setTags(but.getTags());
                newSetup.setValues(but.getValues());
            }
            else if (but.getType() == 1)
            {
                String begin = graph.graph.toolbar.getButton(numBut - 1).getValue("begin");
                String end = graph.graph.toolbar.getButton(numBut - 1).getValue("end");

                // The dialog is placed at the button's x position and directly above the button on
                // screen.
                Point p = getLocationOnScreen();
                p.x = p.x + ((JButton)ev.getSource()).getLocation().x;

                GoToDlg goToDlg = new GoToDlg(Circontrol.getParentFrame(this), begin, end);
                goToDlg.setMaxDays(366);
                requestFocus();
                goToDlg.pack();
                goToDlg.setResizable(false);
                goToDlg.setSize(goToDlg.getPreferredSize());
                goToDlg.setLocation(p.x, ((JButton)ev.getSource()).getLocationOnScreen().y - goToDlg.getSize().height);
                goToDlg.setVisible(true);

                // okSelected is read once setVisible(true) returns; cancelling returns without
                // touching the setup or queuing a request.
                if (goToDlg.okSelected == false)
                    return;

                // The button's fixed parameters come first; begin and end from the dialog are
                // appended only when non-empty.
                for (int j = 0; j < but.getNumberOfParams(); ++j)
                    newSetup.addTagValue(but.getTag(j), but.getValue(j));

                if (goToDlg.getDateFrom() != null && goToDlg.getDateFrom().length() > 0)
                    newSetup.addTagValue("begin", goToDlg.getDateFrom());
                if (goToDlg.getDateTo() != null && goToDlg.getDateTo().length() > 0)
                    newSetup.addTagValue("end", goToDlg.getDateTo());
            }
            else if (but.getType() == 3)
            {
            }
        }
        else
        {
            // The option's parameters are added before the button's own parameters.
            ToolBar.Button.Option opt = but.getOption(numOpt - 1);

            for (int j = 0; j < opt.getNumberOfParams(); ++j)
                newSetup.addTagValue(opt.getTag(j), opt.getValue(j));
            for (int j = 0; j < but.getNumberOfParams(); ++j)
                newSetup.addTagValue(but.getTag(j), but.getValue(j));
        }

        // Actualizamos el estado de la gráfica
        newSetup.setStateMode(graph.getStateMode());
        // Mandamos la gráfica con los nuevos valores
        ((GraphSetupView)setupView).clear();
        // The live setup is cleared and refilled, so the new request carries only the parameters
        // chosen here, together with the current graph information and state mode.
        for (int j = 0; j < newSetup.getNumberOfParams(); ++j)
            ((GraphSetupView)setupView).addTagValue(newSetup.getTag(j), newSetup.getValue(j));
        ((GraphSetupView)setupView).setStateMode(graph.getStateMode());
        ((GraphSetupView)setupView).setGraphSetup(graph.graph.getGraphInfoNew());
        // Destruimos las referencias a las anotaciones
        ((GraphSetupView)setupView).graphSetup.resetAnnotationsVariables();

        // Queued but not started; launchGraphViewerThread starts it on the loop's next pass, and
        // processGraphViewerThread restores the cursor.
        graphViewerThread = new GraphViewerThread("GraphViewerThread");
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Rewrites the "var" tags from every subset id in every axis of every zone. A system-defined
     * change stores g, sets the info tags and queues a fresh server request. Any other change
     * rebuilds the graph locally from g without fetching.
     */
    public synchronized void changeProperties(GraphXML g, boolean systemDefined)
    {
        // Quitamos todos variables mostradas
        ((GraphSetupView)setupView).clearTag("var");
        for (ZoneXML z : g.zones)
        {
            Iterator it = z.axis.iterator();
            while (it.hasNext())
                for (SubsetXML s : ((AxisXML)it.next()).subsets)
                    ((GraphSetupView)setupView).addTagValue("var", s.id);
        }

        if (systemDefined == true)
        {
            ((GraphSetupView)setupView).setGraphSetup(g);
            ((GraphSetupView)setupView).clearTag("info");
            ((GraphSetupView)setupView).addTagValue("info", "VALUES");
            ((GraphSetupView)setupView).addTagValue("info", "TOOLBAR");

            graphViewerThread = new GraphViewerThread("GraphViewerThread");
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
        else
        {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            graph.reset();
            graph.build(g);
            graph.createPopup();
            graph.doLayout();
            graph.repaint();
            graph.requestFocusInWindow();

            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Falls back to the plain caption when there is no graph or no graph title; otherwise the
     * combined caption is passed through getTextToExport.
     */
    public String getTitle()
    {
        if (graph == null)
            return Language.get("IDS_10047");

        String title = graph.getTitle();

        if (title == null)
            return Language.get("IDS_10047");

        return Circontrol.getTextToExport(Language.get("IDS_10047") + " - " + title);
    }

    /**
     * Prints a single page. It temporarily sizes the graph to twice the imageable area, shrinks
     * the drawing if needed (never enlarging it), paints, then restores the bounds. For example, a
     * 500 x 700 area gives a 1000 x 1400 graph and a scale of min(0.5, 0.5) = 0.5.
     */
    public int print(Graphics graphics, PageFormat pf, int page) throws PrinterException
    {
        if (page >= 1)
            return Printable.NO_SUCH_PAGE;

        int x = (int)pf.getImageableX();
        int y = (int)pf.getImageableY();
        int w = (int)pf.getImageableWidth();
        int h = (int)pf.getImageableHeight();
        Rectangle newBounds = new Rectangle();

        Rectangle bounds = graph.getBounds();
        graph.setBounds(0, 0, w * 2, h * 2);
        graph.doLayout();

        // The union starts from an empty rectangle at the origin, so a graph placed at 0,0 gives
        // exactly its own size.
        newBounds.add(graph.getBounds());
        double scale = Math.min(pf.getImageableWidth() / newBounds.width, pf.getImageableHeight() / newBounds.height);

        double px = pf.getImageableX();
        double py = pf.getImageableY();
        ((Graphics2D)graphics).translate(px, py);

        if (scale < 1.0)
        {
            ((Graphics2D)graphics).scale(scale, scale);
        }

        // The printing flag is on only around paintAll, so on-screen painting is unaffected.
        graph.setPrinting(true);
        graph.invalidate();
        graph.paintAll(graphics);
        graph.setPrinting(false);

        graph.setBounds(bounds);

        return Printable.PAGE_EXISTS;
    }

    /**
     * Método llamado para ver si se puede exportar la vista
     *
     * @return boolean true si tiene capacidad de exportar
     */
    public boolean hasExport()
    {
        // Same conditions as hasPrint, and additionally not running as an applet.
        return setupView != null && graph != null && view.getComponentCount() != 0 && graphViewerThread == null && !Circontrol.isApplet;
    }

    /**
     * Se exporta la vista
     *
     * @return boolean true si se ha podido realizar la exportación
     */
    public boolean launchExport()
    {
        // Renders the graph at its current on-screen size into an RGB image and writes it as PNG.
        // It returns true also when the dialog is cancelled, and false after showing an error for
        // I/O or security failures.
        try
        {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setDialogTitle(Language.get("IDS_10139"));
            if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                int w = graph.getWidth();
                int h = graph.getHeight();

                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();

                graph.setPrinting(true);
                // The frame buffer is reset so the image is drawn fresh in printing mode rather
                // than reused from screen.
                graph.resetFrameBuffer();
                graph.paint(graphics);
                graph.setPrinting(false);

                graphics.dispose();

                // ".png" is appended unless the path already ends with it, in any case. For
                // example, "Chart" becomes "Chart.png".
                String file = fileChooser.getSelectedFile().getPath();
                if (!file.toLowerCase().endsWith(".png"))
                    file = file + ".png";

                ImageIO.write(image, "png", new File(file));

                // The buffer is reset again so that the screen copy is redrawn outside printing
                // mode.
                graph.resetFrameBuffer();
                graph.repaint();
            }
        }
        catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this, Language.get("IDS_10138"), Language.get("IDS_10066"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        catch (SecurityException ex)
        {
            JOptionPane.showMessageDialog(this, Language.get("IDS_10138"), Language.get("IDS_10066"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Has no effect before a toolbar exists; buildGraph later applies the configured visibility
     * instead.
     */
    public void setVisibleInternalToolbar(boolean visible)
    {
        if (graphToolbar != null)
            graphToolbar.setVisible(visible);
    }
}
