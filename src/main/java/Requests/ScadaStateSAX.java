/*
 * Builds a list of MonitorStateControl objects from a scadaState XML document, along with the
 * scenario's id, name and fromEngineId, using SAX callbacks. startElement chooses a new integer
 * state from the element name and the current state, and clears the text accumulator that element
 * will fill. characters appends each text chunk to that accumulator. endElement converts the text,
 * stores it on the last control in the vector or on the pending variable, and moves back to the
 * parent state. Nested text, font, image, background and alignment elements push their parent on
 * lastState and pop it on close, while anything not matched here is passed to the base-class
 * handlers.
 */
package Requests;

import Base.Base64;
import Base.Circontrol;

import Controls.BackgroundControl;
import Controls.FontControl;
import Controls.ImageControl;
import Controls.MonitorStateControl;
import Controls.TextControl;
import Controls.VariableControl;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Results accumulate on the instance: nothing here clears controls or the scenario fields, so each
 * document needs a fresh parser.
 */
public class ScadaStateSAX extends BaseSAX
{

	// Estados del parser
	// ===========================================================

	private final int STATE_SCADASTATE                    = 1;
	/**
	 * Each value must differ from every other and from the base-class states such as STATE_TEXT,
	 * because all of them are compared against the one state field; 0 means no scadaState element
	 * is open.
	 */
	private final int STATE_ID                            = 2;
	private final int STATE_NAME                          = 3;
	/**
	 * The alignment states are entered only from STATE_CONTROL, but unlike the other control
	 * fields they save their parent on lastState and restore it when they close.
	 */
	private final int STATE_HORIZONTAL_ALIGN              = 6;
	private final int STATE_VERTICAL_ALIGN                = 7;
	private final int STATE_CONTROL                       = 100;
	private final int STATE_CONTROL_ID                    = 101;
	private final int STATE_CONTROL_VALUE                 = 102;
	private final int STATE_CONTROL_DATE                  = 103;
	private final int STATE_CONTROL_CONDITIONID           = 104;
	/**
	 * The numbering jump from the 100s to the 200s has no effect, because states are only compared
	 * for equality; these are flat children of a control like the 100s group.
	 */
	private final int STATE_CONTROL_STATE                 = 200;
	private final int STATE_CONTROL_MODE                  = 202;
	private final int STATE_CONTROL_BUSYTIME              = 203;
	private final int STATE_CONTROL_BUSYDATE              = 204;
	private final int STATE_CONTROL_ALARMTIME             = 205;
	private final int STATE_CONTROL_ALARM                 = 206;
	private final int STATE_CONTROL_HANDICAPPED           = 207;
	private final int STATE_CONTROL_MATRIX                = 208;
	private final int STATE_CONTROL_MATRIX_COLOR          = 209;
	private final int STATE_CONTROL_MONOXIDE              = 210;
	private final int STATE_CONTROL_TEMPERATURE           = 211;
	/**
	 * The variable state and its id and value children form a second nesting level, so that id,
	 * value and text inside a variable do not land on the control.
	 */
	private final int STATE_CONTROL_VARIABLE              = 212;
	private final int STATE_CONTROL_VARIABLE_ID           = 213;
	private final int STATE_CONTROL_VARIABLE_VALUE        = 214;
	private final int STATE_CONTROL_DIGITNUMBER           = 215;
	private final int STATE_CONTROL_SHOWFREETEXT          = 216;
	private final int STATE_CONTROL_FREETEXT              = 217;
	private final int STATE_CONTROL_ZEROTEXT              = 218;
	private final int STATE_CONTROL_DIGITCOLOR            = 219;
	private final int STATE_CONTROL_ARROWPOSITION         = 220;
	private final int STATE_CONTROL_ZEROCHARACTER         = 221;
	private final int STATE_CONTROL_ZEROCOLOR             = 222;
	private final int STATE_CONTROL_ARROWTYPE             = 223;
	/**
	 * While in this state, text goes to the imageInfo char buffer instead of a String accumulator.
	 */
	private final int STATE_CONTROL_IMAGEDXVMS            = 224;
	private final int STATE_CONTROL_FREETEXTCOLOR         = 225;
	private final int STATE_CONTROL_CONFSTATE             = 226;
	private final int STATE_CONTROL_TYPE                  = 227;
	/**
	 * fromEngineId is a direct child of scadaState, not of a control.
	 */
	private final int STATE_FROMENGINEID                  = 230;
	
	/** Datos a recoger */
	// =========================================================================
	private String id              = null;
	/**
	 * Holds the VariableControl being built between the variable start and end tags; it reaches
	 * the control only when the element closes.
	 */
	private VariableControl variable = null;
	/**
	 * Collects raw chunks during parsing and is XML-decoded only at its end tag; it stays null if
	 * the element is absent or empty.
	 */
	private String name            = null;
	/**
	 * Copied from textStr when fromEngineId closes; it stays null if the element never appears or
	 * has no text.
	 */
	private String fromEngineId    = null;
	
	/**
	 * One entry per control element, in document order; the last entry is the target of every
	 * per-control end tag.
	 */
	protected Vector<MonitorStateControl> controls = new Vector<MonitorStateControl>();

	public ScadaStateSAX()
	{
		super();
	}

	/** Devuelve el id del escenario */
	public String getScadaId()
	{
		// Raw collected text, with no decoding applied, unlike the name.
		return id;
	}

	/** Devuelve el nombre del escenario */
	public String getScadaName()
	{
		return name;
	}

	/** Devuelve el fromEngineId */
	public String getFromEngineId()
	{
		return fromEngineId;
	}
	
	/** Devuelve los controles */
	public Vector<MonitorStateControl> getMonitorStateControls()
	{
		// Returns the same vector the parser fills, not a copy.
		return controls;
	}

	/** 
	 * Señala el comienzo de un elemento. 
	 * 
	 * uri        - namespace URI del elemento
	 * localName  - nombre local del elemento (sin el prefijo)
	 * qName      - nombre calificado del elemento
	 * attributes - atributos del elemento
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// The root element is accepted only when nothing is open (state 0), so a nested scadaState
		// falls through to the base class.
		if (qName.equals("scadaState") && state==0)
		{
			state = STATE_SCADASTATE;
		}
		else if (qName.equals("id") && state==STATE_SCADASTATE)
		{
			// The top-level id accumulates straight into the id field; resetting it to null lets
			// characters tell the first chunk from the rest.
			id = null;
			state = STATE_ID;
		}
		else if (qName.equals("name") && state==STATE_SCADASTATE)
		{
			name = null;
			state = STATE_NAME;
		}
		// Subelementos tratados por la clase base (texto, fuente, imagen, fondo)
		else if (qName.equals("text") && ( (state==STATE_CONTROL) || (state==STATE_CONTROL_VARIABLE) ))
		{
			// text is the one child accepted both in a control and in a variable; the parent state
			// pushed here decides, on close, where the text goes.
			textControl = new TextControl();
			lastState.add(state);
			state = STATE_TEXT;
		}
		else if (qName.equals("font") && state==STATE_CONTROL)
		{
			// Font, image and background are accepted only directly inside a control.
			fontControl = new FontControl();
			lastState.add(state);
			state = STATE_FONT;
		}
		else if (qName.equals("image") && state==STATE_CONTROL)
		{
			imageControl = new ImageControl();
			lastState.add(state);
			state = STATE_IMAGE;
		}
		else if (qName.equals("background") && state==STATE_CONTROL)
		{
			backgroundControl = new BackgroundControl();
			lastState.add(state);
			state = STATE_BACKGROUND;
		}
		else if (qName.equals("control") && state==STATE_SCADASTATE)
		{
			state = STATE_CONTROL;
			// Adding the control at its start tag makes it controls.lastElement() for every child
			// element that follows, which is what endElement writes to.
			controls.add(new MonitorStateControl());
		}
		else if (qName.equals("id") && state==STATE_CONTROL)
		{
			// Top-level, control and variable id share one element name and are told apart only by
			// the current state; here the text goes to textStr, not to the id field.
			textStr = null;
			state = STATE_CONTROL_ID;
		}
		else if (qName.equals("value") && state==STATE_CONTROL)
		{
			// Numeric and boolean fields use their own accumulators (textDouble, textInteger,
			// textBoolean) and are converted only at the end tag.
			textDouble = null;
			state = STATE_CONTROL_VALUE;
		}
		else if (qName.equals("date") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_DATE;
		}
		else if (qName.equals("conditionId") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_CONDITIONID;
		}
		else if (qName.equals("horizontalAlign") && state==STATE_CONTROL)
		{
			// Pushing STATE_CONTROL here is what lets the end tag return through lastState instead
			// of through a fixed state.
			lastState.add(state);
			textStr = null;
			state = STATE_HORIZONTAL_ALIGN;
		}
		else if (qName.equals("verticalAlign") && state==STATE_CONTROL)
		{
			lastState.add(state);
			textStr = null;
			state = STATE_VERTICAL_ALIGN;
		}
		else if (qName.equals("state") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_STATE;
		}
		else if (qName.equals("mode") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_MODE;
		}
		else if (qName.equals("type") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_TYPE;
		}
		else if (qName.equals("confState") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_CONFSTATE;
		}
		else if (qName.equals("busyTime") && state==STATE_CONTROL)
		{
			textInteger = null;
			state = STATE_CONTROL_BUSYTIME;
		}
		else if (qName.equals("busyDate") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_BUSYDATE;
		}
		else if (qName.equals("alarmTime") && state==STATE_CONTROL)
		{
			textInteger = null;
			state = STATE_CONTROL_ALARMTIME;
		}
		else if (qName.equals("alarm") && state==STATE_CONTROL)
		{
			textBoolean = null;
			state = STATE_CONTROL_ALARM;
		}
		else if (qName.equals("handicapped") && state==STATE_CONTROL)
		{
			textBoolean = null;
			state = STATE_CONTROL_HANDICAPPED;
		}
		else if (qName.equals("matrix") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_MATRIX;
		}
		else if (qName.equals("matrixColor") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_MATRIX_COLOR;
		}
		else if (qName.equals("monoxide") && state==STATE_CONTROL)
		{
			textDouble = null;
			state = STATE_CONTROL_MONOXIDE;
		}
		else if (qName.equals("temperature") && state==STATE_CONTROL)
		{
			textDouble = null;
			state = STATE_CONTROL_TEMPERATURE;
		}
		else if (qName.equals("variable") && state==STATE_CONTROL)
		{
			variable = new VariableControl();
			// Each variable starts with 2 decimals; nothing in this parser changes that value
			// later.
			variable.setDecimals(2);
			state = STATE_CONTROL_VARIABLE;
		}
		else if (qName.equals("id") && state == STATE_CONTROL_VARIABLE)
		{
			// Variable id and value reuse textStr and textDouble; this works because those
			// elements never overlap the control-level ones that share these accumulators.
			textStr = null;
			state = STATE_CONTROL_VARIABLE_ID;
		}
		else if (qName.equals("value") && state == STATE_CONTROL_VARIABLE)
		{
			textDouble = null;
			state = STATE_CONTROL_VARIABLE_VALUE;
		}
		else if (qName.equals("digitNumber") && state==STATE_CONTROL)
		{
			textInteger = null;
			state = STATE_CONTROL_DIGITNUMBER;
		}
		else if (qName.equals("showFreeText") && state==STATE_CONTROL)
		{
			textBoolean = null;
			state = STATE_CONTROL_SHOWFREETEXT;
		}
		else if (qName.equals("freeText") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_FREETEXT;
		}
		else if (qName.equals("freeTextColor") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_FREETEXTCOLOR;
		}
		else if (qName.equals("zeroText") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_ZEROTEXT;
		}
		else if (qName.equals("digitColor") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_DIGITCOLOR;
		}
		else if (qName.equals("arrowPosition") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_ARROWPOSITION;
		}
		else if (qName.equals("zeroCharacter") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_ZEROCHARACTER;
		}
		else if (qName.equals("zeroColor") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_ZEROCOLOR;
		}
		else if (qName.equals("arrowType") && state==STATE_CONTROL)
		{
			textStr = null;
			state = STATE_CONTROL_ARROWTYPE;
		}
		else if (qName.equals("imageDXVMS") && state==STATE_CONTROL)
		{
			imageLength = 0;
			// imageDXVMS content can be large, so it is gathered in a char array that starts at
			// 512*1024 = 524,288 chars rather than by String concatenation.
			imageInfo = new char[512*1024];
			state = STATE_CONTROL_IMAGEDXVMS;
		}
		else if (qName.equals("fromEngineId") && state==STATE_SCADASTATE)
		{
			textStr = null;
			state = STATE_FROMENGINEID;
		}
		else
			baseStartElement(uri, localName, qName, attributes, 
					((state==STATE_SCADASTATE) || (state == STATE_CONTROL) || (state == STATE_CONTROL_VARIABLE)));		
	}

	/**
	 * Señala el final de un elemento.
	 *
     *  uri       - uri del elemento
     *  localName - localName del elemento
     *  qName     - nombre completo del elemento
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Returning to 0 lets startElement accept a scadaState root again.
		if (qName.equals("scadaState") && state==STATE_SCADASTATE)
		{
			state = 0;
		}
		else if (qName.equals("id") && state==STATE_ID)
		{
			// The id field already holds the collected text, so only the state changes here.
			state = STATE_SCADASTATE;
		}
		else if (qName.equals("name") && state==STATE_NAME)
		{
			// decoded once, after the last chunk
			if (name != null) name = Circontrol.XML2TXT(name);
			state = STATE_SCADASTATE;
		}
		else if (qName.equals("text") && state == STATE_TEXT)
		{
			// The parent state is restored before the target is chosen: STATE_CONTROL sends the
			// text to the current control and STATE_CONTROL_VARIABLE sends it to the pending
			// variable; only getText() is copied, not the TextControl.
			state = lastState();

			if (state == STATE_CONTROL)
				controls.lastElement().setText(textControl.getText());
			else if (state == STATE_CONTROL_VARIABLE)
				variable.setText(textControl.getText());

			// Popping here keeps lastState balanced with the push made at the matching start tag.
			removeLastState();
		}
		else if (qName.equals("font") && state == STATE_FONT)
		{
			state = lastState();

			if (state == STATE_CONTROL)
				controls.lastElement().setFont(fontControl);

			removeLastState();
		}
		else if (qName.equals("image") && state == STATE_IMAGE)
		{
			state = lastState();

			if (state == STATE_CONTROL)
				controls.lastElement().setImage(imageControl);

			removeLastState();
		}
		else if (qName.equals("background") && state == STATE_BACKGROUND)
		{
			// Background pops before storing and stores without checking the state, which matches
			// its start tag being accepted only inside a control.
			state = lastState();
			removeLastState();
			controls.lastElement().setBackground(backgroundControl);
		}
		else if (qName.equals("control") && state==STATE_CONTROL)
		{
			// The control is already in the vector, so closing it only returns to the scenario
			// level.
			state = STATE_SCADASTATE;
		}
		else if (qName.equals("id") && state==STATE_CONTROL_ID)
		{
			// An empty id element leaves textStr null, so the control receives null; the same
			// holds for the other string fields below.
			controls.lastElement().setId(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("value") && state==STATE_CONTROL_VALUE)
		{
			// A SAXException from getDouble leaves endElement and ends the parse, unlike the
			// variable value below, which catches it.
			controls.lastElement().setValue(Circontrol.getDouble(textDouble, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("date") && state==STATE_CONTROL_DATE)
		{
			controls.lastElement().setDate(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("conditionId") && state==STATE_CONTROL_CONDITIONID)
		{
			controls.lastElement().setConditionId(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("horizontalAlign") && state==STATE_HORIZONTAL_ALIGN)
		{
			controls.lastElement().setHorizontalAlign(textStr);
			// Alignment returns through lastState and stores the raw text without conversion.
			state = lastState();
			removeLastState();
		}
		else if (qName.equals("verticalAlign") && state==STATE_VERTICAL_ALIGN)
		{
			controls.lastElement().setVerticalAlign(textStr);
			state = lastState();
			removeLastState();
		}
		else if (qName.equals("state") && state==STATE_CONTROL_STATE)
		{
			controls.lastElement().setEstado(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("mode") && state==STATE_CONTROL_MODE)
		{
			controls.lastElement().setModo(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("type") && state==STATE_CONTROL_TYPE)
		{
			controls.lastElement().setType(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("confState") && state==STATE_CONTROL_CONFSTATE)
		{
			controls.lastElement().setConfState(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("busyTime") && state==STATE_CONTROL_BUSYTIME)
		{
			controls.lastElement().setTiempoOcupado(Circontrol.getInteger(textInteger, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("busyDate") && state==STATE_CONTROL_BUSYDATE)
		{
			// The busy date is converted with getTextDate, passing null as its second argument.
			controls.lastElement().setFechaOcupado(Circontrol.getTextDate(textStr, null));
			state = STATE_CONTROL;
		}
		else if (qName.equals("alarmTime") && state==STATE_CONTROL_ALARMTIME)
		{
			controls.lastElement().setTiempoAlarma(Circontrol.getInteger(textInteger, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("alarm") && state==STATE_CONTROL_ALARM)
		{
			// Boolean fields are converted from the accumulated text by getBoolean, which is given
			// no element name.
			controls.lastElement().setAlarma(Circontrol.getBoolean(textBoolean));
			state = STATE_CONTROL;
		}
		else if (qName.equals("handicapped") && state==STATE_CONTROL_HANDICAPPED)
		{
			controls.lastElement().setMinusvalido(Circontrol.getBoolean(textBoolean));
			state = STATE_CONTROL;
		}
		else if (qName.equals("matrix") && state==STATE_CONTROL_MATRIX)
		{
			controls.lastElement().setMatrix(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("matrixColor") && state==STATE_CONTROL_MATRIX_COLOR)
		{
			// Colour text goes through getColor with 16 and the element name; freeTextColor,
			// digitColor and zeroColor use the same call.
			controls.lastElement().setMatrixColor(Circontrol.getColor(textStr, 16, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("monoxide") && state==STATE_CONTROL_MONOXIDE)
		{
			controls.lastElement().setMonoxide(Circontrol.getDouble(textDouble, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("temperature") && state==STATE_CONTROL_TEMPERATURE)
		{
			controls.lastElement().setTemperature(Circontrol.getDouble(textDouble, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("id") && state==STATE_CONTROL_VARIABLE_ID)
		{
			// Variable children write to the pending variable, not to the control, and return to
			// STATE_CONTROL_VARIABLE so that more children can follow.
			variable.setId(textStr);
			state = STATE_CONTROL_VARIABLE;
		}
		else if (qName.equals("value") && state==STATE_CONTROL_VARIABLE_VALUE)
		{
			try {
				// If the text cannot be read as a double, the catch below stores the raw string
				// instead and parsing continues.
				variable.setValue(Circontrol.getDouble(textDouble, qName));
			} catch (SAXException e) {
				variable.setValue(textDouble);
			}
			state = STATE_CONTROL_VARIABLE;
		}
		else if (qName.equals("variable") && state==STATE_CONTROL_VARIABLE)
		{
			// The variable is attached only when its element closes, after its id, value and text
			// have been set.
			controls.lastElement().addVariable(variable);
			state = STATE_CONTROL;
		}
		else if (qName.equals("digitNumber") && state==STATE_CONTROL_DIGITNUMBER)
		{
			controls.lastElement().setNumberOfDigits(Circontrol.getInteger(textInteger, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("showFreeText") && state==STATE_CONTROL_SHOWFREETEXT)
		{
			controls.lastElement().setShowFreeText(Circontrol.getBoolean(textBoolean));
			state = STATE_CONTROL;
		}
		else if (qName.equals("freeText") && state==STATE_CONTROL_FREETEXT)
		{
			controls.lastElement().setFreeText(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("freeTextColor") && state==STATE_CONTROL_FREETEXTCOLOR)
		{
			controls.lastElement().setFreeTextColor(Circontrol.getColor(textStr, 16, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("zeroText") && state==STATE_CONTROL_ZEROTEXT)
		{
			controls.lastElement().setZeroText(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("digitColor") && state==STATE_CONTROL_DIGITCOLOR)
		{
			controls.lastElement().setDigitColor(Circontrol.getColor(textStr, 16, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("arrowPosition") && state==STATE_CONTROL_ARROWPOSITION)
		{
			controls.lastElement().setArrowPosition(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("zeroCharacter") && state==STATE_CONTROL_ZEROCHARACTER)
		{
			controls.lastElement().setZeroCharacter(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("zeroColor") && state==STATE_CONTROL_ZEROCOLOR)
		{
			controls.lastElement().setZeroColor(Circontrol.getColor(textStr, 16, qName));
			state = STATE_CONTROL;
		}
		else if (qName.equals("arrowType") && state==STATE_CONTROL_ARROWTYPE)
		{
			controls.lastElement().setArrowType(textStr);
			state = STATE_CONTROL;
		}
		else if (qName.equals("imageDXVMS") && state==STATE_CONTROL_IMAGEDXVMS)
		{
			// La imagen llega codificada en Base64
			ImageControl ic = new ImageControl();
			// Only the first imageLength chars are valid; they become a String whose bytes are
			// Base64-decoded and passed to getImageDXVMS to build the icon.
			ic.setIcon(Circontrol.getImageDXVMS(
				Base64.decode((new String(imageInfo, 0, imageLength)).getBytes())));

			// Releasing the buffer frees what may be a grown array once the image has been built.
			imageInfo = null;

			// Both this element and the image element call setImage on the same control.
			controls.lastElement().setImage(ic);
			state = STATE_CONTROL;
		}
		else if (qName.equals("fromEngineId") && state==STATE_FROMENGINEID)
		{
			fromEngineId = textStr;
			state = STATE_SCADASTATE;
		}
		else
			baseEndElement(uri, localName, qName);
	}

	/**
	 * Señala el contenido de un elemento.
	 *
	 * ch  - array de caracteres asociado a un elemento
	 * start - indice del primer caracter del array
     * length - numero de los caracteres del array
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may split one element's text across several calls, so each case appends to its
		// accumulator rather than assigning; the String is built even in the image case, which
		// does not use it.
		String str = new String(ch, start, length);

		switch (state)
		{
		case STATE_ID:
			// Example: chunks "ab" then "c" take id from null to "ab" to "abc".
			id = (id == null) ? str : id + str;
			break;
		case STATE_NAME:
			name = (name == null) ? str : name + str;
			break;
		case STATE_CONTROL_ID:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_VALUE:
			textDouble = (textDouble == null) ? str : textDouble + str;
			break;
		case STATE_CONTROL_DATE:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_CONDITIONID:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_HORIZONTAL_ALIGN:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_VERTICAL_ALIGN:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_STATE:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_MODE:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_TYPE:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_CONFSTATE:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_BUSYTIME:
			textInteger = (textInteger == null) ? str : textInteger + str;
			break;
		case STATE_CONTROL_BUSYDATE:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_ALARMTIME:
			textInteger = (textInteger == null) ? str : textInteger + str;
			break;
		case STATE_CONTROL_ALARM:
			textBoolean = (textBoolean == null) ? str : textBoolean + str;
			break;
		case STATE_CONTROL_HANDICAPPED:
			textBoolean = (textBoolean == null) ? str : textBoolean + str;
			break;
		case STATE_CONTROL_MATRIX:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_MATRIX_COLOR:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_MONOXIDE:
			textDouble = (textDouble == null) ? str : textDouble + str;
			break;
		case STATE_CONTROL_TEMPERATURE:
			textDouble = (textDouble == null) ? str : textDouble + str;
			break;
		case STATE_CONTROL_VARIABLE_ID:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_VARIABLE_VALUE:
			textDouble = (textDouble == null) ? str : textDouble + str;
			break;
		case STATE_CONTROL_DIGITNUMBER:
			textInteger = (textInteger == null) ? str : textInteger + str;
			break;
		case STATE_CONTROL_SHOWFREETEXT:
			textBoolean = (textBoolean == null) ? str : textBoolean + str;
			break;
		case STATE_CONTROL_FREETEXT:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_FREETEXTCOLOR:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_ZEROTEXT:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_DIGITCOLOR:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_ARROWPOSITION:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_ZEROCHARACTER:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_ZEROCOLOR:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_ARROWTYPE:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		case STATE_CONTROL_IMAGEDXVMS:
			// Amplia el buffer en bloques de 512K cuando no cabe
			if (imageLength + length > imageInfo.length)
			{
				// Example: a buffer of 524,288 chars already holding 524,000; a 1,000-char chunk
				// would reach 525,000, so a 1,048,576-char array is made and the old contents are
				// copied into it before the append.
				char[] aux = new char[imageInfo.length + 512*1024];
				System.arraycopy(imageInfo, 0, aux, 0, imageInfo.length);
				imageInfo = aux;
			}
			// The chars are copied out at once, because the parser may reuse ch after this call
			// returns.
			System.arraycopy(ch, start, imageInfo, imageLength, length);
			// imageLength counts the valid chars; it is both the offset of the next append and the
			// length used by the final decode.
			imageLength += length;
			break;
		case STATE_FROMENGINEID:
			textStr = (textStr == null) ? str : textStr + str;
			break;
		default:
			// States not listed here, including the base-class text, font, image and background
			// states and whitespace between container elements, go to the base handler.
			baseCharacters(ch, start, length);
		}
	}

}
