package Controls.Table;

import Controls.FontControl;

import java.awt.Color;

/**
 * How a table cell is drawn: background, text colour and font (null = the table's own).
 */
public class CellInfoControl {

  protected Color background;
  protected Color color;
  protected FontControl font;

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color aBackground) {
    background = aBackground;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color aColor) {
    color = aColor;
  }

  public FontControl getFont() {
    return font;
  }

  public void setFont(FontControl aFont) {
    font = aFont;
  }
}
