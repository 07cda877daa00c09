/*
 * Shows a JDefinedTable in a scroll pane with an optional title label above it, filled from a
 * TableXML description. build applies the title, rows, header, display flags and cell styles, then
 * records the TableXML; until that happens, the exports return an empty string. The exports write
 * the title, header texts and cell values as text, using the LF, SEP and DECSEP entries of the
 * properties map, which setExportProperty can change.
 */
package Tables;

import Base.Circontrol;
import Base.Exported;

import Controls.Table.CellInfoControl;
import Controls.Table.ColumnControl;
import Controls.Table.HeaderControl;
import Controls.Table.RowControl;

import JControls.JDefinedTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class Table extends JComponent implements Exported
{
protected JDefinedTable list = new JDefinedTable();
protected TableXML tXML = null;
protected JScrollPane scrollPane = null;
protected JLabel title = new JLabel();
/**
 * Export settings: LF ends each line and SEP joins cells. DECSEP has no default and is set only
 * through setExportProperty.
 */
protected HashMap<String, String> properties = new HashMap<String, String>();

protected ArrayList<String> headers;
	
public Table()
{
	properties.put("LF",System.getProperty("line.separator"));
	properties.put("SEP",";");
	this.setOpaque(false);
	this.setLayout(new BorderLayout());
	list.setPreferredScrollableViewportSize(new Dimension(0, 0));
	scrollPane = new JScrollPane(list);
	this.add(title, BorderLayout.NORTH);
	this.add(scrollPane, BorderLayout.CENTER);
}

/**
 * True when a TableXML is set and it has at least one of a toolbar, rows, header entries or a
 * title.
 */
public boolean isTableWellFormed(){
     boolean result = 
            (tXML != null) && (
             (tXML.getToolbar() != null) || 
             (!tXML.getRows().isEmpty()) ||
             (!tXML.getHeader().isEmpty()) ||
             (tXML.getTitle() != null)
              ) ;
     return result;
}
 
public TableXML getTableXML(){ 
    return this.tXML;
}

public String getTitle()
{
	if(title != null)
		return this.title.getText();
	return null;
}

public void reset()
{
	if(list != null)
		list.removeAll();
}

public void setReorderingAllowed(boolean flag)
{
    if(list != null)
        list.setReorderingAllowed(flag);
}

/**
 * Changes the label only when the description has a title. A missing color or background falls
 * back to white, and a missing font to a bold 16-point version of the current one.
 */
private void buildTitle(TableXML tXML)
{
	if(tXML != null && tXML.title != null)
	{
		title.setHorizontalAlignment(JLabel.CENTER);
		title.setOpaque(true);
		if(tXML.title.getText() != null && tXML.title.getText().length()>0)
			title.setText(tXML.title.getText());
		if(tXML.title != null && tXML.title.getColor() != null)
			title.setForeground(tXML.title.getColor());
		else
			title.setForeground(Color.WHITE);
		if(tXML.title != null && tXML.title.getFont() != null)
			title.setFont(tXML.title.getFont().getSwingFontNormalized());
		else
			title.setFont(title.getFont().deriveFont(Font.BOLD, 16.0f));
		if(tXML.title != null && tXML.title.getBackground() != null)
			title.setBackground(tXML.title.getBackground().getColor());
		else
			title.setBackground(Color.WHITE);
	}
}

/**
 * Skipped when passed null or the instance already built (compared by reference), so changes to an
 * already built TableXML need a new object to show.
 */
public void build(TableXML tXML)
{
    if(tXML != null &&
       (this.tXML != tXML))
	{
		buildTitle(tXML);
		if(title == null || title.getText() == null || title.getText().length() == 0)
			this.remove(title);
		list.setRows(tXML.rows);
		list.setHeader(tXML.header);
		list.setShowGrid(false);
		list.setShowVerticalLines(tXML.drawVerticalLine);
		list.setShowHorizontalLines(tXML.drawHorizontalLine);
	list.updateTable(tXML.visibleHeader);
		list.setRowSelectionAllowed(tXML.allowInteraction);
		list.setDragEnabled(tXML.allowInteraction);
		list.setEnabled(tXML.allowInteraction);
		// Row-level cell info is copied to columns without their own before the patterns run, so
		// the patterns fill only what is still missing.
		for(RowControl r : tXML.rows)	
		{
			if(r.getCellInfo() != null)
				for(ColumnControl c : r.getColumns())
					if(c.getCellInfoControl() == null)
						c.setCellInfo(r.getCellInfo());
		}
		// Patterns apply in turn from getFirstRowPattern onward. For example, with patterns A and
		// B, first row 1 and five rows: row 0 is untouched, rows 1 and 3 get A, and rows 2 and 4
		// get B.
		if(tXML.rowPattern.size() > 0)
		{
			int i = 0;
			while(i < tXML.rows.size())
			{
				if(i < tXML.getFirstRowPattern())
				{
					i++;
					continue;
				}
				for(CellInfoControl cic : tXML.rowPattern)
				{
					for(ColumnControl c : tXML.rows.get(i).getColumns())
					{
						// A cell with its own info takes only the pattern's background, and only
						// when it has none.
						if(c.getCellInfoControl() == null)
							c.setCellInfo(cic);
						else if(c.getCellInfoControl().getBackground() == null)
							c.getCellInfoControl().setBackground(cic.getBackground());
					}
					i++;
					if(i >= tXML.rows.size())
						break;
				}
			}
		}
		if(tXML.columnPattern.size() > 0)
		{
			for(RowControl r : tXML.rows)	
			{
				int i = 0;
				for(ColumnControl c : r.getColumns())
				{
					// Uses the column index modulo the pattern count; with three patterns, the
					// fifth column (index 4) uses pattern index 1.
					CellInfoControl cic = tXML.columnPattern.get(i % tXML.columnPattern.size());
					if(c.getCellInfoControl() == null)
						c.setCellInfo(cic);
					else
					{
						if(c.getCellInfoControl().getBackground() == null)
							c.getCellInfoControl().setBackground(cic.getBackground());
					}
					i++;
				}
			}
		}
		list.updateSortingPolicy(tXML.visibleHeader);
		// Recorded last, so the exports and the same-instance check see only a fully applied
		// description.
		this.tXML = tXML;
	}
}

@Override
public void setExportProperty(String propertyName, String propertyValue)
{
	properties.put(propertyName, propertyValue);
}

@Override
public String exportToTxt()
{
	String result = "";
	if(tXML == null)
		return result;
	//title
	if(title != null && title.getText() != null && title.getText().length() != 0)
		result += title.getText() + properties.get("LF");
	//header
	for(int i = 0; i < tXML.getHeader().size(); i++)
	{
		result += tXML.getHeader().elementAt(i).getText();
		if(i < tXML.getHeader().size() -1)
			result += properties.get("SEP");
	}
	result += properties.get("LF");
	result += exportToCsv();
	return result;
}

@Override
public String exportToCsv()
{
	String result = "";
	if(tXML == null)
		return result;	
	// Column ids are kept in header order and each row's cells are looked up by them, so a row
	// must not have more columns than the header, or it.next() throws.
	ArrayList<String> listId = new ArrayList<>();
	for(int i = 0; i < tXML.getHeader().size(); i++)
		listId.add(tXML.getHeader().elementAt(i).getId());
	//rows
	for(int i = 0; i < tXML.rows.size(); i++)
	{			
		Iterator<String> it = listId.iterator();
		RowControl row = tXML.rows.get(i);
		for(int j=0;j<row.getnumberOfColumns();j++)
		{
			String columnId = it.next();
			// When parseDoubleWithSeparator with DECSEP yields "-", the cell's raw text is written
			// instead.
			if(Circontrol.parseDoubleWithSeparator(row.getColumn(columnId).getText(), properties.get("DECSEP")).equals("-"))
				result += row.getColumn(columnId).getText();
			else
				result += Circontrol.parseDoubleWithSeparator(row.getColumn(columnId).getText(), properties.get("DECSEP"));
			if(j < (row.getnumberOfColumns() - 1))
				result += properties.get("SEP");
		}
		result += properties.get("LF");
	}
	return result;
}
}
