/*
 * Shows a read-only table whose cells hold ColumnControl objects. setRows and setHeader only store
 * their lists. updateTable then builds a new model, taking for each header column the row's column
 * with that header's id, and the renderer draws each cell's text with the background, colour and
 * font of its CellInfoControl. updateSortingPolicy installs a sorter on the current model, so it
 * belongs after updateTable.
 */
package JControls;

import Controls.Table.CellInfoControl;
import Controls.Table.ColumnControl;
import Controls.Table.HeaderControl;
import Controls.Table.RowControl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A table of RowControls under a header of HeaderControls; each cell is drawn with its
 * CellInfoControl (background, colour, font). Not editable.
 */
public class JDefinedTable extends JTable
{
    private ArrayList<RowControl> rows = new ArrayList<RowControl>();
    private Vector<HeaderControl> header = new Vector<HeaderControl>();

    /** Numbers by value, other texts alphabetically. */
    private static final Comparator<ColumnControl> ORDER = (a, b) ->
    {
        // Both texts are tried as numbers, so "9" sorts before "10"; if either fails to parse or
        // is null, both are compared as strings, so "5" against "abc" falls back to text order.
        try
        {
            return Double.compare(Double.parseDouble(a.getText()), Double.parseDouble(b.getText()));
        }
        catch (NumberFormatException | NullPointerException e)
        {
            return String.valueOf(a.getText()).compareTo(String.valueOf(b.getText()));
        }
    };

    public JDefinedTable()
    {
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                // A cell is null when a row has no column with that header id; it is drawn empty
                // in the table's own style.
                ColumnControl c = (ColumnControl)value;
                CellInfoControl info = c == null ? null : c.getCellInfoControl();
                // The superclass gets the text, not the object, so the cell shows the text rather
                // than the object's toString.
                Component r = super.getTableCellRendererComponent(table, c == null ? "" : c.getText(), isSelected, hasFocus, row, column);
                // Selected cells keep the selection colours set by the superclass; the font is
                // applied either way.
                if (!isSelected)
                {
                    r.setBackground(info != null && info.getBackground() != null ? info.getBackground().getColor() : table.getBackground());
                    r.setForeground(info != null && info.getColor() != null ? info.getColor() : table.getForeground());
                }
                r.setFont(info != null && info.getFont() != null ? info.getFont().getSwingFontNormalized() : table.getFont());
                return r;
            }
        });
    }

    public void setRows(ArrayList<RowControl> rows)
    {
        this.rows = rows;
    }

    public void setHeader(Vector<HeaderControl> header)
    {
        this.header = header;
    }

    /** Builds the model from the header and the rows; no header is shown when visibleHeader is false. */
    public void updateTable(boolean visibleHeader)
    {
        // One data row per RowControl and one column per header entry.
        Object[][] data = new Object[rows.size()][header.size()];
        Object[] names = new Object[header.size()];
        for (int j = 0; j < header.size(); j++)
        {
            names[j] = header.get(j).getText();
            for (int i = 0; i < rows.size(); i++)
                data[i][j] = rows.get(i).getColumn(header.get(j).getId());
        }
        // A new model replaces the old one on every call; false from isCellEditable keeps every
        // cell read-only.
        setModel(new DefaultTableModel(data, names)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        });
        if (!visibleHeader)
        {
            // Removes the header from the enclosing scroll pane before dropping it, so no empty
            // header area stays.
            unconfigureEnclosingScrollPane();
            setTableHeader(null);
        }
    }

    /** Whether the user may drag columns to another place. */
    public void setReorderingAllowed(boolean flag)
    {
        // The header may be null after updateTable(false).
        if (getTableHeader() != null)
            getTableHeader().setReorderingAllowed(flag);
    }

    /** Sorting by clicking the header, only when it is visible. */
    public void updateSortingPolicy(boolean visibleHeader)
    {
        if (!visibleHeader)
        {
            setRowSorter(null);
            return;
        }
        // Every column gets ORDER instead of the sorter's default comparison.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(getModel());
        for (int j = 0; j < getColumnCount(); j++)
            sorter.setComparator(j, ORDER);
        setRowSorter(sorter);
    }
}
