/*
 * Stand-in for the app's own server (backend stand-in, see Backend.java): a refused request.
 * Thrown by an endpoint; answered as isSuccess "false" with errorReason (and errorCode).
 */
package backend;

public final class Fail extends RuntimeException {
	public final int errorCode;

	public Fail(String errorReason) {
		this(errorReason, 1);
	}

	public Fail(String errorReason, int errorCode) {
		super(errorReason);
		this.errorCode = errorCode;
	}
}
