/*
 * A checked exception type that adds nothing to Exception.
 */
package com.tortafen.utility;

public class WrongSizeException extends Exception
{

}
