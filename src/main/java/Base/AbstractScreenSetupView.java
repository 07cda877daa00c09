package Base;

/**
 * The setup of a view that shows a screen.
 */
public abstract class AbstractScreenSetupView extends AbstractSetupView
{
    public AbstractScreenSetupView()
    {
    }

    public AbstractScreenSetupView(AbstractScreenSetupView source)
    {
        url = source.url;
    }
}
