package Events;

import java.awt.AWTEvent;

/**
 * Sent through dispatchEvent; ids above 1999 reach the component's processEvent.
 */
public class JDefinedToolButtonEvent extends AWTEvent
{
    public JDefinedToolButtonEvent(Object source, int id)
    {
        super(source, id);
    }
}
