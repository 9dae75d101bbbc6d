package app.license.error;

/**
 * @brief This is the license exception.
 * 
 */
public class LicenseException extends Exception {
	
	/**
	 * @brief This is the license exception constructor.
	 * 
	 */
	public  LicenseException()
	{
		// Leaves the message null; the other constructor carries detail text.
		super();
	}
	
	
	/**
	 * @brief This is the license exception with message
	 * 	constructor.
	 * 
	 */
	public  LicenseException(String message)
	{
		super(message);
	}
}
