package ixvevo.ms.quantitation.sc;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ixvevo.common.MScanException;
import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.quantitation.sc.io.EnzymeCoeffsParser;

/**
* EnzymeCoeffs static Map.
*
*/
public final class EnzymeCoeffsMap {

    // Resources
    public static final String DEFAULT_ENZYME_COEFFS_HOME = "ixvevo/ms/quantitation/sc/";
    /**
     * The default file is read as a resource under DEFAULT_ENZYME_COEFFS_HOME.
     */
    public static final String DEFAULT_ENZYME_COEFFS_FILE = "enzymesRegression.xml";

    // Static fields
    private static LinkedHashMap<String, EnzymeCoeffs> mMap = null;

    /**
    * Constructor.
    */
    private EnzymeCoeffsMap() {
    }

    /**
    * Returns false if the Map is not initializd.
    */
    public static boolean isInitalized() {

        if (mMap != null) {
            return true;
        }

        return false;
    }

    /**
    * Initializes the enzymes map from the specified XML file.
    *
    * @param filename path name of the XML file to parse
    */
    public static void initMap(String filename) throws MScanException {

        // Unlike updateMap, this discards every previously loaded entry.
        mMap = null;
        updateMap(filename);
    }

    /**
    * Initializes the enzymes map from the internal resource file file.
    */
    public static void initMap() throws MScanException {

        // A null filename selects the bundled default resource.
        initMap(null);
    }

    /**
    * Adds enzymes to the enzymes map from the specified XML resource file.
    * New elements are appended to the existing hash (elements with the same name are replaced).
    *
    * @param filename path name of the XML file to parse
    */
    public static void updateMap(String filename) throws MScanException {

        EnzymeCoeffsParser parser = null;

        try {

            if (mMap == null) {
                mMap = new LinkedHashMap<String, EnzymeCoeffs>();
            }

            if (filename == null) {
                // The flag is true only for the bundled default path and false for a
                // caller-supplied file.
                parser = new EnzymeCoeffsParser(DEFAULT_ENZYME_COEFFS_HOME + DEFAULT_ENZYME_COEFFS_FILE, true, mMap);
            } else {
                parser = new EnzymeCoeffsParser(filename, false, mMap);
            }

            parser.readFile();
        } catch (Exception e) {
            // Only the message is kept. The original exception is not attached as the cause.
            throw new MScanException(e.getMessage());
        } finally {

            // A default none enzyme
            if (mMap.get("None") == null) {
                // This runs in finally, even when parsing fails, so after any updateMap call
                // "None" is present with zero coefficients.
                mMap.put("None", new EnzymeCoeffs("None", 0D, 0D));
            }
        }
    }

    /**
    * Returns an enzyme from the map.
    *
    * @param enzyme Enzyme to retrieve
    * @return Enzyme object, null if the enzyme is null or does not exist
    */
    public static EnzymeCoeffs getEnzyme(Enzyme enzyme) {

        if (enzyme != null) {
            // Requires initMap or updateMap to have run first, because mMap is null until then.
            return mMap.get(enzyme.getName());
        }

        return null;
    }

    /**
    * Prints the map on the console (for debug uses only).
    */
    public static void printMap() {

        Iterator<Map.Entry<String, EnzymeCoeffs>> iterator = null;
        EnzymeCoeffs currentEnzymeCoeffs = null;

        // Has the same precondition as getEnzyme: the map must already be initialized.
        System.out.println("Number of enzymes: " + mMap.size());

        iterator = mMap.entrySet().iterator();

        while (iterator.hasNext()) {

            currentEnzymeCoeffs = iterator.next().getValue();
            System.out.println(currentEnzymeCoeffs.toString());
        }
    }
}
