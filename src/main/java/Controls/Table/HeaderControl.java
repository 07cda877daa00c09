package Controls.Table;

/**
 * A column of a table header: the id the rows' cells name and the title shown.
 */
public class HeaderControl {

  protected String id;
  protected String text;

  public HeaderControl(String anId, String aText) {
    id = anId;
    text = aText;
  }

  public String getId() {
    return id;
  }

  public String getText() {
    return text;
  }
}
