package Base;

/**
 * A device: its id, as the server knows it, and its name.
 */
public class DeviceInfo
{
    private final String id;
    private final String name;

    public DeviceInfo(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
