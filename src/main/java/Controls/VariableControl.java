package Controls;

import Base.Circontrol;

/**
 * A variable of a control: its id, its text (name) and its value, a number or a text.
 */
public class VariableControl extends Control {

  protected int decimals = -1;
  /** A Double, or the text of a value that is not a number. */
  protected Object value;

  public void setDecimals(int nDecimals) {
    decimals = nDecimals;
  }

  public void setValue(Double aValue) {
    value = aValue;
  }

  public void setValue(String aValue) {
    value = aValue;
  }

  /**
   * The value as text: a number with its decimals, else the text it came with (null when none).
   */
  public String getValueText() {
    if (value instanceof Double) {
      return Circontrol.formatText((Double) value, decimals, -1, -1, -1, false);
    }
    return (String) value;
  }
}
