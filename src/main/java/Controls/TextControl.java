package Controls;

import Base.Circontrol;

import java.util.ArrayList;

/**
 * A TextControl holds the text rendered on a text control that can be
 * a 'button', or a static text. A TextControl displays a String which may, or
 * may not, have been formatted.
 */
public class TextControl extends Control {

  /**
   * The raw numeric value, formatted when read through getTextValue.
   */
  protected String textValue;

  /**
   * The number of decimals for the format
   */
  protected int textDecimals;

  /**
   * The number of integers for the format
   */
  protected int textIntegers;

  /**
   * The left padding value for the format
   */
  protected int textLeftPadding;

  /**
   * The right padding value for the format
   */
  protected int textRightPadding;

  /**
   * To print separator thousands
   */
  protected boolean textThousandSeparator;
  
  /**
   * Parameters to format text using printf.
   */
  protected ArrayList<Object> params;
  
  /**
   * Formatting parameters for parameters.
   */
  protected String textParams;

  /**
   * The values for date and pattern, used to return String values of tags like
   * device.tag.date and data.requestValue.date
   */
  protected String date;

  /**
   * The pattern to parse the date.
   */
  protected String pattern;

  /**
   * Void constructor
   */
  public TextControl() {
    super();
    // -1 marks a format option as unset. It is passed to Circontrol.formatText unchanged.
    textDecimals = -1;
    textIntegers = -1;
    textLeftPadding = -1;
    textRightPadding = -1;
    textThousandSeparator = false;
    params = new ArrayList<>();
    textParams = null;
    textValue = null;
    date = null;
    pattern = null;
  }

  /**
   * Main constructor
   *
   * @param aText The get text to be rendered on the control
   */
  public TextControl(String aText) {
    super();
    text = aText;
    textDecimals = -1;
    textIntegers = -1;
    textLeftPadding = -1;
    textRightPadding = -1;
    textThousandSeparator = false;
    params = new ArrayList<>();
    textParams = null;
    textValue = null;
    date = null;
    pattern = null;
  }

  /**
   * Resets the formatted value, to allow reusing the control in several tags.
   */
  public void resetTextValue() {
    // Only the numeric value and its format are cleared. Date and parameters keep their values
    // until their own reset is called.
    textValue = null;
    textDecimals = -1;
    textIntegers = -1;
    textLeftPadding = -1;
    textRightPadding = -1;
    textThousandSeparator = false;
  }

  /**
   * Resets the date, to allow reusing the control in several tags.
   */
  public void resetTextDate() {
    date = null;
    pattern = null;
  }


  /**
   * Resets the printed parameters, to allow reusing the control in several tags.
   * This method should be always called at the beginning of the update for the tags it serves for.
   */
  public void resetTextParams() {
    // The list is cleared in place, so params is never null.
    params.clear();
    textParams = null;
  }

  /**
   * Adds a parameter to be printed, using java.lang.String.format
   * 
   * @param aParam The parameter to be printed.
   */
  public void addParam(Object aParam) {
    params.add(aParam);
  }

  /**
   * Sets the pattern of the printed parameters.
   * 
   * @param aParam The pattern of the printed parameters.
   */
  public void setTextParams(String aParam) {
    textParams = aParam;
  }

  /**
   * Gets the text, formatted with the added parameters (if any)
   *
   * @return the text value
   */
  public String getTextParams() {
    // A null or empty pattern returns null, whatever parameters were added.
    if ((textParams != null) && (!textParams.isEmpty())) {
      String result = "";
      String rest = textParams;
      int i = 0;
      // Each pass either consumes one parameter with the first specifier, or moves a "%%" into
      // result as a single '%'. For "%d%% of %d" with [5, 10], the passes give "5%% of %d", then
      // result "5%" with " of %d", then " of 10". The final text is "5% of 10".
      while (i < params.size()) {
        Object obj = params.get(i);
        // With no '%' left, p is 0 and the else branch formats the text with the parameter, so
        // extra parameters are dropped. A pattern ending in a lone '%' makes String.format throw.
        int p = rest.indexOf('%') + 1;
        if (p < rest.length() && rest.charAt(p) == '%') {
          // "%%" is a literal percent sign: keep it and skip the second '%'
          result += rest.substring(0, p);
          rest = rest.substring(p + 1, rest.length());
        } else {
          // Escape every later '%' so only the first specifier consumes the parameter
          String aux = rest.substring(p, rest.length());
          aux = aux.replaceAll("%", "%%");
          rest = rest.substring(0, p) + aux;
          rest = String.format(rest, obj);
          i++;
        }
      }
      // Specifiers beyond the number of parameters are returned unformatted, and the "%%" after the
      // last one as '%'. With no parameters, the pattern is returned as is, including any "%%".
      return result + (i > 0 ? rest.replace("%%", "%") : rest);
    }
    return null;
  }

  /**
   * Gets the formatted date
   *
   * @return the text date value
   */
  public String getTextDate() {
    return Circontrol.getTextDate(this.date, this.pattern);
  }

  /**
   * Gets the formatted text
   *
   * @return the text value
   */
  public String getTextValue() {
    try {
      // An unset value is shown as "?".
      if (textValue == null) {
        return "?";
      } else {
        // The value is parsed on every read. Non-numeric text is logged and shown as "?".
        return Circontrol.formatText(Double.parseDouble(textValue), textDecimals, textIntegers, textLeftPadding,
            textRightPadding, textThousandSeparator);
      }
    } catch (NumberFormatException exception) {
      System.out.println("Number Format Exception: " + this.textValue);
      return "?";
    }
  }

  /**
   * Sets the String value
   *
   * @param aText The value
   */
  public void setTextValue(String aText) {
    textValue = aText;
  }

  /**
   * Sets the String decimals
   *
   * @param nDecimals The value
   */
  public void setTextDecimals(int nDecimals) {
    textDecimals = nDecimals;
  }

  /**
   * Sets the String integers
   *
   * @param nIntegers The value
   */
  public void setTextIntegers(int nIntegers) {
    textIntegers = nIntegers;
  }

  /**
   * Sets the String left padding
   *
   * @param padding The value
   */
  public void setTextLeftPadding(int padding) {
    this.textLeftPadding = padding;
  }

  /**
   * Sets the String right padding
   *
   * @param padding The value
   */
  public void setTextRightPadding(int padding) {
    this.textRightPadding = padding;
  }


  /**
   * Sets the String thousand separator
   *
   * @param thousand The value
   */
  public void setTextThousandSeparator(boolean thousand) {
    this.textThousandSeparator = thousand;
  }


  /**
   * Sets the date
   *
   * @param date The date.
   */
  public void setTextDate(String date) {
    this.date = date;
  }

  /**
   * Sets the text date pattern
   *
   * @param pattern The date pattern.
   */
  public void setTextPattern(String pattern) {
    this.pattern = pattern;
  }

  /**
   * Gets the non formatted text
   *
   * @return the text value
   */
  @Override
  public String getText() {
    return text;
  }

  /**
   * Gets the text converted to a only text format, without XML
   *
   * @return the text value
   */
  public String getTextXML2TXT() {
    // Null text stays null instead of being converted.
    if (text == null) {
      return null;
    } else {
      return Circontrol.XML2TXT(text);
    }
  }
}
