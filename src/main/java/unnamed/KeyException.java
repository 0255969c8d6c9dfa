/*
 * BasicException subclass; the constructor passes both arguments through.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class KeyException extends BasicException
{
	public KeyException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
