package app.license.error;

/**
 * @brief This is the invalid license exception (no valid license for this app).
 * 
 */
public class InvalidLicenseException extends Exception {

}
