package Base;

import Events.JDefinedToolButtonEvent;
import Events.JDefinedToolButtonListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Toolbar whose buttons and options raise JDefinedToolButtonEvent ids built from action commands:
 * 1999 + button * 1000 for a button, plus the option number for an option, and 1999 plus the
 * command for a zoom control.
 */
public class JDefinedToolBar extends JToolBar implements ActionListener
{
    private final int BORDER = 5;
    /**
     * Enabled flag passed to addButton, one per button in adding order; setEnabled reads it back
     * by index.
     */
    private ArrayList<Boolean> state = new ArrayList<Boolean>();
    private ArrayList<JButton> buttons = new ArrayList<JButton>();
    /**
     * Options waiting for the next addPopup call. addButton clears the list, so the options always
     * belong to the last button added.
     */
    private ArrayList<JMenuItem> options = new ArrayList<JMenuItem>();
    private HashMap<JButton, JPopupMenu> popups = new HashMap<JButton, JPopupMenu>();
    private JPanel buttonsPanel;
    private JPanel zoomPanel;
    protected final ArrayList<JDefinedToolButtonListener> receptores = new ArrayList<JDefinedToolButtonListener>();

    // Add a tool button listener to the Listener list.
    public void addDefinedToolButtonListener(JDefinedToolButtonListener l)
    {
        receptores.add(l);
    }

    @Override
    protected void processEvent(AWTEvent e)
    {
        // If the event is an instance of JDefinedToolButtonEvent
        // then we can safely cast it and fire specific method
        if (e instanceof JDefinedToolButtonEvent)
        {
            processDefinedToolButtonEvent((JDefinedToolButtonEvent) e);
        }
        else
        {
            // Allow the superclass to deal with the event
            super.processEvent(e);
        }
    }

    /**
     * Listeners run in registration order on the calling thread. A listener that registers another
     * during the callback makes the iterator throw ConcurrentModificationException.
     */
    protected void processDefinedToolButtonEvent(JDefinedToolButtonEvent e)
    {
        // Notify every registered listener while holding the list's lock.
        synchronized (receptores)
        {
            for (Iterator<JDefinedToolButtonListener> it = receptores.iterator(); it.hasNext();)
            {
                JDefinedToolButtonListener selectedlistener = it.next();
                selectedlistener.definedToolButtonEvent(e);
            }
        }
    }

    @Override
    public void updateUI()
    {
        // JToolBar's constructor calls updateUI before field initializers run, so buttons is still
        // null on that first call.
        super.updateUI();
        if (buttons != null)
        {
            for (JButton b : buttons)
            {
                b.setBorder(BorderFactory.createEmptyBorder(0, BORDER, 0, BORDER));
                b.setOpaque(false);
                b.setFocusPainted(false);
            }
        }
    }

    protected ArrayList<JButton> getButtons()
    {
        return this.buttons;
    }

    /*
     * Añade un popup para el último boton que se haya añadido a la barra de herramientas para un determinado titulo
     */
    public void addPopup(String popupTitle)
    {
        // Call after addButton and its addOption calls. With no options or no buttons nothing is
        // stored, and a second call for the same button replaces its popup.
        JMenu lastSubMenu = null;
        if (options.size() > 0 && buttons.size() > 0) // Si no hay ninguna opción no mostrar ningún popup
        {
            JPopupMenu popup = new JPopupMenu(popupTitle);
            for (JMenuItem option : options)
            {
                // The first else belongs to the inner if, the last to the outer one. The top level
                // takes POPUP_ROWS options and then a "..." submenu; each full submenu gets a
                // nested "..." as its extra item.
                if (popup.getComponentCount() >= Circontrol.POPUP_ROWS) if (lastSubMenu == null)
                {
                    lastSubMenu = new JMenu("...");
                    popup.add(lastSubMenu);
                    lastSubMenu.add(option);
                }
                else
                {
                    if (lastSubMenu.getItemCount() >= Circontrol.POPUP_ROWS)
                    {
                        JMenu newSubMenu = new JMenu("...");
                        lastSubMenu.add(newSubMenu);
                        lastSubMenu = newSubMenu;
                    }
                    lastSubMenu.add(option);
                }
                else
                {
                    popup.add(option);
                }
            }
            popups.put(buttons.get(buttons.size() - 1), popup);
        }
    }

    public void addButton(ImageIcon icon, String text, boolean enabled, int buttonType)
    {
        JButton button = new JButton(text, icon);
        button.setBorder(BorderFactory.createEmptyBorder(0, BORDER, 0, BORDER));
        button.setVerticalTextPosition(SwingConstants.CENTER);
        button.setHorizontalTextPosition(SwingConstants.RIGHT);
        // Command is the 1-based position of this button, e.g. "3" for the third, sent as 1999 + 3
        // * 1000 = 4999.
        button.setActionCommand(String.valueOf(buttons.size() + 1));
        addButton(button, enabled);
    }

    public void addButton(JButton button, boolean enabled)
    {
        button.setOpaque(false);
        button.setFocusPainted(false);
        button.setEnabled(enabled);
        button.setContentAreaFilled(false);
        button.setRolloverEnabled(true);
        button.addActionListener(this);
        buttons.add(button);

        // Zoom controls go in the right-hand panel and all other buttons in the left one; both
        // still count in buttons and state.
        if (button instanceof JZoomControl)
        {
            zoomPanel.add(button);
        }
        else
        {
            buttonsPanel.add(button);
        }
        state.add(enabled);
        options.clear();
    }

    // optionType: 0 = menu item, 1 = radio button, 2 = check box
    public void addOption(String text, boolean enabled, boolean selected, int optionType)
    {
        // Command "button_option", both 1-based: the third option after the second button is
        // "2_3", sent as 1999 + 2 * 1000 + 3 = 4002. Types other than 0, 1 or 2 add nothing.
        if (optionType == 0)
        {
            JMenuItem option = new JMenuItem(text);
            option.setEnabled(enabled);
            option.setActionCommand(String.valueOf(buttons.size()) + "_" + String.valueOf(options.size() + 1));
            option.addActionListener(this);
            options.add(option);
        }

        else if (optionType == 1)
        {
            JRadioButtonMenuItem option = new JRadioButtonMenuItem(text, selected);
            option.setEnabled(enabled);
            option.setActionCommand(String.valueOf(buttons.size()) + "_" + String.valueOf(options.size() + 1));
            option.addActionListener(this);
            options.add(option);
        }

        else if (optionType == 2)
        {
            JCheckBoxMenuItem option = new JCheckBoxMenuItem(text, selected);
            option.setEnabled(enabled);
            option.setActionCommand(String.valueOf(buttons.size()) + "_" + String.valueOf(options.size() + 1));
            option.addActionListener(this);
            options.add(option);
        }
    }

    public JDefinedToolBar()
    {
        setCursor(Cursor.getDefaultCursor());
        setFloatable(false);
        setLayout(new BorderLayout());
        buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        zoomPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        zoomPanel.setOpaque(false);
        buttonsPanel.setOpaque(false);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        add(buttonsPanel, BorderLayout.WEST);
        add(zoomPanel, BorderLayout.EAST);
    }

    /**
     * Método setEnabled de la clase JToolBar modificado para que tenga en cuenta los botones que estén en estado deshabilitados cuando se cambie a estado habilitado
     */
    @Override
    public void setEnabled(boolean b)
    {
        // Enabling restores each button's flag stored at the same index in state; disabling turns
        // every button off. The size check keeps state.get(i) in range.
        if (buttons.size() <= state.size())
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                buttons.get(i).setEnabled(b ? state.get(i).booleanValue() : false);
            }
        }
        super.setEnabled(b);
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        String actionCommand = ae.getActionCommand();
        if (actionCommand == null) return;
        if (!isEnabled()) return;
        // JZoomControl must be tested before JButton, since it is a JButton too.
        if (ae.getSource() instanceof JZoomControl)
        {
            // An empty command would make Integer.valueOf throw. A zoom command such as "2075"
            // gives 1999 + 2075 = 4074.
            if (actionCommand.equals("")) return;
            dispatchEvent(new JDefinedToolButtonEvent(ae.getSource(), 1999 + Integer.valueOf(actionCommand).intValue()));
        }
        else if (ae.getSource() instanceof JButton)
        {
            JButton selectedButton = (JButton) ae.getSource();
            if (selectedButton.isShowing())
            {
                // Si el boton tiene popup de opciones mostrarlo
                JPopupMenu selectedPopup = popups.get(selectedButton);
                if (selectedPopup != null)
                {
                    // The negative y offset opens the popup above the button.
                    selectedPopup.show(selectedButton, 0, -(int) selectedPopup.getPreferredSize().getHeight());
                }
                else // Sino lanzar el evento del botón
                {
                    dispatchEvent(new JDefinedToolButtonEvent(selectedButton, 1999 + Integer.valueOf(actionCommand).intValue() * 1000));
                }
            }
        }
        else if (ae.getSource() instanceof JMenuItem)
        {
            // A radio or check item found unselected after the click is reselected and no event is
            // sent, so only clicks that leave it selected are reported; a plain item always is.
            if (ae.getSource().getClass() != JMenuItem.class && !((JMenuItem) ae.getSource()).isSelected())
            {
                ((JMenuItem) ae.getSource()).setSelected(true);
                return;
            }
            // Commands come from addOption: the text before "_" is the button number and the text
            // after it is the option number.
            String button_id = actionCommand.substring(0, actionCommand.indexOf("_"));
            String option_id = actionCommand.substring(actionCommand.indexOf("_") + 1);
            dispatchEvent(new JDefinedToolButtonEvent(ae.getSource(), 1999 + Integer.valueOf(button_id).intValue() * 1000 + Integer.valueOf(option_id).intValue()));
        }
    }
}
