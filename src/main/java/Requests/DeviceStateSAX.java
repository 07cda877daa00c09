/*
 * Parses a deviceState XML reply with a SAX state machine, collecting a monitor id, a device name
 * and a map from each variable id to either a text string or an ImageIcon. startElement and
 * endElement move the inherited state field between the deviceState, id, device, variable and
 * variable-id states. Text and image elements inside a variable push the current state onto
 * lastState and fill inherited controls. characters appends text to whichever field the current
 * state names, and anything unmatched goes to the base handlers. getStatus and getVdttm read the
 * map under keys built from the device name, so they are meaningful only after parsing.
 */
package Requests;

import Controls.ImageControl;
import Controls.TextControl;

import java.util.HashMap;

import javax.swing.ImageIcon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX глобальное изменение переменных
 */
public class DeviceStateSAX extends BaseSAX
{
	//состояния SAX - parser
	private final int STATE_DEVICESTATE	= 1; //deviceState
	/**
	 * Numbering starts at 1 because state 0 means outside any deviceState element, which
	 * startElement and endElement test for.
	 */
	private final int STATE_ID 			= 2; //id
	private final int STATE_DEVICE		= 3; //device
	private final int STATE_VARIABLE 	= 4; //variable
	private final int STATE_VARIABLE_ID	= 5; //id

	//поля xml объектов
	private String id				= null; //идентификатор устройства (окна)
	private String variableId		= null; //идентификатор переменной
	private String device			= null; //имя устройства без знака '.'
	
	/**
	 * Keys are variable ids exactly as read from the XML; a repeated id overwrites the earlier
	 * value.
	 */
	private HashMap<String, Object> values = new HashMap<String, Object>(); //tag name -> имя поля, value - строка или ImageIcon(icon)
	
	public String getId() { return id; }
	public String getDeviceName() { return device; }
	public HashMap<String, Object> getValues() { return values; }

	/**
	 * возвращает статус устройства
	 * -1 - нет параметра STATUS,
	 * Integer.MIN_VALUE - значение параметра STATUS не строка
	 */
	public int getStatus()
	{
		// The key is the device name plus ".STATUS", e.g. device "PUMP1" gives "PUMP1.STATUS"; if
		// no device element was read, concatenation yields "null.STATUS".
		if (!values.containsKey(device + ".STATUS")) return -1;
		
		Object obj = values.get(device + ".STATUS");
		
		if (obj instanceof String)
		{
			// A non-numeric string makes parseInt throw NumberFormatException, which is not caught
			// here.
			return Integer.parseInt((String) obj);
		}
		
		// Reached when the stored value is an ImageIcon rather than a string.
		return Integer.MIN_VALUE;
	}
	
	/**
	 * возвращает метку времени последних изменений параметров
	 */
	public String getVdttm()
	{
		// Uses the same key scheme as getStatus, with the ".VDTTM" suffix.
		if (!values.containsKey(device + ".VDTTM")) return null;
		
		Object obj = values.get(device + ".VDTTM");

		if (obj instanceof String)
		{
			return (String)obj;
		}
		
		return null;
	}
	
	/**
	 * конструктор
	 */
	public DeviceStateSAX()
	{
		super();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// The root is recognised only from state 0, so a deviceState element nested inside another
		// goes to the base handler.
		if (qName.equals("deviceState") && state == 0)
		{
			state = STATE_DEVICESTATE;
		}
		else if (qName.equals("id") && state == STATE_DEVICESTATE)
		{
			// Reset so characters starts a fresh id instead of appending to a previous one.
			id = null;
			state = STATE_ID;
		}
		else if (qName.equals("device") && state == STATE_DEVICESTATE)
		{
			device = null;
			state = STATE_DEVICE;
		}
		else if (qName.equals("variable") && state == STATE_DEVICESTATE)
		{
			variableId = null;
			state = STATE_VARIABLE;
		}
		else if (qName.equals("id") && state == STATE_VARIABLE)
		{
			// The same "id" tag name is told apart from the monitor id by the state, here a
			// variable's own id.
			variableId = null;
			state = STATE_VARIABLE_ID;
		}
		else if (qName.equals("text") && state == STATE_VARIABLE)
		{
			textControl = new TextControl();
			// Saved so that the closing text tag can return to the variable state.
			lastState.add(state);
			state = STATE_TEXT;
		}
		else if (qName.equals("image") && state == STATE_VARIABLE)
		{
			lastState.add(state);
			imageControl = new ImageControl();
			state = STATE_IMAGE;
		}
		else
		{
			// The last argument tells the base handler whether the current state is one of the two
			// container states, deviceState or variable.
			baseStartElement(uri, localName, qName, attributes, state == STATE_DEVICESTATE || state == STATE_VARIABLE);
		}
	}	
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("deviceState") && state == STATE_DEVICESTATE)
		{
			state = 0;
		}			
		else if (qName.equals("id") && state == STATE_ID)
		{
			state = STATE_DEVICESTATE;
		}
		else if (qName.equals("device") && state == STATE_DEVICE)
		{
			state = STATE_DEVICESTATE;
		}
		else if (qName.equals("id") && state == STATE_VARIABLE_ID)
		{
			state = STATE_VARIABLE;
		}
		else if (qName.equals("text") && state == STATE_TEXT)
		{
			// Restores the state saved when the text element opened.
			state = lastState();
			
			if (state == STATE_VARIABLE)
			{
				// A missing text is stored as an empty string, so each variable with a text
				// element gets an entry.
				values.put(variableId, textControl.getText() != null ? textControl.getText() : "");
			}
			
			// Pops the saved state only after it has been read back.
			removeLastState();
		}
		else if (qName.equals("image") && state == STATE_IMAGE)
		{
			state = lastState();
			
			if (state == STATE_VARIABLE)
			{
				//пробуем получить объект Icon из xml-файла
				if (imageControl.getIcon() != null)
				{
					values.put(variableId, imageControl.getIcon());
				}
				else
				{
					// With no icon inside the XML, the image is looked up by its id instead.
					ImageIcon icon = getImageById(imageControl.getId());
					
					if (icon == null)
					{
						// An unresolved image leaves the variable without an entry in the map and
						// is kept in unknownImages.
						unknownImages.add(imageControl);
					}
					else
					{
						//значение Icon найдено
						values.put(variableId, icon);
					}
				}
			}
			
			removeLastState();
		}
		else if (qName.equals("variable") && state == STATE_VARIABLE)
		{
			state = STATE_DEVICESTATE;
		}
		else
		{
			baseEndElement(uri, localName, qName);
		}
		}
	
	@Override
	public void characters(char ch[], int start, int length) throws SAXException
	{
		// SAX may split one text node over several calls, which is why the branches below
		// concatenate onto the existing value.
		String value = new String(ch, start, length);

		if (state == STATE_ID)
		{
			id = (id == null) ? value : id + value;
		}
		else if (state == STATE_VARIABLE_ID)
		{
			variableId = (variableId == null) ? value : variableId + value;
		}
		else if (state == STATE_DEVICE)
		{
			device = (device == null) ? value : device + value;
		}
		else
		{
			baseCharacters(ch, start, length);
		}
		
	}
}
