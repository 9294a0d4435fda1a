// Stand-in for the app's servers: the endpoints of the [tips] area.
package stubs.server;

final class TipsRoutes {
	static void register(StubServer s) {
	}
}
