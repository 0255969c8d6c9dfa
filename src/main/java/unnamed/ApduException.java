/*
 * Passes its int error code and message unchanged to BasicException.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class ApduException extends BasicException
{
	public ApduException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
