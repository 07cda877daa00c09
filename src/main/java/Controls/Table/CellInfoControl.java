package Controls.Table;

import Controls.Control;

/**
 * How a table cell is drawn: its background, text colour and font (null = the table's own).
 */
public class CellInfoControl extends Control {
}
