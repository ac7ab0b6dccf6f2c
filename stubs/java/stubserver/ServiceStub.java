/*
 * Stub server module (part of the stub server replacement, see StubServer): the service answers,
 * computed from stubs/data/service.json.
 */
package stubserver;

class ServiceStub {

    static void register(StubServer s) {
    }
}
