// Stand-in for com.google.android.ump.FormError: an error code and its message.
package E2;

public class e_2 {
    private final int errorCode;
    private final String message;

    public e_2(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /** ~ getMessage. */
    public String a() {
        return message;
    }

    /** ~ getErrorCode. */
    public int b() {
        return errorCode;
    }
}
