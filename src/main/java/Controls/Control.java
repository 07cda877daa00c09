package Controls;

import java.awt.Color;

/**
 * What every control holds: its id, text, colour, font and background.
 */
public class Control {

  protected String id;
  protected String text;
  protected Color color;
  protected FontControl font;
  protected BackgroundControl background;

  public String getId() {
    return id;
  }

  public void setId(String anId) {
    id = anId;
  }

  public String getText() {
    return text;
  }

  public void setText(String aText) {
    text = aText;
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

  public BackgroundControl getBackground() {
    return background;
  }

  public void setBackground(BackgroundControl aBackground) {
    background = aBackground;
  }

  /**
   * Same id, text and colour.
   *
   * @param control The control to compare
   * @return true if same control
   */
  public boolean equals(Control control) {
    return control != null && java.util.Objects.equals(id, control.id) && java.util.Objects.equals(text, control.text)
        && java.util.Objects.equals(color, control.color);
  }
}
