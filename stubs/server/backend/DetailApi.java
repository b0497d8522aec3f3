/*
 * Endpoints of the backend stand-in (see Backend) for jobs N1-N5, Q1-Q2: article detail, comments, author pages, questions.
 * Their seed data is detail.json beside this file.
 */
package backend;

final class DetailApi {
    private DetailApi() {
    }

    static void register(Backend b) {
        b.seed("detail.json");
    }
}
