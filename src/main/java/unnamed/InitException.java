/*
 * Forwards its int error code and message to BasicException unchanged.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class InitException extends BasicException
{
	public InitException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
