/*
 * Only passes the error code and message to BasicException.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class ParameterException extends BasicException
{

	public ParameterException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
