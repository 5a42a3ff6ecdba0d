package ixvevo.ms.model;

/**
 * MS data processing software.
 */
public class MsSoftware extends MsParam {

    /**
     * Stays null if the default constructor is used and setVersion is never called.
     */
    private String mVersion = null;

    /**
     * Default constructor.
     */
    public MsSoftware() {
    }

    /**
     * Constructor.
     *
     * @param name software name
     * @param version version info
     */
    public MsSoftware(String name, String version) {
        setName(name);
        setVersion(version);
    }

    /**
     * Returns MS software version.
     *
     * @return version info
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Sets MS software version.
     *
     * @param mVersion software version
     */
    public void setVersion(String mVersion) {
        // The parameter shadows the field, so without this the field would never change.
        this.mVersion = mVersion;
    }

}
