/*
 * Wraps a checked exception from the SSH layer and logs its stack trace when the wrapper is built.
 * getMessage returns a fixed text unless a custom message is given.
 */
package jp.co.cyvabex.loader.util.ssh;

import jp.co.cyvabex.loader.util.StackTrace;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SshUtilException extends Exception {

	private static Log log = LogFactory.getLog(SshUtilException.class);

	private static final long serialVersionUID = 1L;
	private Exception innerException = null;

	private String errMsg = "SshUtil Error.";

	/**
	 * The wrapped exception is kept in its own field rather than passed as the cause, so callers
	 * reach it through getInnerException.
	 */
	public SshUtilException(Exception innerException) {
		log.error(StackTrace.getString(innerException));
		this.innerException = innerException;
	}

	public SshUtilException(Exception innerException, String errMsg) {
		this(innerException);
		this.errMsg = errMsg;
	}

	public Exception getInnerException() {
		return this.innerException;
	}

	@Override
	public String getMessage() {
		return this.errMsg;
	}
}
