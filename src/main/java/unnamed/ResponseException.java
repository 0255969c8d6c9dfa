/*
 * BasicException subclass that adds nothing beyond forwarding code and message.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class ResponseException extends BasicException
{
	public ResponseException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
