package ixvevo.ms.db.uniprot;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class holds a HTTP name-value pair for use with HTTP POST and GET
 * methods.
 */
final class ParameterNameValue {

    private final String name;
    private final String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Constructor to build a name-value pair with the given name and value.
     * The name is always encoded using UTF-8, the value only if requested.
     *
     * @param name the name
     * @param value the name's value
     * @param encodeValue whether the value should be encoded
     */
    public ParameterNameValue(String name, String value, boolean encodeValue)
            throws UnsupportedEncodingException {
        // URLEncoder applies form encoding, so a space becomes "+" and "|" becomes "%7C". UTF-8 is
        // a charset every Java runtime must support.
        this.name = URLEncoder.encode(name, "UTF-8");
        // A raw value keeps its "+" separators, which encoding would turn into "%2B".
        this.value = encodeValue ? URLEncoder.encode(value, "UTF-8") : value;
    }

    public ParameterNameValue(String name, String value)
            throws UnsupportedEncodingException {
        // Values are encoded by default.
        this(name, value, true);
    }
}
