// Stand-in for the app's servers: the endpoints of the [questions] area.
package stubs.server;

final class QuestionsRoutes {
	static void register(StubServer s) {
	}
}
