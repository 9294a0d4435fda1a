// Stand-in for the app's servers: the endpoints of the [doctors] area.
package stubs.server;

final class DoctorsRoutes {
	static void register(StubServer s) {
	}
}
