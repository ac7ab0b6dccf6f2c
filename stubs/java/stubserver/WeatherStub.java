/*
 * Stub server module (part of the stub server replacement, see StubServer): the weather answers,
 * computed from stubs/data/weather.json.
 */
package stubserver;

class WeatherStub {

    static void register(StubServer s) {
    }
}
