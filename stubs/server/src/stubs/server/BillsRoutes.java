// Stand-in for the app's servers: the endpoints of the [bills] area.
package stubs.server;

final class BillsRoutes {
	static void register(StubServer s) {
	}
}
