/*
 * Holds the colour given to a control's background; it stays null until setColor is called.
 */
package Controls;

import java.awt.Color;

/**
 * A control's background.
 */
public class BackgroundControl {

  protected Color color = null;

  public Color getColor() {
    return color;
  }

  public void setColor(Color aColor) {
    color = aColor;
  }
}
