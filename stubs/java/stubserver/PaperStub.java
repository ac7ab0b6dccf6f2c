/*
 * Stub server module (part of the stub server replacement, see StubServer): the paper answers,
 * computed from stubs/data/paper.json.
 */
package stubserver;

class PaperStub {

    static void register(StubServer s) {
    }
}
