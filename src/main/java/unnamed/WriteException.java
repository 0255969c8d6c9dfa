/*
 * Passes its error code and message unchanged to BasicException.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class WriteException extends BasicException
{
	public WriteException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
