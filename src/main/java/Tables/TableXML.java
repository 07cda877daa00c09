/*
 * Parses a table document with SAX into the public fields that TableView's request thread hands to
 * Table.build: the title, the header, the rows, two cell patterns, four drawing flags and an
 * optional toolbar. startElement and endElement move a single state value through the document.
 * The column, font, text and background elements push the enclosing state on BaseSAX's lastState
 * stack and pop it at their end, which is how a font knows whether it belongs to the title, the
 * last pattern cell or the current column. Character data collects in textBoolean for a flag or in
 * textStr for a column. Elements this class does not match go to the base handler, and everything
 * inside a toolbar goes to ToolBar.
 */
package Tables;

import Base.Circontrol;
import Base.ToolBar;

import Controls.BackgroundControl;
import Controls.FontControl;
import Controls.TextControl;
import Controls.Table.CellInfoControl;
import Controls.Table.ColumnControl;
import Controls.Table.HeaderControl;
import Controls.Table.RowControl;

import Requests.BaseSAX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A table document, and its own SAX handler. Colours are hex rrggbb; title, font and background
 * as BaseSAX reads them; every element but table is optional; the four flags are true when absent.
 * <pre>
 * &lt;table&gt;
 *   &lt;title color="ffffff"&gt;&lt;text&gt;Events&lt;/text&gt;&lt;font&gt;...&lt;/font&gt;&lt;background&gt;&lt;color&gt;336699&lt;/color&gt;&lt;/background&gt;&lt;/title&gt;
 *   &lt;drawVerticalLine&gt;true&lt;/drawVerticalLine&gt; &lt;drawHorizontalLine&gt;..&lt;/drawHorizontalLine&gt;
 *   &lt;visibleHeader&gt;..&lt;/visibleHeader&gt; &lt;allowInteraction&gt;..&lt;/allowInteraction&gt;
 *   &lt;header&gt;&lt;column id="date"&gt;Date&lt;/column&gt;...&lt;/header&gt;
 *   &lt;rowPattern first="0"&gt;&lt;cell background="eeeeee"/&gt;&lt;cell background="ffffff"/&gt;&lt;/rowPattern&gt;
 *   &lt;columnPattern&gt;&lt;cell color="000000"&gt;&lt;font&gt;...&lt;/font&gt;&lt;/cell&gt;...&lt;/columnPattern&gt;
 *   &lt;rows&gt;&lt;row background=".." color=".."&gt;&lt;column id="date" background=".." color=".."&gt;text&lt;/column&gt;...&lt;/row&gt;&lt;/rows&gt;
 *   &lt;toolbar&gt;...as Base.ToolBar...&lt;/toolbar&gt;
 * &lt;/table&gt;
 * </pre>
 * A cell (pattern cell or row column) may hold a font element; the row pattern starts at row
 * "first" (0 when absent).
 */
public class TableXML extends BaseSAX
{
/**
 * State 0 means outside the table element; STATE_TEXT, STATE_FONT and STATE_BACKGROUND are
 * BaseSAX's.
 */
private final int STATE_TABLE   = 1;
private final int STATE_TITLE   = 2;
private final int STATE_FLAG    = 3;
private final int STATE_HEADER  = 4;
private final int STATE_LIST    = 5; //rows, rowPattern or columnPattern
private final int STATE_ROW     = 6;
private final int STATE_CELL    = 7;
private final int STATE_COLUMN  = 8;
private final int STATE_TOOLBAR = 9;
/**
 * Child elements of table that each hold one boolean; at the flag's end tag, the text gathered
 * since its start sets the field of the same name.
 */
private final List<String> FLAGS = Arrays.asList("drawVerticalLine", "drawHorizontalLine", "visibleHeader", "allowInteraction");

/**
 * Stays null when the document has no title element; the text, font and background nested in title
 * fill it.
 */
public TextControl title = null;
public ArrayList<RowControl> rows = new ArrayList<RowControl>();
public Vector<HeaderControl> header = new Vector<HeaderControl>();
/**
 * The four flags start true, so an absent element leaves them on, and a present one is parsed by
 * Circontrol.getBoolean.
 */
public boolean drawVerticalLine = true;
public boolean drawHorizontalLine = true;
public boolean visibleHeader = true;
public boolean allowInteraction = true;
public ArrayList<CellInfoControl> rowPattern = new ArrayList<CellInfoControl>();
public ArrayList<CellInfoControl> columnPattern = new ArrayList<CellInfoControl>();
protected int firstRowPattern = 0;
protected ToolBar toolbar = null;

/**
 * Name of the flag element being read, used at its end to pick which field to set.
 */
private String flag = null;
private ArrayList<CellInfoControl> pattern = null; //the pattern being read, null in rows
/**
 * The header or row column between its start and end tags; for a header column only its id and
 * text are kept.
 */
private ColumnControl column = null;

public ArrayList<RowControl> getRows()
{
	return rows;
}

public Vector<HeaderControl> getHeader()
{
	return header;
}

public TextControl getTitle()
{
	return title;
}

/** The document's toolbar, null when it has none. */
public ToolBar getToolbar()
{
	return toolbar;
}

/** Rows before this one get no row pattern. */
public int getFirstRowPattern()
{
	return firstRowPattern;
}

/** A cell info from the background and color attributes; null when it has neither and !always. */
private CellInfoControl cellInfo(Attributes attributes, boolean always) throws SAXException
{
	String background = attributes.getValue("background");
	String color = attributes.getValue("color");
	// Row and column elements pass always as false, so without either attribute they get a null
	// cell info; pattern cells pass true, so every position in a pattern has a cell.
	if (!always && background == null && color == null)
		return null;
	CellInfoControl c = new CellInfoControl();
	if (background != null)
	{
		c.setBackground(new BackgroundControl());
		// Both colours are parsed in base 16, so "336699" is read as rrggbb.
		c.getBackground().setColor(Circontrol.getColor(background, 16, "background"));
	}
	if (color != null)
		c.setColor(Circontrol.getColor(color, 16, "color"));
	return c;
}

@Override
public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
{
	// Inside a toolbar every start tag goes to ToolBar with the image named by its image
	// attribute; the state stays the same until the toolbar's own end tag.
	if (state == STATE_TOOLBAR)
		toolbar.startElement(qName, attributes, getImageById(attributes.getValue("image")));
	else if (state == 0 && qName.equals("table"))
		state = STATE_TABLE;
	else if (state == STATE_TABLE && qName.equals("title"))
	{
		title = new TextControl();
		if (attributes.getValue("color") != null)
			title.setColor(Circontrol.getColor(attributes.getValue("color"), 16, "color"));
		state = STATE_TITLE;
	}
	else if (state == STATE_TABLE && FLAGS.contains(qName))
	{
		flag = qName;
		// Cleared here so that text from an earlier flag is not carried over.
		textBoolean = "";
		state = STATE_FLAG;
	}
	else if (state == STATE_TABLE && qName.equals("header"))
		state = STATE_HEADER;
	else if (state == STATE_TABLE && (qName.equals("rowPattern") || qName.equals("columnPattern") || qName.equals("rows")))
	{
		// pattern picks the list that cell elements go into; null marks the rows list, which takes
		// row elements instead.
		pattern = qName.equals("rowPattern") ? rowPattern : qName.equals("columnPattern") ? columnPattern : null;
		if (qName.equals("rowPattern") && attributes.getValue("first") != null)
			firstRowPattern = Circontrol.getInteger(attributes.getValue("first"), "first");
		state = STATE_LIST;
	}
	else if (state == STATE_LIST && pattern != null && qName.equals("cell"))
	{
		// Cells are added in document order, so a font read inside one goes to the last cell of
		// the list.
		pattern.add(cellInfo(attributes, true));
		state = STATE_CELL;
	}
	else if (state == STATE_LIST && pattern == null && qName.equals("row"))
	{
		rows.add(new RowControl(cellInfo(attributes, false)));
		state = STATE_ROW;
	}
	else if ((state == STATE_HEADER || state == STATE_ROW) && qName.equals("column"))
	{
		column = new ColumnControl(attributes.getValue("id"), cellInfo(attributes, false));
		// Reset for each column because characters appends to it.
		textStr = "";
		// The enclosing header or row state is pushed so the column's end can tell where the
		// column belongs and return there.
		lastState.add(state);
		state = STATE_COLUMN;
	}
	else if (state == STATE_TABLE && qName.equals("toolbar"))
	{
		toolbar = new ToolBar();
		state = STATE_TOOLBAR;
	}
	else if ((state == STATE_TITLE || state == STATE_CELL || state == STATE_COLUMN) && qName.equals("font"))
	{
		fontControl = new FontControl();
		// Pushing the state lets the font's end tell whether it belongs to the title, the last
		// pattern cell or the current column.
		lastState.add(state);
		state = STATE_FONT;
	}
	else if (state == STATE_TITLE && qName.equals("text"))
	{
		// The text element is read into the title through textControl.
		textControl = title;
		lastState.add(state);
		state = STATE_TEXT;
	}
	else if (state == STATE_TITLE && qName.equals("background"))
	{
		backgroundControl = new BackgroundControl();
		lastState.add(state);
		state = STATE_BACKGROUND;
	}
	else
		baseStartElement(uri, localName, qName, attributes, state < STATE_TEXT);
}

@Override
public void endElement(String uri, String localName, String qName) throws SAXException
{
	if (state == STATE_TOOLBAR)
	{
		if (qName.equals("toolbar"))
			state = STATE_TABLE;
		else
			toolbar.endElement(qName);
	}
	else if ((state == STATE_TEXT && qName.equals("text")) || (state == STATE_FONT && qName.equals("font")) || (state == STATE_BACKGROUND && qName.equals("background")))
	{
		// base keeps the inner state; after the pop, state is the enclosing one, and the pair
		// decides where the parsed part goes.
		int base = state;
		state = lastState();
		removeLastState();
		if (base == STATE_BACKGROUND)
			title.setBackground(backgroundControl);
		else if (base == STATE_FONT && state == STATE_TITLE)
			title.setFont(fontControl);
		else if (base == STATE_FONT && state == STATE_CELL)
			pattern.get(pattern.size() - 1).setFont(fontControl);
		else if (base == STATE_FONT)
		{
			// A column with neither colour attribute has no cell info yet, so one is made to hold
			// the font.
			if (column.getCellInfoControl() == null)
				column.setCellInfo(new CellInfoControl());
			column.getCellInfoControl().setFont(fontControl);
		}
	}
	else if (state == STATE_FLAG)
	{
		// Any end tag in the flag state closes it, and the gathered text, such as "true", becomes
		// the value.
		boolean b = Circontrol.getBoolean(textBoolean);
		if (flag.equals("drawVerticalLine"))
			drawVerticalLine = b;
		else if (flag.equals("drawHorizontalLine"))
			drawHorizontalLine = b;
		else if (flag.equals("visibleHeader"))
			visibleHeader = b;
		else
			allowInteraction = b;
		state = STATE_TABLE;
	}
	else if (state == STATE_COLUMN)
	{
		state = lastState();
		removeLastState();
		// After the pop, a header column becomes a HeaderControl with its id and text, and a row
		// column is appended to the last row read.
		if (state == STATE_HEADER)
			header.add(new HeaderControl(column.getId(), textStr));
		else
		{
			column.setText(textStr);
			rows.get(rows.size() - 1).getColumns().add(column);
		}
	}
	else if (state == STATE_CELL || state == STATE_ROW)
		state = STATE_LIST;
	else if (state == STATE_TITLE || state == STATE_HEADER || state == STATE_LIST)
		state = STATE_TABLE;
	else if (state == STATE_TABLE)
		state = 0;
	else
		baseEndElement(uri, localName, qName);
}

@Override
public void characters(char[] ch, int start, int length) throws SAXException
{
	// SAX may deliver one text in several chunks, so both buffers append rather than assign.
	if (state == STATE_FLAG)
		textBoolean += new String(ch, start, length);
	else if (state == STATE_COLUMN)
		textStr += new String(ch, start, length);
	else
		baseCharacters(ch, start, length);
}
}
