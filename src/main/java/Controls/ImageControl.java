package Controls;

import javax.swing.ImageIcon;

/**
 * A ImageControl holds the icon rendered on an image control that can
 * be a 'button', or a static image
 */
public class ImageControl extends Control {

  /** The image icon rendered on the control */
  protected ImageIcon icon;

  /**
   * Whether to preserve the original aspect ratio or stretch the image to fill
   * the full extent of the widget width and height.
   */
  protected boolean maintainAspectRatio;

  /**
   * If maintainAspectRatio is true, whether to preserve the original size or
   * stretch the image to fill the full resolution of the widget width and
   * height.
   */
  protected boolean maintainRealSize;
  
  /**
   * Void constructor
   */
  public ImageControl() {
    super();
    icon = null;
    maintainAspectRatio = false;
    maintainRealSize = false;
  }

  /**
   * Main constructor
   *
   * @param anIcon The icon to be rendered on the control.
   */
  public ImageControl(ImageIcon anIcon) {
    // This constructor leaves maintainAspectRatio and maintainRealSize at false, the same as the
    // void constructor.
    super();
    icon = anIcon;
   }

  public ImageControl(ImageIcon anIcon, boolean aMaintainAspectRatio, boolean aMaintainRealSize) {
    super();
    icon = anIcon;
    maintainAspectRatio = aMaintainAspectRatio;
    maintainRealSize = aMaintainRealSize;
  }

  public ImageIcon getIcon() {
    return icon;
  }

  public void setIcon(ImageIcon anIcon) {
    icon = anIcon;
  }
  
  /**
   * Compares this control with another one, including their icons.
   *
   * @param control The control to compare
   * @return true if same control
   */
  public boolean equals(ImageControl control) {
    // This overloads equals rather than overriding equals(Object), so it is chosen only when the
    // argument's static type is ImageControl. Code that calls equals(Object), such as collections,
    // does not reach it.
    if (!(super.equals(control)))
      return false;
    if (control == null)
      return false;
    // Two null icons count as equal. A null icon never matches a set one, whichever side holds it.
    if ((control.getIcon() == null) && (icon != null))
      return false;
    if ((control.getIcon() != null) && (icon == null))
      return false;
    if ((control.getIcon() != null) && (icon != null) && (!control.getIcon().equals(icon)))
        return false;
    return true;
  }

  /**
   * Sets whether to preserve or not the original image aspect ratio.
   * 
   * @param enable If true, preserve the original aspect ratio.
   */
  public void setMaintainAspectRatio(boolean enable) {
    maintainAspectRatio = enable;
  }
  
  /**
   * Gets whether to preserve or not the original image aspect ratio.
   * 
   * @return If true, preserve the original aspect ratio.
   */
  public boolean getMaintainAspectRatio() {
    return maintainAspectRatio;
  }

  /**
   * Sets whether to preserve or not the original image size when maintainAspectRatio is enabled.
   * 
   * @param enable If true, preserve the real image size.
   */
  public void setMaintainRealSize(boolean enable) {
    // This is only meaningful when maintainAspectRatio is true. Setting it alone does not enable
    // aspect-ratio handling.
    maintainRealSize = enable;
  }

  /**
   * Gets whether to preserve or not the original image size when maintainAspectRatio is enabled.
   * 
   * @return If true, preserve the real image size.
   */
  public boolean getMaintainRealSize() {
    return maintainRealSize;
  }
}
