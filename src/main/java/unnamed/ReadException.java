/*
 * Constructor forwards code and message unchanged to BasicException.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class ReadException extends BasicException
{

	public ReadException(int error, String errmsg) {
		super(error, errmsg);
	}
	
}
