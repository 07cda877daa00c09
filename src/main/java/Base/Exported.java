package Base;

/**
 * Something that can be exported as text: properties LF (line end), SEP (field separator) and
 * DECSEP (decimal separator) shape the result.
 */
public interface Exported
{
    void setExportProperty(String propertyName, String propertyValue);

    String exportToTxt();

    String exportToCsv();
}
