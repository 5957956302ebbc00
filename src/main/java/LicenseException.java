/** The licence data is missing or unreadable. */
public class LicenseException extends Exception {
    public LicenseException(String message) {
        super(message);
    }
}
