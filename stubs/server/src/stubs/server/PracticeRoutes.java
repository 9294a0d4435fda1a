// Stand-in for the app's servers: the endpoints of the [practice] area.
package stubs.server;

final class PracticeRoutes {
	static void register(StubServer s) {
	}
}
