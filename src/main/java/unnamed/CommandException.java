/*
 * Constructor hands the error code and message to BasicException.
 */
package unnamed;

import com.bit.rfid.BasicException;

public class CommandException extends BasicException
{
	public CommandException(int error, String errmasg) {
		super(error, errmasg);
	}
	
}
