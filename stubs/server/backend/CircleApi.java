/*
 * Endpoints of the backend stand-in (see Backend) for jobs C1-C8: circles, groups, activities, posts, orders.
 * Their seed data is circle.json beside this file.
 */
package backend;

final class CircleApi {
    private CircleApi() {
    }

    static void register(Backend b) {
        b.seed("circle.json");
    }
}
