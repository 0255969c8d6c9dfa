/*
 * Forwards an int error code and message straight to BasicException.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class CardException extends BasicException
{
	public CardException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
