package ixvevo.ms.msms.dbengines.mascot;

/**
 * The value lists of Mascot search parameters, as the search forms offer them.
 */
public class MascotSearchParams
{
  public static final String[] MASS_VALUES = {"Monoisotopic", "Average"};

  public static final String[] CHARGE_VALUES = {"1+", "2+", "3+", "4+", "5+", "6+", "7+", "8+", "Mr",
    "1+, 2+ and 3+", "2+ and 3+", "2+, 3+ and 4+", "3+, 4+ and 5+"};

  public static final String[] MISSED_CLEAVAGES_VALUES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

  public static final String[] QUANTITATION_VALUES = {"", "iTRAQ 4plex", "iTRAQ 8plex", "TMT 6plex", "TMT 10plex"};

  private MascotSearchParams()
  {
  }
}
