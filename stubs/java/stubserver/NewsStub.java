/*
 * Stub server module (part of the stub server replacement, see StubServer): the news answers,
 * computed from stubs/data/news.json.
 */
package stubserver;

class NewsStub {

    static void register(StubServer s) {
    }
}
