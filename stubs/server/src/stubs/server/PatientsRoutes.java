// Stand-in for the app's servers: the endpoints of the [patients] area.
package stubs.server;

final class PatientsRoutes {
	static void register(StubServer s) {
	}
}
