package Controls.Table;

import Controls.Control;

/**
 * A column of a table header: the id the rows' cells name and the title shown.
 */
public class HeaderControl extends Control {

  public HeaderControl(String anId, String aText) {
    id = anId;
    text = aText;
  }
}
