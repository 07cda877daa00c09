package Base;

import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.xml.sax.Attributes;

/**
 * A view's toolbar as the server sends it inside a graph or a table document:
 *
 * <pre>
 * &lt;toolbar&gt;
 *   &lt;button text="..." type="1" enabled="true" image="imageId"&gt;
 *     &lt;param tag="begin" value="..."/&gt;
 *     &lt;option text="..." type="1" enabled="true" checked="false"&gt;&lt;param tag="..." value="..."/&gt;&lt;/option&gt;
 *   &lt;/button&gt;
 * &lt;/toolbar&gt;
 * </pre>
 *
 * Button types: 0 and 4 send the button's params, 1 asks a date range and sends begin and end, 3
 * sends none. Option types: 0 item, 1 radio, 2 check box.
 */
public class ToolBar
{
    /** Text, state, type and the tag=value params sent with it. */
    public static class Item
    {
        protected String text;
        protected boolean enabled = true;
        protected int type;
        protected ArrayList<String> tags = new ArrayList<String>();
        protected ArrayList<String> values = new ArrayList<String>();

        public String getText()
        {
            return text;
        }

        public boolean getEnabled()
        {
            return enabled;
        }

        public int getType()
        {
            return type;
        }

        public ArrayList<String> getTags()
        {
            return tags;
        }

        public ArrayList<String> getValues()
        {
            return values;
        }

        public int getNumberOfParams()
        {
            return tags.size();
        }

        public String getTag(int i)
        {
            return tags.get(i);
        }

        public String getValue(int i)
        {
            return values.get(i);
        }

        /** The value of the first param with that tag, or null. */
        public String getValue(String tag)
        {
            int i = tags.indexOf(tag);
            return i < 0 ? null : values.get(i);
        }

        protected void read(Attributes attributes)
        {
            text = attributes.getValue("text");
            enabled = !"false".equals(attributes.getValue("enabled"));
            type = attributes.getValue("type") == null ? 0 : Integer.parseInt(attributes.getValue("type"));
        }
    }

    public static class Button extends Item
    {
        public static class Option extends Item
        {
            protected boolean checked;

            public boolean getChecked()
            {
                return checked;
            }
        }

        protected ImageIcon image;
        protected ArrayList<Option> options = new ArrayList<Option>();

        public ImageIcon getImage()
        {
            return image;
        }

        public ArrayList<Option> getOptions()
        {
            return options;
        }

        public Option getOption(int i)
        {
            return options.get(i);
        }
    }

    protected ArrayList<Button> buttons = new ArrayList<Button>();
    /** The option being read, null outside an option. */
    private Button.Option option = null;

    public int getNumberOfButtons()
    {
        return buttons.size();
    }

    public ArrayList<Button> getButtons()
    {
        return buttons;
    }

    public Button getButton(int i)
    {
        return buttons.get(i);
    }

    /**
     * Reads an element inside the toolbar element; image is the icon its image attribute names.
     */
    public void startElement(String qName, Attributes attributes, ImageIcon image)
    {
        if (qName.equals("button"))
        {
            Button button = new Button();
            button.read(attributes);
            button.image = image;
            buttons.add(button);
        }
        else if (qName.equals("option") && !buttons.isEmpty())
        {
            option = new Button.Option();
            option.read(attributes);
            option.checked = "true".equals(attributes.getValue("checked"));
            buttons.get(buttons.size() - 1).options.add(option);
        }
        else if (qName.equals("param") && !buttons.isEmpty())
        {
            Item item = option != null ? option : buttons.get(buttons.size() - 1);
            item.tags.add(attributes.getValue("tag"));
            item.values.add(attributes.getValue("value"));
        }
    }

    public void endElement(String qName)
    {
        if (qName.equals("option")) option = null;
    }
}
