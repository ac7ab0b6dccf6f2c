/*
 * Stub server module (part of the stub server replacement, see StubServer): the scene answers,
 * computed from stubs/data/scene.json.
 */
package stubserver;

class SceneStub {

    static void register(StubServer s) {
    }
}
