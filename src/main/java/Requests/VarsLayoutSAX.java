/*
 * Reads a variables layout whose root tag is given at construction. It collects the layout's id,
 * device, type and confirmation messages, a tree of groups holding variables, and a list of
 * dependencies. Group and variable texts are read by pushing the current state and switching to
 * BaseSAX's text state. Unknown elements at the layout, group or variable level are skipped,
 * together with their content, by the base handler.
 */
package Requests;

import Base.Tree;

import Controls.Control;
import Controls.DependencyControl;
import Controls.TextControl;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler of a variables layout, whose root element is baseTag:
 * <pre>
 * &lt;varsSelection&gt;&lt;id&gt;meter1&lt;/id&gt;&lt;device&gt;Meter 1&lt;/device&gt;&lt;type&gt;meter|discriminator&lt;/type&gt;
 *   &lt;group id="electric"&gt;&lt;text&gt;Electrical&lt;/text&gt;
 *     &lt;variable&gt;&lt;id&gt;meter1.V&lt;/id&gt;&lt;text&gt;Voltage (V)&lt;/text&gt;&lt;/variable&gt;...&lt;/group&gt;...
 *   &lt;confirmationMessage&gt;text&lt;/confirmationMessage&gt;...
 *   &lt;dependency id="meter1.P" on="meter1.V"/&gt;...&lt;/varsSelection&gt;
 * </pre>
 * The controls tree holds a node per group (a Control with id and text) under the root, and under
 * each group a node per variable (a Control with id "device.VAR" and text).
 */
public class VarsLayoutSAX extends BaseSAX
{
	private final int STATE_LAYOUT      = 1;
	/** id, device, type or confirmationMessage of the layout. */
	private final int STATE_FIELD       = 2;
	private final int STATE_GROUP       = 3;
	private final int STATE_VARIABLE    = 4;
	private final int STATE_VARIABLE_ID = 5;
	private final int STATE_DEPENDENCY  = 6;

	private String baseTag;
	private String id         = null;
	private String deviceName = null;
	private String type       = null;
	private Tree<Control> controlsTree = new Tree<Control>();
	private ArrayList<String> confirmationMessages = new ArrayList<String>();
	private ArrayList<DependencyControl> dependencies = new ArrayList<DependencyControl>();

	private Tree.Node<Control> group = null;
	private Control variable = null;

	public VarsLayoutSAX(String baseTag)
	{
		super();
		this.baseTag = baseTag;
	}

	public Tree<Control> getControlsTree() { return controlsTree; }
	public String getDeviceName() { return deviceName; }
	public String getId() { return id; }
	public String getType() { return type; }
	public ArrayList<String> getConfirmationMessages() { return confirmationMessages; }
	public ArrayList<DependencyControl> getDependencies() { return dependencies; }

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Only a root element met in state 0 starts the layout, and its name is the caller's
		// baseTag rather than a fixed one.
		if (qName.equals(baseTag) && state == 0)
			state = STATE_LAYOUT;
		else if (state == STATE_LAYOUT && (qName.equals("id") || qName.equals("device") || qName.equals("type") || qName.equals("confirmationMessage")))
		{
			textStr = null;
			state = STATE_FIELD;
		}
		else if (state == STATE_LAYOUT && qName.equals("group"))
		{
			Control control = new Control();
			control.setId(attributes.getValue("id"));
			// The group node is added at its start tag, so groups keep document order; a missing
			// id attribute gives a null id.
			group = controlsTree.getRoot().addChild(control);
			state = STATE_GROUP;
		}
		else if (state == STATE_LAYOUT && qName.equals("dependency"))
		{
			// A dependency is read from its attributes alone; any child it has is ignored until
			// its end tag returns the state to STATE_LAYOUT.
			dependencies.add(new DependencyControl(attributes.getValue("id"), attributes.getValue("on")));
			state = STATE_DEPENDENCY;
		}
		else if (state == STATE_GROUP && qName.equals("variable"))
		{
			variable = new Control();
			// variable holds the new Control so that the id and text, which come later, are set on
			// it.
			group.addChild(variable);
			state = STATE_VARIABLE;
		}
		else if (state == STATE_VARIABLE && qName.equals("id"))
		{
			textStr = null;
			state = STATE_VARIABLE_ID;
		}
		else if ((state == STATE_GROUP || state == STATE_VARIABLE) && qName.equals("text"))
		{
			textControl = new TextControl();
			// The pushed state is popped at the closing text tag, and it tells endElement whether
			// the text belongs to the group or to the variable.
			lastState.add(state);
			state = STATE_TEXT;
		}
		else
			baseStartElement(uri, localName, qName, attributes, state == STATE_LAYOUT || state == STATE_GROUP || state == STATE_VARIABLE);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (state == STATE_FIELD)
		{
			// id, device and type keep their last occurrence, while each confirmationMessage that
			// carried text is appended in order and an empty one is dropped.
			if (qName.equals("id")) id = textStr;
			else if (qName.equals("device")) deviceName = textStr;
			else if (qName.equals("type")) type = textStr;
			else if (qName.equals("confirmationMessage") && textStr != null) confirmationMessages.add(textStr);
			state = STATE_LAYOUT;
		}
		else if (state == STATE_VARIABLE_ID && qName.equals("id"))
		{
			variable.setId(textStr);
			state = STATE_VARIABLE;
		}
		else if (state == STATE_TEXT && qName.equals("text"))
		{
			// Popping first restores STATE_GROUP or STATE_VARIABLE, so the next line gives the
			// text to group.getData() for a group and to the current variable otherwise.
			state = lastState();
			removeLastState();
			(state == STATE_GROUP ? group.getData() : variable).setText(textControl.getText());
		}
		else if (state == STATE_VARIABLE && qName.equals("variable"))
			state = STATE_GROUP;
		else if (state == STATE_GROUP && qName.equals("group"))
			state = STATE_LAYOUT;
		else if (state == STATE_DEPENDENCY && qName.equals("dependency"))
			state = STATE_LAYOUT;
		else if (state == STATE_LAYOUT && qName.equals(baseTag))
			state = 0;
		else
			baseEndElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Characters only accumulate here for layout fields and variable ids; group and variable
		// texts reach textControl through baseCharacters.
		if (state == STATE_FIELD || state == STATE_VARIABLE_ID)
			textStr = (textStr == null) ? new String(ch, start, length) : textStr + new String(ch, start, length);
		else
			baseCharacters(ch, start, length);
	}
}
