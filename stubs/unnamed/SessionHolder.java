// Stand-in for the old Facebook Android SDK's holder of a session that the request threads take.
package unnamed;

public final class SessionHolder {

	final FacebookSession session;

	public SessionHolder(FacebookSession session) {
		this.session = session;
	}

}
