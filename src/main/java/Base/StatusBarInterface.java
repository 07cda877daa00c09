package Base;

/**
 * What the main window's status bar shows.
 */
public interface StatusBarInterface
{
    String getInfoText();
}
