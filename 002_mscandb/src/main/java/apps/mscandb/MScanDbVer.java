package apps.mscandb;

/**
 * Name, version and date of MScanDb. Package-private, as in ixvevo.common.IxveVoVer.
 */
public final class MScanDbVer
{
  static String APP_NAME = "MScanDb";
  static String APP_VERSION = "3.0.0";
  static String APP_DATE = "04.04.2021";
}
