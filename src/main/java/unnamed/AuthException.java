/*
 * BasicException subclass whose constructor forwards code and message as given.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class AuthException extends BasicException
{
	public AuthException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
