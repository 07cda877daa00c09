/*
 * Provides a zoom control built as a button, so a toolbar can treat it like any other button. A
 * slider, a percentage label and an options popup, which holds an auto-adjust check box and a
 * button that sets the slider to 100, all share the state kept in properties. When a slider change
 * ends, or the check box is toggled, the control fires an action whose command is the id followed
 * by a three-digit zoom, or "000" while auto-adjust is on. JDefinedToolBar adds 1999 to that
 * number, so id 1 at 75 % sends "1075" and becomes event code 3074.
 */
package Base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JZoomControl extends JButton
{
    private JSliderEx slider;
    private JLabel lZoomValue;
    private JCheckBox autoAdjustCheck;
    private JButton optionsButton;
    private JPopupMenu optionsMenu;
    private JButton forceTo100;

    /**
     * Mutable state shared by the constructor, iniControls and the listeners. The constructor
     * overwrites every default here, and afterwards value is updated only by the slider's change
     * listener, once an adjustment has finished.
     */
    protected class JZoomControlProperties
    {
        public int id = 0;
        public int orientation = 0;
        public int maxValue = 0;
        public int minValue = 100;
        public int value = 0;
        public boolean isAutoAdjustSelected = false;
    }

    public JZoomControlProperties properties;

    public JZoomControl(int id)
    {
        // The range of the SCADA zoom, starting at 100 %.
        this(id, 0, 25, 400, 100, false);
    }

    /**
     * An out-of-range value is not clamped but replaced by minValue, so a value of 500 with range
     * 25..400 starts at 25. iniControls must run before iniEventHandler, because the handlers are
     * attached to the components it creates.
     */
    public JZoomControl(int id, int orientation, int minValue, int maxValue, int value, boolean isAutoAdjustSelected)
    {
        int newValue = value;
        if ((value < minValue) || (value > maxValue)) newValue = minValue;
        properties = new JZoomControlProperties();
        properties.id = id;
        properties.minValue = minValue;
        properties.maxValue = maxValue;
        properties.orientation = orientation;
        properties.value = newValue;
        properties.isAutoAdjustSelected = isAutoAdjustSelected;
        iniControls();
        iniEventHandler();
        addKeyListener(new KeyListener()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                System.out.println("Clickado!!!");
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
            }
        });
    }

    /**
     * Clamps to the configured range, so 500 becomes 400. When the value really changes, the
     * slider's change listener stores it and fires the action, just as it does at the end of a
     * user drag.
     */
    public void setValue(int value)
    {
        if (value > properties.maxValue) slider.setValue(properties.maxValue);
        else if (value < properties.minValue) slider.setValue(properties.minValue);
        else slider.setValue(value);
    }

    /**
     * Reads the slider itself, so during a drag the result can differ from properties.value.
     */
    public int getValue()
    {
        return slider.getValue();
    }

    /**
     * A change of selection runs the item listener, which enables or disables the slider and fires
     * the action.
     */
    public void setAutoAdjust(boolean autoAdjust)
    {
        autoAdjustCheck.setSelected(autoAdjust);
    }

    public boolean IsAutoAdjustChecked()
    {
        return autoAdjustCheck.isSelected();
    }

    private void iniControls()
    {
        autoAdjustCheck = new JCheckBox(Language.get("IDS_10128"), properties.isAutoAdjustSelected);
        autoAdjustCheck.setOpaque(false);
        autoAdjustCheck.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        forceTo100 = new JButton(" " + Language.get("IDS_10128") + " (100 %) ", null);
        forceTo100.setOpaque(false);
        forceTo100.setContentAreaFilled(false);
        // At start the reset button is enabled only if auto-adjust is off and the zoom is not
        // already 100; after that, the item listener sets it from the auto-adjust flag alone.
        forceTo100.setEnabled(!properties.isAutoAdjustSelected & properties.value != 100);
        forceTo100.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        optionsMenu = new JPopupMenu();
        optionsMenu.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        optionsMenu.add(autoAdjustCheck);
        optionsMenu.add(new JPopupMenu.Separator());
        optionsMenu.add(forceTo100);

        ImageIcon imgOptions = new ImageIcon(getClass().getResource("/resources/supermenuopen.gif"));
        optionsButton = new JButton(imgOptions);
        optionsButton.setBorder(null);
        optionsButton.setOpaque(false);
        optionsButton.setContentAreaFilled(false);

        slider = new JSliderEx(properties.orientation, properties.minValue, properties.maxValue, properties.value, 25);
        slider.setMajorTickSpacing(100);
        slider.setMinorTickSpacing(20);
        slider.setPaintTrack(true);
        slider.setPaintTicks(true);
        slider.setPaintLabels(false);
        slider.setEnabled(!properties.isAutoAdjustSelected);
        slider.setOpaque(false);

        lZoomValue = new JLabel(properties.value + " %");
        lZoomValue.setOpaque(false);
        JPanel pLabelValue = new JPanel();
        pLabelValue.setPreferredSize(new Dimension(35, 20));
        pLabelValue.add(lZoomValue);
        setOpaque(false);

        JPanel controlsPanel = new JPanel(new FlowLayout());
        controlsPanel.add(optionsButton);
        controlsPanel.add(slider);
        controlsPanel.add(pLabelValue);
        controlsPanel.setOpaque(false);
        controlsPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

        add(controlsPanel, BorderLayout.CENTER);

    }

    /**
     * Counts the menu entries that are not separators; with the menu built in iniControls that is
     * the check box and the reset button, which gives 2.
     */
    private int getOptionsMenuComponentsCount()
    {
        int count = 0;
        Component[] components = optionsMenu.getComponents();
        for (Component c : components)
        {
            if (!(c instanceof JPopupMenu.Separator)) count++;
        }
        return count;
    }

    private void iniEventHandler()
    {
        slider.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                lZoomValue.setText(slider.getValue() + " %");
                if (!((JSlider) e.getSource()).getValueIsAdjusting()) // Solo cuando se termina de ajustar
                {
                    properties.value = slider.getValue(); // Valor del botón
                    // The three-digit padding keeps the id apart from the value: id 1 at 25 %
                    // gives "1025", and at 400 % gives "1400". AbstractButton.fireActionPerformed
                    // re-creates the event with this control as its source, which is how
                    // JDefinedToolBar recognises it.
                    fireActionPerformed(new ActionEvent(this, 2, properties.id + (String.format("%03d", properties.value))));
                }
            }
        });
        optionsButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent ev)
            {
                // A negative y opens the popup above the button, offset by the button height times
                // the entry count: a 20-pixel button with 2 entries gives -40.
                optionsMenu.show(optionsButton, 0, -(int) (optionsButton.getSize().getHeight() * getOptionsMenuComponentsCount()));
            }
        });
        forceTo100.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                // The slider's change listener then stores and fires 100, but only if the value
                // was not already 100.
                slider.setValue(100);
                optionsMenu.setVisible(false);
            }
        });
        autoAdjustCheck.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent ev)
            {
                properties.isAutoAdjustSelected = ((JCheckBox) ev.getSource()).isSelected();
                slider.setEnabled(!properties.isAutoAdjustSelected);
                forceTo100.setEnabled(!properties.isAutoAdjustSelected);
                lZoomValue.setEnabled(!properties.isAutoAdjustSelected);
                String actionEventCommand = "";
                if (properties.isAutoAdjustSelected)
                {

                    // The "000" suffix marks auto-adjust, and no value in the default 25..400
                    // range produces it; id 2 gives "2000".
                    actionEventCommand = properties.id + "000";
                }
                else
                {
                    // Turning auto-adjust off re-sends the last stored zoom, for example "2075"
                    // for id 2 at 75 %.
                    actionEventCommand = properties.id + (String.format("%03d", properties.value));
                }
                optionsMenu.setVisible(false);

                fireActionPerformed(new ActionEvent(this, 2, actionEventCommand));
            }
        });
    }
}
