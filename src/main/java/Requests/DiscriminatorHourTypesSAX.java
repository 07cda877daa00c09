/*
 * Builds a map from each hourType's id attribute to its text, using two states on top of BaseSAX.
 * Any other element goes to the base handlers, which skip unknown elements met directly under
 * hourTypes along with everything they hold.
 */
package Requests;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler of a discriminator's hour types:
 * &lt;hourTypes&gt;&lt;hourType id="1"&gt;Peak&lt;/hourType&gt;...&lt;/hourTypes&gt;
 */
public class DiscriminatorHourTypesSAX extends BaseSAX
{
	private final int STATE_HOURTYPES = 1;
	private final int STATE_HOURTYPE  = 2;

	private String hourTypeId = null;
	/** id -> name */
	private HashMap<String, String> hourTypes = new HashMap<String, String>();

	public HashMap<String, String> getHourTypes() { return hourTypes; }

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// The root only counts from state 0, so an hourTypes nested inside the list is skipped by
		// the base handler like any unknown element.
		if (qName.equals("hourTypes") && state == 0)
			state = STATE_HOURTYPES;
		else if (qName.equals("hourType") && state == STATE_HOURTYPES)
		{
			hourTypeId = attributes.getValue("id");
			textStr = null;
			state = STATE_HOURTYPE;
		}
		else
			baseStartElement(uri, localName, qName, attributes, state == STATE_HOURTYPES);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("hourType") && state == STATE_HOURTYPE)
		{
			// A repeated id overwrites the earlier name, an hourType with no text is stored as an
			// empty string, and a missing id attribute gives a null key.
			hourTypes.put(hourTypeId, textStr == null ? "" : textStr);
			state = STATE_HOURTYPES;
		}
		else if (qName.equals("hourTypes") && state == STATE_HOURTYPES)
			state = 0;
		else
			baseEndElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (state == STATE_HOURTYPE)
			textStr = (textStr == null) ? new String(ch, start, length) : textStr + new String(ch, start, length);
		else
			baseCharacters(ch, start, length);
	}
}
