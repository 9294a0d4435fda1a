// Stand-in for the app's servers: the endpoints of the [knowledge] area.
package stubs.server;

final class KnowledgeRoutes {
	static void register(StubServer s) {
	}
}
