/*
 * Gives AbstractCloudStorageTest a CloudStorageAccount seeded with the folders and images that the
 * inherited tests look for, and the user name they must read back. Each supplyCloudStorage call
 * builds a fresh account, so accounts never share state. A second test drives the inherited
 * redirect receiver on another thread and plays the browser itself. It requests the redirect URL
 * until the receiver's server answers 200.
 */
package com.prilaren.si.cloudstorage.suite;

import com.prilaren.si.interfaces.CloudStorage;
import com.prilaren.si.stubs.CloudStorageAccount;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * Runs the contract suite against the in-memory account of stubs/, as a provider runs it against
 * its own CloudStorage. The suite's three images sit beside this class.
 */
public class CloudStorageAccountTest extends AbstractCloudStorageTest {

    /**
     * Zero-filled bytes uploaded as each of the three images; the account's upload checks that the
     * stream holds exactly this many bytes.
     */
    private static final byte[] FIXTURE_IMAGE = new byte[4197669];

    @Override
    protected CloudStorage supplyCloudStorage() {
        CloudStorage account = new CloudStorageAccount("tester@example.com", "Test User");
        // Folders come first, because createFolder and upload both need an existing parent folder.
        account.createFolder("/Do Not Delete 1");
        account.createFolder("/Do Not Delete 1/Do Not Delete 2");
        account.createFolder("/Do Not Delete 2");
        for (String path : new String[] {"/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg",
                "/Do Not Delete 2/Do Not Delete 2.jpeg", "/Do Not Delete Image.jpeg"}) {
            // Each upload gets its own stream, since reading drains it; overwrite false is enough
            // because the account is new.
            account.upload(path, new ByteArrayInputStream(FIXTURE_IMAGE), FIXTURE_IMAGE.length, false);
        }
        return account;
    }

    @Override
    protected String supplyExpectedUserName() {
        return "Test User";
    }

    @Test
    public void redirectReceiverGivesTheFullRedirectUrl() throws Exception {
        // Headless, the receiver opens no browser and only waits for the redirect.
        System.setProperty("java.awt.headless", "true");
        // The URL that the receiver should give back whole, carrying the state it was opened with.
        String redirect = getRedirectURI() + "?code=abc123&state=" + getState();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // openAndAwait waits for the redirect, so it runs on another thread while this one
            // makes the request.
            Future<String> received = executor.submit(
                    () -> getRedirectReceiver().openAndAwait("https://login.example/authorize", getState()));
            // Up to 50 tries 100 ms apart, about five seconds, until the receiver answers.
            for (int attempt = 0; attempt < 50 && !redirected(redirect); attempt++) {
                Thread.sleep(100);
            }
            // The 10-second cap makes a receiver that never returns fail the test instead of
            // hanging it.
            assertEquals(redirect, received.get(10, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the worker thread if the receiver is still waiting.
            executor.shutdownNow();
        }
    }

    /**
     * False while the receiver's server is not up yet.
     */
    private static boolean redirected(String redirect) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(redirect).openConnection();
            // Any status other than 200 counts as not redirected yet.
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
