// Part of the back-end stand-in (not the app): the old generation's order, payment, coupon, balance, invoice, violation and share services (issue 9), answered over the
// shared Model in the {header, body} protocol that the old generation's net/*Api classes post.
package standin.backend;

final class OldOrderServices {

    private OldOrderServices() {
    }

    static void register() {
    }
}
