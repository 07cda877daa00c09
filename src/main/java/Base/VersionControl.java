/*
 * Tracks the running client version, parsed from Circontrol.clientVersion, and the stored one read
 * by Circontrol.loadVersionXML. getOldVersion must be called before updateVersion: until then
 * oldVersion is 0.0.0, which never equals "1.0.0", so the saved-connections step would be skipped.
 */
package Base;

public class VersionControl
{
    private VersionClient actualVersion = new VersionClient();
    private VersionClient oldVersion = new VersionClient();

    public VersionControl()
    {
        actualVersion.setVersion(Circontrol.clientVersion);
    }
    
    public VersionClient getOldVersion()
    {
        return oldVersion = Circontrol.loadVersionXML();
    }

    public VersionClient getActualVersion()
    {
        return actualVersion;
    }

    public void updateVersion()
    {
        updateTagVersion();
        if (oldVersion.equals("1.0.0"))
        {
            updateSaveConnections();
        }
    }

    public void updateTagVersion()
    {
        Circontrol.addTagVersion();
    }

    public void updateSaveConnections()
    {
        Circontrol.cfgSaveListLastUrlConnections(Circontrol.urlsToConnectionInfos());
        Circontrol.loadLastUrls();
    }
}
