package Base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * MD5 digests for the Digest login, and the login's state that PSThread keeps between requests.
 */
public class MD5
{
    public byte[] nonce = null;
    public int noncecount = 0;
    public byte[] realm = null;
    public byte[] username = null;
    public byte[] password = null;
    public byte[] opaque = null;

    private MessageDigest digest;

    /** Starts a new digest. */
    public void Init()
    {
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void Update(byte[] data)
    {
        digest.update(data);
    }

    /** The digest of what was added since Init, in lowercase hex. */
    public String asHex()
    {
        return HexFormat.of().formatHex(digest.digest());
    }
}
