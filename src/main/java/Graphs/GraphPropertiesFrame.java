/*
 * Edits the line colour, line style and width of each variable of a graph on a copy, and lets
 * variables be dropped from it. setGraphSetup copies the shown definition with getGraphInfoNew and
 * lays its subsets out flat, so a list row, an entry of subsets and an entry of names share one
 * index. Choosing a row loads that subset into the controls, and each control's listener then
 * writes straight into the selected subset of the copy. OK hides the window and hands the target
 * either the trimmed copy or the shown graph with the edits laid over it. Cancel only hides, and
 * the next setGraphSetup starts from a fresh copy.
 */
package Graphs;

import Base.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the shown variables: the colour, line style and width of each, and which are shown. The
 * edits go to a copy of the definition until OK.
 */
public class GraphPropertiesFrame extends JFrame {
    private GraphView target = null;
    private GraphXML shown = null, edited = null;
    private ArrayList<SubsetXML> subsets = new ArrayList<>();
    /**
     * Set by remove and cleared by setGraphSetup; it picks which of the two paths apply takes.
     */
    private boolean removed = false;
    /** True while the controls are filled from the selection, so they edit nothing. */
    private boolean loading = false;

    /**
     * Holds the labels in the same order as subsets; remove deletes from both at one index to keep
     * them aligned.
     */
    private DefaultListModel<String> names = new DefaultListModel<>();
    private JList<String> list = new JList<>(names);
    private JColorChooser color = new JColorChooser();
    private JComboBox<String> lineStyle = new JComboBox<>();
    /**
     * Widths run from 0.5 to 10 in steps of 0.5, starting at 1.
     */
    private JSpinner width = new JSpinner(new SpinnerNumberModel(1.0, 0.5, 10.0, 0.5));

    public GraphPropertiesFrame() {
        super(Language.get("IDS_20410"));

        // in the order of GSubsetColorLine.LINESTYLE_*
        for (int i = 0; i < 5; i++)
            lineStyle.addItem(Language.get("IDS_2041" + (5 + i)));

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(e -> load());
        // The three control listeners write into the selected subset of the copy at once, so there
        // is no separate commit step; selected() returns null while loading, which stops them.
        color.getSelectionModel().addChangeListener(e -> {
            if (selected() != null)
                selected().color = color.getColor();
        });
        lineStyle.addActionListener(e -> {
            if (selected() != null)
                selected().lineStyle = lineStyle.getSelectedIndex();
        });
        width.addChangeListener(e -> {
            if (selected() != null)
                selected().width = ((Number)width.getValue()).floatValue();
        });

        JButton remove = new JButton(Language.get("IDS_20414"));
        remove.addActionListener(e -> remove());
        JPanel variables = new JPanel(new BorderLayout());
        variables.setBorder(BorderFactory.createTitledBorder(Language.get("IDS_20411")));
        variables.add(new JScrollPane(list), BorderLayout.CENTER);
        variables.add(remove, BorderLayout.SOUTH);

        JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT));
        line.add(new JLabel(Language.get("IDS_20412")));
        line.add(lineStyle);
        line.add(new JLabel(Language.get("IDS_20413")));
        line.add(width);

        JButton ok = new JButton(Language.get("IDS_10050"));
        ok.addActionListener(e -> apply());
        JButton cancel = new JButton(Language.get("IDS_10051"));
        // Cancel leaves the edits in the copy; they are dropped when setGraphSetup makes a new
        // one.
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);

        JPanel edit = new JPanel(new BorderLayout());
        edit.add(line, BorderLayout.NORTH);
        edit.add(color, BorderLayout.CENTER);

        getContentPane().add(variables, BorderLayout.WEST);
        getContentPane().add(edit, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void setTarget(GraphView target) {
        this.target = target;
    }

    /** Takes the shown graph (setup.graphSetup) and lists its variables for editing. */
    public void setGraphSetup(GraphSetupView setup) {
        shown = setup.graphSetup;
        edited = shown.getGraphInfoNew();
        removed = false;
        subsets.clear();
        names.clear();

        // Walks zones, then axes, then subsets, which fixes the list order.
        for (ZoneXML zone : edited.zones)
            for (AxisXML axis : zone.axis)
                for (SubsetXML subset : axis.subsets) {
                    subsets.add(subset);
                    // A subset without a name is listed by its id.
                    names.addElement(subset.name != null ? subset.name : subset.id);
                }

        // Selecting fires the selection listener, which fills the controls for the first variable.
        if (!subsets.isEmpty())
            list.setSelectedIndex(0);
    }

    public int getXSize() {
        return getPreferredSize().width;
    }

    public int getYSize() {
        return getPreferredSize().height;
    }

    private SubsetXML selected() {
        int i = list.getSelectedIndex();

        // Null both while the controls are being filled and when nothing is selected, so listeners
        // fired from load or from an empty list change nothing.
        return (loading || i < 0) ? null : subsets.get(i);
    }

    private void load() {
        SubsetXML subset = selected();

        if (subset == null)
            return;

        // Without this flag, setColor would fire the colour listener and store Color.GRAY into a
        // subset whose colour was null, just by showing it.
        loading = true;
        color.setColor(subset.color != null ? subset.color : Color.GRAY);
        lineStyle.setSelectedIndex(subset.lineStyle);
        width.setValue((double)subset.width);
        loading = false;
    }

    private void remove() {
        SubsetXML subset = selected();
        int i = list.getSelectedIndex();

        if (subset == null)
            return;

        // The subset is removed from whichever axis of the copy holds it; only the copy changes,
        // and the shown graph keeps the subset until apply.
        for (ZoneXML zone : edited.zones)
            for (AxisXML axis : zone.axis)
                axis.subsets.remove(subset);

        // Clearing first makes the listener see no selection while subsets and names shrink one
        // after the other, so load never reads a shifted index.
        list.clearSelection();
        subsets.remove(i);
        names.remove(i);
        // Selects the next row, or the new last one: removing row 2 of 3 selects row 1, and
        // removing the only row gives -1, which leaves nothing selected.
        list.setSelectedIndex(Math.min(i, subsets.size() - 1));
        removed = true;
    }

    /** A removal asks the server again; otherwise the edits are laid over the shown values. */
    private void apply() {
        setVisible(false);

        // With a removal the whole copy goes to the target with true; otherwise addGraphXML copies
        // colour, width and line style by id onto the shown graph, which goes with false.
        if (removed)
            target.changeProperties(edited, true);
        else {
            shown.addGraphXML(edited);
            target.changeProperties(shown, false);
        }
    }
}
