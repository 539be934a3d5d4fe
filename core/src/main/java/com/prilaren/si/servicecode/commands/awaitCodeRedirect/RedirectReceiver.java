/*
 * It has a single method, so a lambda can serve as a receiver.
 */
package com.prilaren.si.servicecode.commands.awaitCodeRedirect;

/**
 * Opens a login URL and waits for the redirect back, giving its full URL.
 */
public interface RedirectReceiver {

    String openAndAwait(String url, String state);
}
