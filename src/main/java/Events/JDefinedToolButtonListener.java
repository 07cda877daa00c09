/*
 * Listener with a single callback taking a JDefinedToolButtonEvent.
 */
package Events;

import java.util.EventListener;

public interface JDefinedToolButtonListener extends EventListener
{
    void definedToolButtonEvent(JDefinedToolButtonEvent e);
}
