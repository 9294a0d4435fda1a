// Stand-in for the app's servers: the endpoints of the [appointments] area.
package stubs.server;

final class AppointmentsRoutes {
	static void register(StubServer s) {
	}
}
