// Stand-in for the video SDK's vulture.nettool.DiagnoseException (not in the first commit): a problem the network diagnosis found.
package vulture.nettool;

public class DiagnoseException {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
