// Part of the back-end stand-in (not the app): the old generation's account services (issue 7: login, register, passwords, super password, person info, certification, notices, help, version), answered over the
// shared Model in the {header, body} protocol that the old generation's net/*Api classes post.
package standin.backend;

final class OldAccountServices {

    private OldAccountServices() {
    }

    static void register() {
    }
}
