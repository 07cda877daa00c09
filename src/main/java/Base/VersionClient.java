/*
 * Holds a version as major, minor and revision numbers plus a beta flag. setVersion parses it
 * leniently from text, and toString writes it back in the same "major.minor.revision" form, with "
 * BETA" appended for a beta. compareTo orders versions field by field, and a beta sorts below the
 * release with the same numbers; isLessThan builds on compareTo and equals(String) on toString.
 */
package Base;

public class VersionClient implements Comparable<VersionClient>
{
    private int majorVersion;
    private int minorVersion;
    private int revision;
    private boolean beta;

    public VersionClient()
    {
        reset();
    }

    public VersionClient(int major, int minor, int revision, boolean beta)
    {
        this.majorVersion = major;
        this.minorVersion = minor;
        this.revision = revision;
        this.beta = beta;
    }

    public int getMajorVersion()
    {
        return majorVersion;
    }

    public void setMajorVersion(int majorVersion)
    {
        this.majorVersion = majorVersion;
    }

    public int getMinorVersion()
    {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion)
    {
        this.minorVersion = minorVersion;
    }

    public int getRevision()
    {
        return revision;
    }

    public void setRevision(int revision)
    {
        this.revision = revision;
    }

    public boolean isBeta()
    {
        return beta;
    }

    public void setBeta(boolean beta)
    {
        this.beta = beta;
    }

    /**
     * Missing or empty fields become 0, non-numeric fields become 0, and parts after the third are
     * dropped. For example, "2.1 BETA" is stripped to "2.1" and gives 2.1.0 beta. A null string
     * leaves the reset 0.0.0 release.
     */
    public void setVersion(String strVersion)
    {
        reset();
        if (strVersion != null)
        {
            String[] parts = strVersion.replace(" ", "").replace("BETA", "").split("\\.");
            String[] fields = { "0", "0", "0" };
            // Control de los campos
            if (parts.length > 0)
            {
                fields[0] = "".equals(parts[0]) ? "0" : parts[0];
                if (parts.length > 1)
                {
                    fields[1] = "".equals(parts[1]) ? "0" : parts[1];
                    if (parts.length > 2)
                    {
                        fields[2] = "".equals(parts[2]) ? "0" : parts[2];
                    }
                }
            }
            try
            {
                majorVersion = Integer.parseInt(fields[0]);
            }
            catch (NumberFormatException e)
            {
                majorVersion = 0;
            }

            try
            {
                minorVersion = Integer.parseInt(fields[1]);
            }
            catch (NumberFormatException e)
            {
                minorVersion = 0;
            }

            try
            {
                revision = Integer.parseInt(fields[2]);
            }
            catch (NumberFormatException e)
            {
                revision = 0;
            }
            // Checked against the unstripped string, so "BETA" anywhere in it sets the flag.
            beta = strVersion.indexOf("BETA") != -1;
        }
    }

    public void reset()
    {
        majorVersion = 0;
        minorVersion = 0;
        revision = 0;
        beta = false;
    }

    /**
     * Compares text, not fields: a release 1.0.0 matches "1.0.0" but not "1.0", and a beta matches
     * only "1.0.0 BETA".
     */
    public boolean equals(String version)
    {
        return this.toString().equals(version);
    }

    public boolean isLessThan(VersionClient otherVersion)
    {
        return this.compareTo(otherVersion) < 0;
    }

    /**
     * A null argument counts as smaller. Fields are compared in order and the first difference
     * decides, so 2.0.0 ranks above 1.9.9. With equal numbers a beta ranks below the release, so
     * 1.2.0 BETA < 1.2.0.
     */
    @Override
    public int compareTo(VersionClient otherVersion)
    {
        int result = 0;
        if (otherVersion == null) result = 1;
        else if (this.majorVersion > otherVersion.getMajorVersion()) result = 1;
        else if (this.majorVersion < otherVersion.getMajorVersion()) result = -1;
        else if (this.minorVersion > otherVersion.getMinorVersion()) result = 1;
        else if (this.minorVersion < otherVersion.getMinorVersion()) result = -1;
        else if (this.revision > otherVersion.getRevision()) result = 1;
        else if (this.revision < otherVersion.getRevision()) result = -1;
        else if (this.beta && !otherVersion.isBeta()) result = -1;
        else if (!this.beta && otherVersion.isBeta()) result = 1;
        else result = 0;
        return result;
    }

    @Override
    public String toString()
    {
        String result = "" + majorVersion;
        result += ".";
        result += minorVersion;
        result += ".";
        result += revision;
        if (beta) result += " BETA";
        return result;
    }
}
