/*
 * Adds no behavior; code and message go to BasicException unchanged.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class ChecksumException extends BasicException
{
	public ChecksumException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
