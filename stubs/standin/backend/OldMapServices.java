// Part of the back-end stand-in (not the app): the old generation's map, car, reservation and return services (issue 8), answered over the
// shared Model in the {header, body} protocol that the old generation's net/*Api classes post.
package standin.backend;

final class OldMapServices {

    private OldMapServices() {
    }

    static void register() {
    }
}
