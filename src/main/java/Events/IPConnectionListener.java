/*
 * Listener with a single callback taking an IPConnectionEvent.
 */
package Events;

import java.util.EventListener;

public interface IPConnectionListener extends EventListener
{
    void ipConnectionEvent(IPConnectionEvent e);
}
