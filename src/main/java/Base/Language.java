package Base;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The program's texts, by id, from /resources/strings.properties.
 */
public class Language
{
    private static final Properties strings = new Properties();

    static
    {
        try (Reader in = new InputStreamReader(Language.class.getResourceAsStream("/resources/strings.properties"), StandardCharsets.UTF_8))
        {
            strings.load(in);
        }
        catch (IOException e)
        {
            System.out.println("Language : " + e.getMessage());
        }
    }

    /** The text of an id, or null when the id is unknown. */
    public static String get(String id)
    {
        return strings.getProperty(id);
    }
}
