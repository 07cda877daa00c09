package Controls.Table;

import java.util.ArrayList;

/**
 * A table row: its cells and how they are drawn when they say nothing themselves (may be null).
 */
public class RowControl {

  protected CellInfoControl cellInfo;
  protected ArrayList<ColumnControl> columns = new ArrayList<>();

  public RowControl(CellInfoControl aCellInfo) {
    cellInfo = aCellInfo;
  }

  public CellInfoControl getCellInfo() {
    return cellInfo;
  }

  public ArrayList<ColumnControl> getColumns() {
    return columns;
  }

  public int getnumberOfColumns() {
    return columns.size();
  }

  /** The cell of the column with that id, or null. */
  public ColumnControl getColumn(String id) {
    for (ColumnControl c : columns) {
      if (c.getId() != null && c.getId().equals(id)) {
        return c;
      }
    }
    return null;
  }
}
