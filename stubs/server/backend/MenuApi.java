/*
 * Endpoints of the backend stand-in (see Backend) for jobs L1-L7: the side menu's lists.
 * Their seed data is menu.json beside this file.
 */
package backend;

final class MenuApi {
    private MenuApi() {
    }

    static void register(Backend b) {
        b.seed("menu.json");
    }
}
