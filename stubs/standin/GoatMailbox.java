/*
 * Stand-in for the mailbox of the stand-in server's e-mail codes: what GoatRoutes "sent" to an address.
 */
package standin;

public final class GoatMailbox {
    private GoatMailbox() {
    }

    /** The code last sent to an address for an action ("" for the legacy sendEmail), or null. */
    public static String lastCode(String email, String action) {
        return GoatRoutes.lastCode(email, action);
    }
}
