/*
 * Shows one scada screen as a grid of labels, one per control in the latest state answer. The
 * constructor starts a ScadaStateThread that polls the server. A one-second Swing timer reads the
 * thread's response code and controls, then switches the view between the loading placeholder, a
 * message for 401 or 404, and the scrolling grid with its zoom toolbar. The grid is laid out again
 * on every tick at 200, on resizes of the scroll pane and on zoom events, with cells, fonts and
 * icons scaled by one factor.
 */
package Scada;

import Base.AbstractView;
import Base.Circontrol;
import Base.DeviceInfo;
import Base.EmptySetupView;
import Base.EmptyView;
import Base.JDefinedToolBar;
import Base.JZoomControl;
import Base.Language;

import Controls.FontControl;
import Controls.MonitorStateControl;
import Controls.VariableControl;

import Events.JDefinedToolButtonEvent;
import Events.JDefinedToolButtonListener;

import Requests.ScadaStateThread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A scada screen: its controls, kept current by a ScadaStateThread, with a zoom control at its
 * foot. The state document gives no positions, so the controls fill a grid of cells of
 * 180 x 70 px at 100 %, as many columns as rows.
 */
public class ScadaView extends AbstractView implements JDefinedToolButtonListener
{
    private static final int CELL_WIDTH = 180;
    private static final int CELL_HEIGHT = 70;

    private final JPanel view = new JPanel(new BorderLayout());
    private final JPanel grid = new JPanel(null);
    private final JScrollPane scroll = new JScrollPane(grid);
    private final JDefinedToolBar toolbar = new JDefinedToolBar();
    /**
     * A javax.swing.Timer fires on the event dispatch thread, so refresh changes Swing components
     * there and only reads from the polling thread.
     */
    private final Timer timer = new Timer(1000, e -> refresh());
    private ScadaStateThread thread;
    private Vector<MonitorStateControl> controls = new Vector<MonitorStateControl>();
    /** What is shown: 0 the loading placeholder, 200 the controls, 401 or 404 its message. */
    private int shown = 0;

    public ScadaView(ScadaSetupView setup)
    {
        setupView = setup;
        setBorder(null);
        setViewportView(view);
        scroll.setBorder(null);
        // The controls scroll inside the view; the toolbar stays at its foot.
        scroll.setPreferredSize(new Dimension(0, 0));
        // Auto-adjust derives its scale from the scroll pane's size, so every resize lays the grid
        // out again.
        scroll.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                showControls();
            }
        });
        // The zoom slider runs from 25 to 400 % and starts at the setup's zoom and auto-adjust
        // flag; its events reach definedToolButtonEvent.
        toolbar.addButton(new JZoomControl(1, JSlider.HORIZONTAL, 25, 400, setup.getZoom(), setup.isAutoAdjust()), true);
        toolbar.addDefinedToolButtonListener(this);
        toolbar.setVisible(Circontrol.cfgLoadVisibleInternalToolbar());
        view.add(new EmptyView(new EmptySetupView(null, Circontrol.getLoadingIconSequence(), setup.getBackgroundEmptyImage())));
        startThread();
        timer.start();
    }

    private ScadaSetupView setup()
    {
        return (ScadaSetupView) setupView;
    }

    private void startThread()
    {
        thread = new ScadaStateThread("ScadaStateThread");
        thread.setURL(setupView.getUrl());
        thread.setRequest("/services/scada/scadaState.xml");
        thread.setParameters("?name=" + URLEncoder.encode(setup().getName(), StandardCharsets.UTF_8));
        thread.pauseThread(!enabled);
        thread.start();
    }

    /** Every second: the message of a 401 or 404, else the last controls that came. */
    private void refresh()
    {
        int code = thread.getResponseCode();
        Vector<MonitorStateControl> answer = thread.getControls();
        // A 401 or 404 wins over controls already held, any non-null controls otherwise give 200,
        // and in every other case shown keeps its value. For example, code 200 with null controls
        // before the first parse keeps 0, the placeholder, while code 500 with earlier controls
        // gives 200.
        int show = code == 401 || code == 404 ? code : answer != null ? 200 : shown;
        if (show != shown)
        {
            shown = show;
            // The outgoing EmptyView, whether placeholder or message, gets frozenView(true) before
            // it is removed.
            if (view.getComponentCount() > 0 && view.getComponent(0) instanceof EmptyView)
                ((EmptyView) view.getComponent(0)).frozenView(true);
            view.removeAll();
            if (shown == 200)
            {
                view.add(scroll, BorderLayout.CENTER);
                view.add(toolbar, BorderLayout.SOUTH);
            }
            else if (shown == 401)
                view.add(new EmptyView(new EmptySetupView(Language.get("IDS_10141"), new ImageIcon(getClass().getResource("/resources/cancel.png")), setupView.getBackgroundEmptyImage())));
            else
                view.add(new EmptyView(new EmptySetupView(Language.get("IDS_10186"), null, setupView.getBackgroundEmptyImage())));
            view.revalidate();
            view.repaint();
        }
        if (shown == 200 && answer != null)
        {
            controls = answer;
            showControls();
        }
    }

    /** Lays the controls in the grid at the zoom, or at the scale that fits them all in the view. */
    private void showControls()
    {
        int n = controls.size();
        // Columns are the ceiling of the square root of the count, and rows are just enough to
        // hold the controls: 10 controls give 4 columns and 3 rows. An empty list still gives 1 x
        // 1, so the scale division never divides by zero.
        int cols = Math.max(1, (int) Math.ceil(Math.sqrt(n)));
        int rows = Math.max(1, (n + cols - 1) / cols);
        double scale = setup().getZoom() / 100.0;
        // Auto-adjust takes the smaller of the width and height ratios so the whole grid fits; a
        // 360 x 420 pane for 4 x 3 cells gives min(0.5, 2.0) = 0.5. Before the pane has a width,
        // the zoom is used.
        if (setup().isAutoAdjust() && scroll.getWidth() > 0)
            scale = Math.min(scroll.getWidth() / (double) (cols * CELL_WIDTH), scroll.getHeight() / (double) (rows * CELL_HEIGHT));
        int w = (int) (CELL_WIDTH * scale);
        int h = (int) (CELL_HEIGHT * scale);
        while (grid.getComponentCount() > n)
            grid.remove(n);
        while (grid.getComponentCount() < n)
            grid.add(new JLabel());
        for (int i = 0; i < n; i++)
        {
            JLabel label = (JLabel) grid.getComponent(i);
            // Controls are placed row by row: with 4 columns and w = 180, control 5 sits at column
            // 1, row 1, so x is 182 and y is h + 2.
            label.setBounds(i % cols * w + 2, i / cols * h + 2, w - 4, h - 4);
            showControl(label, controls.get(i), scale);
        }
        grid.setPreferredSize(new Dimension(cols * w, rows * h));
        grid.revalidate();
        grid.repaint();
    }

    private void showControl(JLabel label, MonitorStateControl c, double scale)
    {
        FontControl font = c.getFont() != null ? c.getFont() : new FontControl();
        String text = c.getText();
        Color color = font.getColor();
        Double value = c.getValue();
        Integer digits = c.getNumberOfDigits();
        // Text precedence is free text when enabled, then the zero text or zero character for a
        // value of exactly 0, then the formatted value, and otherwise the control's own text.
        if (c.getShowFreeText())
        {
            text = c.getFreeText();
            color = c.getFreeTextColor();
        }
        else if (value != null && value == 0 && (c.getZeroText() != null || c.getZeroCharacter() != null))
        {
            // A zero shows the zero text, else the zero character in every digit
            text = c.getZeroText() != null ? c.getZeroText() : c.getZeroCharacter().repeat(digits != null ? digits : 1);
            // The zero colour replaces the font colour even when it is null, and a null colour
            // falls back to black below.
            color = c.getZeroColor();
        }
        else if (value != null)
        {
            // With a number of digits, the value as an integer of that many digits
            text = Circontrol.formatText(value, digits != null ? 0 : -1, digits != null ? digits : -1, -1, -1, false);
            if (c.getDigitColor() != null)
                color = c.getDigitColor();
        }
        label.setText(text);
        label.setForeground(color != null ? color : Color.BLACK);
        // The font scales by the same factor as the cells, so a 12 pt font at 50 % becomes 6 pt.
        label.setFont(font.getSwingFontNormalized().deriveFont((float) (font.getSwingFontNormalized().getSize2D() * scale)));
        boolean background = c.getBackground() != null && c.getBackground().getColor() != null;
        label.setOpaque(background);
        if (background)
            label.setBackground(c.getBackground().getColor());
        // Any align other than left or right, including null, centres, and the literal-first
        // equals needs no null check.
        label.setHorizontalAlignment("left".equals(c.getHorizontalAlign()) ? SwingConstants.LEFT : "right".equals(c.getHorizontalAlign()) ? SwingConstants.RIGHT : SwingConstants.CENTER);
        label.setVerticalAlignment("top".equals(c.getVerticalAlign()) ? SwingConstants.TOP : "bottom".equals(c.getVerticalAlign()) ? SwingConstants.BOTTOM : SwingConstants.CENTER);
        ImageIcon icon = c.getImage() != null ? c.getImage().getIcon() : null;
        // Only the width is scaled, kept at 1 px or more, and the -1 height keeps the aspect
        // ratio; an icon whose width is 0 or less is shown as it is.
        if (icon != null && icon.getIconWidth() > 0)
            icon = new ImageIcon(icon.getImage().getScaledInstance(Math.max(1, (int) (icon.getIconWidth() * scale)), -1, Image.SCALE_SMOOTH));
        label.setIcon(icon);

        String tip = c.getText() != null ? "<b>" + c.getText() + "</b>" : "";
        if (c.getEstado() != null)
            tip += "<br>" + Language.get("IDS_20801") + ": " + c.getEstado();
        if (c.getModo() != null)
            tip += "<br>" + Language.get("IDS_20802") + ": " + c.getModo();
        if (c.getTiempoOcupado() != null)
        {
            int t = c.getTiempoOcupado();
            // The busy time in seconds is shown as h:mm:ss, so 3725 becomes 1:02:05.
            tip += "<br>" + Language.get("IDS_20803") + ": " + String.format("%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
        }
        if (c.getAlarma())
            tip += "<br><font color=red>" + Language.get("IDS_20804") + "</font>";
        for (VariableControl v : c.getVariables())
            tip += "<br>" + (v.getText() != null ? v.getText() : v.getId()) + ": " + v.getValueText();
        // The label gets no tooltip when nothing was added; otherwise the html wrapper makes the
        // bold and line-break tags render.
        label.setToolTipText(tip.isEmpty() ? null : "<html>" + tip + "</html>");
    }

    /** The zoom control's events: 1999 + "1" and the zoom in three digits, 000 for auto-adjust. */
    public void definedToolButtonEvent(JDefinedToolButtonEvent ev)
    {
        // The event id is 1999 + 1000 + zoom, so 3099 gives zoom 100 and 2999 gives 0, which means
        // auto-adjust. The stored zoom is left as it was when auto-adjust is chosen.
        int zoom = ev.getID() - 1999 - 1000;
        setup().setAutoAdjust(zoom == 0);
        if (zoom != 0)
            setup().setZoom(zoom);
        showControls();
    }

    public String getTitle()
    {
        String name = thread.getScadaName();
        return Circontrol.getTextToExport(name != null ? name : setup().getName());
    }

    public boolean hasProperties()
    {
        return false;
    }

    public boolean launchProperties()
    {
        return false;
    }

    public boolean hasPrint()
    {
        return false;
    }

    public boolean launchPrint()
    {
        return false;
    }

    public boolean hasExport()
    {
        return false;
    }

    public boolean launchExport()
    {
        return false;
    }

    /** Pauses or resumes the requests. */
    public void enableView(boolean enabled)
    {
        this.enabled = enabled;
        thread.pauseThread(!enabled);
    }

    /** Ends the requests and the timer for good. */
    public void frozenView(boolean frozen)
    {
        // The timer stops before the interrupt, so refresh no longer polls the ending thread; the
        // interrupt ends that thread at its current or next sleep.
        timer.stop();
        thread.interrupt();
        if (view.getComponentCount() > 0 && view.getComponent(0) instanceof EmptyView)
            ((EmptyView) view.getComponent(0)).frozenView(true);
    }

    /** Starts the requests again; the shown controls stay until the new answer. */
    public boolean reloadStrings()
    {
        thread.interrupt();
        startThread();
        return true;
    }

    /** The variables of the controls, id to text (or id); null when none. */
    public LinkedHashMap<String, String> getSelectedVariables()
    {
        // LinkedHashMap keeps the order of the controls; an id found in several controls keeps its
        // first position but takes the text of its last occurrence.
        LinkedHashMap<String, String> variables = new LinkedHashMap<String, String>();
        for (MonitorStateControl c : controls)
            for (VariableControl v : c.getVariables())
                if (v.getId() != null)
                    variables.put(v.getId(), v.getText() != null ? v.getText() : v.getId());
        return variables.isEmpty() ? null : variables;
    }

    public ArrayList<DeviceInfo> getSelectedDevices()
    {
        return null;
    }

    public void setVisibleInternalToolbar(boolean visible)
    {
        toolbar.setVisible(visible);
    }
}
