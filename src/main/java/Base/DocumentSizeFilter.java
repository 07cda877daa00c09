/*
 * Sends every insertion through replace, which applies an edit only when the document's length
 * after it stays within max and isAllowed accepts the text; any other edit is dropped with no
 * error.
 */
package Base;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Caps a text field's length; type 2 also lets only digits in, plus the characters of extra.
 */
public class DocumentSizeFilter extends DocumentFilter
{
    private final int max;
    private final int type;
    private final String extra;

    public DocumentSizeFilter(int max)
    {
        this(max, 0, null);
    }

    public DocumentSizeFilter(int max, int type, String extra)
    {
        this.max = max;
        this.type = type;
        this.extra = extra;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException
    {
        replace(fb, offset, 0, text, attrs);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
    {
        // The new length is the current one minus the replaced span plus the new text: with 8
        // characters and max 10, replacing 2 with 4 gives 10 and passes; a null text skips both
        // checks.
        if (text == null || (fb.getDocument().getLength() - length + text.length() <= max && isAllowed(text)))
            super.replace(fb, offset, length, text, attrs);
    }

    private boolean isAllowed(String text)
    {
        if (type != 2) return true;
        for (char c : text.toCharArray())
            if (!Character.isDigit(c) && (extra == null || extra.indexOf(c) < 0)) return false;
        return true;
    }
}
