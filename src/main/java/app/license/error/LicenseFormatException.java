package app.license.error;

/**
 * @brief This is the license format exception.
 * 
 */
public class LicenseFormatException extends Exception {

}
