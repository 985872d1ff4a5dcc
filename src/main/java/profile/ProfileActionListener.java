/*
 * Callbacks the profile screen fires on logout and after renames.
 */
package profile;

public interface ProfileActionListener {
    void onLogout();
    void changeName();
}
