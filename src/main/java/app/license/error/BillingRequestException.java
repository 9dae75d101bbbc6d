package app.license.error;

/**
 * @brief This is the billing request exception (the store application must be updated).
 * 
 */
public class BillingRequestException extends Exception {

}
