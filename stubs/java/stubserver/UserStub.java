/*
 * Stub server module (part of the stub server replacement, see StubServer): the user answers,
 * computed from stubs/data/user.json.
 */
package stubserver;

class UserStub {

    static void register(StubServer s) {
    }
}
