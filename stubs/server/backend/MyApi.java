/*
 * Endpoints of the backend stand-in (see Backend) for jobs Y1-Y8, M1-M4: my pages, messages, member centre.
 * Their seed data is my.json beside this file.
 */
package backend;

final class MyApi {
    private MyApi() {
    }

    static void register(Backend b) {
        b.seed("my.json");
    }
}
