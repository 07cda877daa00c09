package Controls.Table;

import Controls.Control;

/**
 * One cell of a table row: the header column it belongs to (its id), its text and how it is drawn.
 */
public class ColumnControl extends Control {

  protected CellInfoControl cellInfo;

  public ColumnControl(String anId, CellInfoControl aCellInfo) {
    id = anId;
    cellInfo = aCellInfo;
  }

  public CellInfoControl getCellInfoControl() {
    return cellInfo;
  }

  public void setCellInfo(CellInfoControl aCellInfo) {
    cellInfo = aCellInfo;
  }
}
