package objects;

/**
 * The signed-in user's account data handed to login listeners. com.ixrivik.auth.objects.UserAccount
 * is the same data plus the photo URL and extends this class.
 */
public class AccountUser {

    private String userId;
    private String fullName;
    private String email;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
