/*
 * Stub server module (part of the stub server replacement, see StubServer): the more answers,
 * computed from stubs/data/more.json.
 */
package stubserver;

class MoreStub {

    static void register(StubServer s) {
    }
}
