// Part of the back-end stand-in (not the app): registers the old generation's services, which
// BackendServer.start() calls once.
package standin.backend;

public final class OldServices {

    private OldServices() {
    }

    public static void register() {
        OldAccountServices.register();
        OldMapServices.register();
        OldOrderServices.register();
    }
}
