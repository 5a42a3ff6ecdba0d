package ixvevo.common;

/**
 * Package-private, non-final fields, readable and writable only within ixvevo.common.
 */
public final class IxveVoVer
{
  static String APP_NAME = "IxveVo";
  static String APP_VERSION = "3.0.0";
  static String APP_DATE = "04.04.2021";
  static String APP_BUILD = "331";
  static String APP_BRANCH = "test";
}
