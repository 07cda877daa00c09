package Controls.Table;

/**
 * One cell of a table row: the header column it belongs to, its text and how it is drawn.
 */
public class ColumnControl {

  protected String id;
  protected String text;
  protected CellInfoControl cellInfo;

  public ColumnControl(String anId, CellInfoControl aCellInfo) {
    id = anId;
    cellInfo = aCellInfo;
  }

  public String getId() {
    return id;
  }

  public String getText() {
    return text;
  }

  public void setText(String aText) {
    text = aText;
  }

  public CellInfoControl getCellInfoControl() {
    return cellInfo;
  }

  public void setCellInfo(CellInfoControl aCellInfo) {
    cellInfo = aCellInfo;
  }
}
