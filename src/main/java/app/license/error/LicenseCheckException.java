package app.license.error;

/**
 * @brief This is the license check exception.
 * 
 */
public class LicenseCheckException extends Exception {

}
