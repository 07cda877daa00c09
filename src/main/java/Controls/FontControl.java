package Controls;

import java.awt.Color;
import java.awt.Font;

/**
 * A font as documents give it: name, size, bold, italic and colour.
 */
public class FontControl {

  protected String name = Font.DIALOG;
  protected int size = 12;
  protected boolean bold = false;
  protected boolean italic = false;
  protected Color color = null;

  public void setName(String aName) {
    name = aName;
  }

  public void setSize(int aSize) {
    size = aSize;
  }

  public void setBold(boolean enable) {
    bold = enable;
  }

  public void setItalic(boolean enable) {
    italic = enable;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color aColor) {
    color = aColor;
  }

  /**
   * The Swing font, with its size in points.
   */
  public Font getSwingFontNormalized() {
    return new Font(name, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size);
  }
}
