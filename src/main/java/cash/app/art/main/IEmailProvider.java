/*
 * Declares one method that supplies an email string.
 */
package cash.app.art.main;

public interface IEmailProvider {
    String getEmail();
}
