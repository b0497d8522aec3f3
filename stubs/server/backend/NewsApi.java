/*
 * Endpoints of the backend stand-in (see Backend) for jobs S1-S9: start, news lists, account, update, image upload.
 * Their seed data is news.json beside this file.
 */
package backend;

final class NewsApi {
    private NewsApi() {
    }

    static void register(Backend b) {
        b.seed("news.json");
    }
}
