package Requests;

import Base.Base64;
import Base.Circontrol;

import Controls.BackgroundControl;
import Controls.FontControl;
import Controls.ImageControl;
import Controls.TextControl;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the handlers of the server's documents. A subclass pushes its state on lastState and
 * switches to one of the base states to have the open control filled from its child elements:
 * <pre>
 * 10000 &lt;text&gt;characters&lt;/text&gt;                      into textControl
 * 10100 &lt;font&gt;&lt;name/&gt;&lt;size/&gt;&lt;bold/&gt;&lt;italic/&gt;&lt;color/&gt;&lt;/font&gt;   into fontControl
 * 10200 &lt;image&gt;&lt;id/&gt;&lt;data&gt;Base64&lt;/data&gt;&lt;/image&gt;       into imageControl
 * 10300 &lt;background&gt;&lt;color/&gt;&lt;/background&gt;          into backgroundControl
 * </pre>
 * Colours are hex rrggbb. An image that comes with data is remembered by its id for getImageById.
 */
public class BaseSAX extends DefaultHandler
{
	protected final int STATE_TEXT       = 10000;
	protected final int STATE_FONT       = 10100;
	protected final int STATE_IMAGE      = 10200;
	protected final int STATE_BACKGROUND = 10300;
	/** An unknown element at a container level, skipped with all it holds. */
	private final int STATE_SKIP          = 10400;

	/** 0 outside the document. */
	protected int state = 0;
	protected ArrayList<Integer> lastState = new ArrayList<Integer>();

	protected String textStr     = null;
	protected String textDouble  = null;
	protected String textInteger = null;
	protected String textBoolean = null;

	protected TextControl textControl             = null;
	protected FontControl fontControl             = null;
	protected ImageControl imageControl           = null;
	protected BackgroundControl backgroundControl = null;

	protected char[] imageInfo = null;
	protected int imageLength  = 0;
	protected ArrayList<ImageControl> unknownImages = new ArrayList<ImageControl>();

	private HashMap<String, ImageIcon> images = new HashMap<String, ImageIcon>();
	/** The child element of a base state being read, and its text. */
	private String element = null;
	private StringBuilder elementText = new StringBuilder();
	private int skipDepth = 0;

	protected int lastState()
	{
		return lastState.get(lastState.size() - 1);
	}

	protected void removeLastState()
	{
		lastState.remove(lastState.size() - 1);
	}

	public ImageIcon getImageById(String id)
	{
		return images.get(id);
	}

	/**
	 * An element the subclass does not handle: a child of the open base control, or, where the
	 * subclass sits at a container level, an unknown element to skip.
	 */
	protected void baseStartElement(String uri, String localName, String qName, Attributes attributes, boolean container) throws SAXException
	{
		if (state == STATE_SKIP)
			skipDepth++;
		else if (state >= STATE_TEXT && state <= STATE_BACKGROUND)
		{
			element = qName;
			elementText.setLength(0);
		}
		else if (container)
		{
			lastState.add(state);
			state = STATE_SKIP;
			skipDepth = 1;
		}
	}

	protected void baseEndElement(String uri, String localName, String qName) throws SAXException
	{
		if (state == STATE_SKIP)
		{
			if (--skipDepth == 0)
			{
				state = lastState();
				removeLastState();
			}
			return;
		}
		if (element == null || !element.equals(qName))
			return;
		String text = elementText.toString().trim();
		if (state == STATE_FONT)
		{
			if (qName.equals("name")) fontControl.setName(text);
			else if (qName.equals("size")) fontControl.setSize(Circontrol.getInteger(text, qName));
			else if (qName.equals("bold")) fontControl.setBold(Circontrol.getBoolean(text));
			else if (qName.equals("italic")) fontControl.setItalic(Circontrol.getBoolean(text));
			else if (qName.equals("color")) fontControl.setColor(Circontrol.getColor(text, 16, qName));
		}
		else if (state == STATE_IMAGE)
		{
			if (qName.equals("id")) imageControl.setId(text);
			else if (qName.equals("data")) imageControl.setIcon(Circontrol.getImageDXVMS(Base64.decode(text.getBytes())));
			if (imageControl.getId() != null && imageControl.getIcon() != null)
				images.put(imageControl.getId(), imageControl.getIcon());
		}
		else if (state == STATE_BACKGROUND && qName.equals("color"))
			backgroundControl.setColor(Circontrol.getColor(text, 16, qName));
		element = null;
	}

	protected void baseCharacters(char[] ch, int start, int length) throws SAXException
	{
		if (state == STATE_TEXT)
			textControl.setText(textControl.getText() == null ? new String(ch, start, length) : textControl.getText() + new String(ch, start, length));
		else if (element != null && state > STATE_TEXT && state <= STATE_BACKGROUND)
			elementText.append(ch, start, length);
	}
}
