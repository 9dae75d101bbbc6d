package app.license.error;

/**
 * @brief This if the license query exception.
 * 
 */
public class LicenseQueryException extends Exception {

}
