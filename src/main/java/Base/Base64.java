package Base;

/**
 * Base64 decoding of the images that documents carry.
 */
public class Base64
{
    /** Line breaks in the data are allowed. */
    public static byte[] decode(byte[] data)
    {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
