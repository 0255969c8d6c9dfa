/*
 * BasicException subclass that only forwards its code and message.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class ConnectionException extends BasicException
{

	public ConnectionException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
