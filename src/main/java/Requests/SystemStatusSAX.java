/*
 * Reads the server status from a flat document, taking every child of systemStatus as a field.
 * Each field's text is gathered, and at its end tag it is stored in the member named by the tag.
 * The counters and the demo time go through Circontrol.getInteger, and the ids are kept as text.
 */
package Requests;

import Base.Circontrol;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler of the systemStatus document:
 * &lt;systemStatus&gt;&lt;deviceStatus/&gt;&lt;activeEvents/&gt;&lt;demoTime/&gt;&lt;systemId/&gt;&lt;scadaId/&gt;&lt;reportId/&gt;&lt;deviceId/&gt;&lt;/systemStatus&gt;
 */
public class SystemStatusSAX extends BaseSAX
{
	private final int STATE_SYSTEMSTATUS = 1;
	private final int STATE_FIELD        = 2;

	private int deviceStatus = 0;
	private int activeEvents = 0;
	/** Seconds of demo left; -1 when the server is not in demo mode. */
	private int demoTime     = -1;
	private String systemId  = null;
	private String scadaId   = null;
	private String reportId  = null;
	private String deviceId  = null;

	public int getDeviceStatus() { return deviceStatus; }
	public int getActiveEvents() { return activeEvents; }
	/**
	 * Stays -1 unless the document holds a demoTime element.
	 */
	public int getDemoTime() { return demoTime; }
	public String getSystemId() { return systemId; }
	public String getScadaId() { return scadaId; }
	public String getReportId() { return reportId; }
	public String getDeviceId() { return deviceId; }

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equals("systemStatus") && state == 0)
			state = STATE_SYSTEMSTATUS;
		else if (state == STATE_SYSTEMSTATUS)
		{
			// Any child at this level enters STATE_FIELD, including names the handler does not
			// know; their text is dropped at the end tag.
			textStr = null;
			state = STATE_FIELD;
		}
		else
			baseStartElement(uri, localName, qName, attributes, false);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Nested elements inside a field are not tracked, so the first end tag seen in STATE_FIELD
		// closes the field and is matched by its own name.
		if (state == STATE_FIELD)
		{
			// A field with no text leaves textStr null, and that null is what getInteger or the id
			// members receive.
			if (qName.equals("deviceStatus")) deviceStatus = Circontrol.getInteger(textStr, qName);
			else if (qName.equals("activeEvents")) activeEvents = Circontrol.getInteger(textStr, qName);
			else if (qName.equals("demoTime")) demoTime = Circontrol.getInteger(textStr, qName);
			else if (qName.equals("systemId")) systemId = textStr;
			else if (qName.equals("scadaId")) scadaId = textStr;
			else if (qName.equals("reportId")) reportId = textStr;
			else if (qName.equals("deviceId")) deviceId = textStr;
			state = STATE_SYSTEMSTATUS;
		}
		else if (qName.equals("systemStatus") && state == STATE_SYSTEMSTATUS)
			state = 0;
		else
			baseEndElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (state == STATE_FIELD)
			textStr = (textStr == null) ? new String(ch, start, length) : textStr + new String(ch, start, length);
		else
			baseCharacters(ch, start, length);
	}
}
