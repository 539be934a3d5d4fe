/*
 * Runs one shared JUnit 4 contract suite against whatever CloudStorage a concrete subclass
 * supplies, along with the user name that subclass expects. Before each test, init fetches the
 * storage and opens three image resources with their byte lengths, and closeFiles closes those
 * streams afterwards. The tests expect a remote fixture tree to exist: /Do Not Delete 1/Do Not
 * Delete 2/Do Not Delete Image.jpeg, /Do Not Delete 2/Do Not Delete 2.jpeg and /Do Not Delete
 * Image.jpeg. Paths such as /Test Folder and /Copied Folder must be absent. Tests that create,
 * copy or move items remove or restore them at the end. getRedirectReceiver, getRedirectURI and
 * getState give subclasses a local HTTP endpoint that captures a browser redirect on a fixed port.
 */
package com.prilaren.si.cloudstorage.suite;

import com.prilaren.si.exceptions.HttpException;
import com.prilaren.si.exceptions.NotFoundException;
import com.prilaren.si.interfaces.CloudStorage;
import com.prilaren.si.servicecode.commands.awaitCodeRedirect.RedirectReceiver;
import com.prilaren.si.types.CloudMetaData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

/**
 * Tests run through concrete subclasses, which provide the storage under test and the expected
 * user name; every subclass shares the same fixture tree on the remote side.
 */
@Ignore
public abstract class AbstractCloudStorageTest {
	/**
	 * Each test starts with no exception expected; a test that calls thrown.expect passes only if
	 * a later statement throws that type, and statements after the throwing call are never
	 * reached.
	 */
	@Rule
	public ExpectedException thrown = ExpectedException.none();
	
	/**
	 * Called from init before every test, so whether tests share one storage instance, and any
	 * login state it holds, depends on whether the subclass returns a new or a cached object.
	 */
	abstract protected CloudStorage supplyCloudStorage();
	/**
	 * testUserName compares this with equals, so case and whitespace must match getUserName
	 * exactly.
	 */
	abstract protected String supplyExpectedUserName();
	
	/**
	 * Uses the same fixed port that the receiver's server binds and the same /auth path it listens
	 * on, so a redirect to this URI reaches that server; changing one without the other breaks the
	 * hand-off.
	 */
	protected String getRedirectURI() {
		return "http://localhost:"+port+"/auth";
	}
	
	/**
	 * Constant for every caller; nothing in this class varies it per test.
	 */
	protected String getState() {
		return "someState";
	}
	
	/**
	 * Each call returns a new receiver, and each openAndAwait call starts its own server on the
	 * fixed port, so a second call that overlaps a running one cannot bind the port and returns
	 * null through the outer catch.
	 */
	protected RedirectReceiver getRedirectReceiver() {
		return new RedirectReceiver() {
			@Override
			public String openAndAwait(String url, String state) {
				// Holds the captured redirect URL and also serves as the monitor: the handler
				// thread sets it and notifies, while the calling thread waits on it. Null means no
				// request has arrived yet.
				final AtomicReference<String> ar = new AtomicReference<>();
				
				try {
					// A backlog of 0 lets the system pick its default queue length. If the port is
					// already taken, create throws, the outer catch prints the exception, and the
					// method returns null.
					HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
					// Only requests whose path starts with /auth reach this handler; other paths
					// get the server's default 404 and do not wake the waiting caller.
					server.createContext("/auth", new HttpHandler() {
					    @Override
					    public void handle(HttpExchange exchange) throws IOException {
					    	String uri = "http://localhost:"+port+exchange.getRequestURI().toString();
					    	String answer = "<h1>OK</h1>";
					    	// The content length uses the character count, which equals the byte
					    	// count here because the reply text is plain ASCII.
					    	exchange.sendResponseHeaders(200, answer.length());
					        OutputStream os = exchange.getResponseBody();
					        os.write(answer.getBytes());
					        // The response is written and closed before the URL is published, so
					        // the browser gets its page even though the caller may stop the server
					        // as soon as it wakes.
					        os.close();
					        
					        // set and notify run under the same lock the waiter holds, so the
					        // notification cannot fall between the waiter's null check and its
					        // wait call.
					        synchronized(ar) {
					        	ar.set(uri);
					        	ar.notify();
					        }
					    }
					});
					// A null executor makes the server run handlers on the thread created by
					// start, which is separate from the caller's thread that blocks below.
					server.setExecutor(null);
					server.start();
					
					// When there is no desktop or no browse action, the URL is opened nowhere, and
					// the wait below still goes on until something requests /auth on the port. A
					// browse failure is only printed.
					Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
					if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
						try {
							desktop.browse(new URI(url));
						} catch(Exception e){
							e.printStackTrace();
						}
					}
					
			        // The loop handles spurious wakeups, and it skips waiting entirely if the
			        // request arrived before this block was entered. The wait has no time limit,
			        // so the caller blocks until a request comes in.
			        synchronized(ar) {
			        	while (ar.get() == null)
			        		ar.wait();
			        }
					
					// A delay of 0 stops the server at once; by then the handler has already
					// closed its response.
					server.stop(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Returns the captured absolute URL, or null when setup failed or the wait was
				// interrupted before any request arrived.
				return ar.get();
			}
		}; 
	}

	/**
	 * Shared by getRedirectURI and the receiver's server; both must use the same value for the
	 * redirect to reach the server.
	 */
	private static final int port = 12345;
	
	/**
	 * Reassigned before every test by init.
	 */
	private CloudStorage cs;
	/**
	 * A fresh stream is opened for each test, so it can be read by at most one upload within that
	 * test. Each length comes from the resource file itself, so the expected sizes match the
	 * uploaded bytes. A field stays null or 0 when its lookup fails, because init only prints the
	 * exception.
	 */
	private InputStream smallFile = null;
	private long smallFileLength = 0;
	private InputStream mediumFile = null;
	private long mediumFileLength = 0;
	private InputStream largeFile = null;
	private long largeFileLength = 0;
	
	/**
	 * Runs before each test and is final, so subclasses cannot skip it. Content comes from
	 * getResourceAsStream, while size goes through getResource, toURI and File. The File route
	 * needs the resource to sit as a plain file on disk; for a resource inside a jar, new File
	 * throws on the non-file URI. The exception is then printed, and every field after the failing
	 * step keeps null or 0.
	 */
	@Before
	final public void init() {
		cs = supplyCloudStorage();
		try {
			this.smallFile = this.getClass().getResourceAsStream("smaller10.jpeg");
			this.smallFileLength = new File(this.getClass().getResource("smaller10.jpeg").toURI()).length();
			this.mediumFile = this.getClass().getResourceAsStream("between10and20.jpg");
			this.mediumFileLength = new File(this.getClass().getResource("between10and20.jpg").toURI()).length();
			this.largeFile = this.getClass().getResourceAsStream("bigger20.jpg");
			this.largeFileLength = new File(this.getClass().getResource("bigger20.jpg").toURI()).length();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the three streams that init opened; an upload reads them but leaves them open.
	 */
	@After
	final public void closeFiles() throws IOException {
		// Null entries are skipped because init may have stopped before opening them.
		for (InputStream file : new InputStream[] {smallFile, mediumFile, largeFile}) {
			if (file != null) {
				file.close();
			}
		}
	}
	
	/**
	 * Passes only if the root has at least one entry; an empty account fails here.
	 */
	@Test
	public void testGetChildrenFromRoot() {
		List<CloudMetaData> metaDatas = cs.getChildren("/");
		assertFalse(metaDatas.isEmpty());
	}
	
	@Test
	public void testGetChildrenFromNullRoot() {
		// This pattern is used throughout the suite. fail() throws an AssertionError, which is an
		// Error rather than an Exception, so it escapes the catch and fails the test. Any other
		// exception reaches the catch and must pass the instanceof check.
		try {
			cs.getChildren(null);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testGetChildrenFromRootNotStartingWithSlash() {
		try {
			// A name without a leading slash is rejected as an argument, whether or not a folder
			// of that name exists.
			cs.getChildren("Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testGetChildrenFromRootEndingWithSlash() {
		try {
			// A trailing slash is rejected even for an existing folder; the root itself is the
			// exception, as testGetChildrenFromRoot shows.
			cs.getChildren("/Do Not Delete 1/");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testGetChildrenFromPath() {
		// Only folder, name, path and size are set on the expected record, so a listing entry must
		// match it under CloudMetaData.equals, with the fixture image at 4197669 bytes.
		List<CloudMetaData> metaDatas = cs.getChildren("/Do Not Delete 1/Do Not Delete 2");
		assertFalse(metaDatas.isEmpty());
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setFolder(false);
		imageMetadata.setName("Do Not Delete Image.jpeg");
		imageMetadata.setPath("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
		imageMetadata.setSize(4197669);
		assertTrue(metaDatas.contains(imageMetadata));
	}
	
	@Test
	public void testGetChildrenFromPath2() {
		// The same check against the second fixture tree, where the image sits directly under /Do
		// Not Delete 2.
		List<CloudMetaData> metaDatas = cs.getChildren("/Do Not Delete 2");
		assertFalse(metaDatas.isEmpty());
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setFolder(false);
		imageMetadata.setName("Do Not Delete 2.jpeg");
		imageMetadata.setPath("/Do Not Delete 2/Do Not Delete 2.jpeg");
		imageMetadata.setSize(4197669);
		assertTrue(metaDatas.contains(imageMetadata));
	}

	@Test
	public void testGetChildrenFromNotExistingPath() {
		try {
			// A missing path must surface as NotFoundException, not as an empty list.
			cs.getChildren("/Not_exist_bla");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}
	
	@Test
	public void testGetMetadataFromRoot() {
		try {
			// Unlike getChildren, getMetadata rejects the root path itself with
			// IllegalArgumentException.
			cs.getMetadata("/");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testGetMetadataFromNullRoot() {
		try {
			cs.getMetadata(null);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testGetMetadataFromRootNotStartingWithSlash() {
		try {
			cs.getMetadata("Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testGetMetadataFromRootEndingWithSlash() {
		try {
			cs.getMetadata("/Do Not Delete 1/");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testGetMetadataFromPath() {
		// Only the folder flag is checked; name and size are not compared for folders.
		CloudMetaData metaData = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2");
		assertTrue(metaData.getFolder());
	}
	
	@Test
	public void testGetMetadataFromPath2() {
		CloudMetaData metaData = cs.getMetadata("/Do Not Delete 2");
		assertTrue(metaData.getFolder());
	}
	
	@Test
	public void testGetMetadataFromFile() {
		CloudMetaData metaData = cs.getMetadata("/Do Not Delete 2/Do Not Delete 2.jpeg");
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setFolder(false);
		imageMetadata.setName("Do Not Delete 2.jpeg");
		imageMetadata.setPath("/Do Not Delete 2/Do Not Delete 2.jpeg");
		imageMetadata.setSize(4197669);
		// Full equality with the expected record, using the same 4197669-byte size as
		// testGetChildrenFromPath2.
		assertEquals(metaData, imageMetadata);
	}

	@Test
	public void testGetMetadataFromNotExistingPath() {
		try {
			cs.getMetadata("/Not_exist_bla");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}

	@Test
	public void testCreateFolderFromNull() {
		try {
			cs.createFolder(null);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testCreateFolderFromRootNotStartingWithSlash() {
		try {
			cs.createFolder("Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testCreateFolderFromRootEndingWithSlash() {
		try {
			cs.createFolder("/Do Not Delete 1/");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testCreateFolderFromRoot() {
		// Create, verify and delete happen in sequence. The delete runs only when both assertions
		// pass; otherwise /Test Folder stays behind, and tests that expect it to be absent, such
		// as testDeleteNotExistingFolderFromRoot, fail on later runs.
		cs.createFolder("/Test Folder");
		CloudMetaData metaData = cs.getMetadata("/Test Folder");
		assertNotEquals(metaData, null);
		assertTrue(metaData.getFolder());
		cs.delete("/Test Folder");
	}
	
	@Test
	public void testCreateExistingFolderFromRoot() {
		try {
			// Creating an existing folder must fail with HttpException, the type this suite
			// expects for every conflict with an existing item.
			cs.createFolder("/Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof HttpException);
		}
	}
	
	@Test
	public void testCreateFolderFromPath() {
		// The temporary folder is nested two levels deep and removed at the end, so the fixture
		// tree is unchanged when the assertions pass.
		cs.createFolder("/Do Not Delete 1/Do Not Delete 2/Test Folder");
		CloudMetaData metaData = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Test Folder");
		assertNotEquals(metaData, null);
		assertTrue(metaData.getFolder());
		cs.delete("/Do Not Delete 1/Do Not Delete 2/Test Folder");
	}
	
	@Test
	public void testCreateExistingFolderFromPath() {
		try {
			cs.createFolder("/Do Not Delete 1/Do Not Delete 2");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof HttpException);
		}
	}
	
	@Test
	public void testCreateFolderNotExistingFromPath() {
		try {
			// A missing parent must yield NotFoundException, so createFolder is expected not to
			// create intermediate folders.
			cs.createFolder("/Not existing/Do Not Delete 2");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}
	
	@Test
	public void testDeleteFromNull() {
		try {
			// delete takes the same argument checks as the other single-path calls: null, no
			// leading slash, or a trailing slash all give IllegalArgumentException.
			cs.delete(null);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testDeleteFolderFromRootNotStartingWithSlash() {
		try {
			cs.delete("Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testDeleteFolderFromRootEndingWithSlash() {
		try {
			cs.delete("/Do Not Delete 1/");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testDeleteFolderFromRoot() {
		cs.createFolder("/Test Folder");
		cs.delete("/Test Folder");
		// thrown.expect is armed only after create and delete, so an exception from either of
		// those calls still fails the test; only the final getMetadata is allowed, and required,
		// to throw NotFoundException.
		thrown.expect(NotFoundException.class);
		cs.getMetadata("/Test Folder");
	}
	
	@Test
	public void testDeleteFileFromRoot() {
		// The upload consumes smallFile and places the file inside /Do Not Delete 1 rather than
		// the root.
		cs.upload("/Do Not Delete 1/my file.jpeg", smallFile, smallFileLength, false);
		cs.delete("/Do Not Delete 1/my file.jpeg");
		thrown.expect(NotFoundException.class);
		cs.getMetadata("/Do Not Delete 1/my file.jpeg");
	}
	
	@Test
	public void testDeleteNotExistingFolderFromRoot() {
		try {
			// Passes only while /Test Folder is absent from the root.
			cs.delete("/Test Folder");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}
	
	@Test
	public void testDeleteFolderFromPath() {
		cs.createFolder("/Do Not Delete 1/Do Not Delete 2/Test Folder");
		cs.delete("/Do Not Delete 1/Do Not Delete 2/Test Folder");
		thrown.expect(NotFoundException.class);
		cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Test Folder");
	}
	
	@Test
	public void testDeleteFolderNotExistingFromPath() {
		try {
			cs.delete("/Not existing/Do Not Delete 2");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}
	
	@Test
	public void testCopyFromNullSource() {
		try {
			// copy applies the path rules to both arguments; each of null, a missing leading slash
			// and a trailing slash is tested separately for source and destination.
			cs.copy(null, "/Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testCopyFromNullDestination() {
		try {
			cs.copy("/Do Not Delete 1", null);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testCopyFromSourceNotStartingWithSlash() {
		try {
			cs.copy("Do Not Delete 1", "/Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testCopyFromDestinationNotStartingWithSlash() {
		try {
			cs.copy("/Do Not Delete 1", "Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testCopyFromSourceEndingWithSlash() {
		try {
			cs.copy("/Do Not Delete 1/", "/Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testCopyFromDestinationEndingWithSlash() {
		try {
			cs.copy("/Do Not Delete 1", "/Do Not Delete 1/");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void copyFromNotExistingRootSourceFolder() {
		// Only NotFoundException is caught, so any other exception type propagates and fails the
		// test, and fail() still escapes as an AssertionError.
		try {
			cs.copy("/Not Existing", "/Do Not Delete 1/Copied Folder");
			fail();
		} catch (NotFoundException e) {}
	}
	
	@Test
	public void copyFromNotExistingNestedSourceFolder() {
		try {
			cs.copy("/Do Not Delete 1/Do Not Delete 2/Not Existing", "/Do Not Delete 1/Copied Folder");
			fail();
		} catch (NotFoundException e) {}
	}
	
	@Test
	public void copyToNotExistingDestinationFolder() {
		try {
			// The destination's parent /Do Not Delete does not exist, while the fixture folders
			// carry numbers, so the copy must fail with NotFoundException even though the source
			// exists.
			cs.copy("/Do Not Delete 1/Do Not Delete 2", "/Do Not Delete/Copied Folder");
			fail();
		} catch (NotFoundException e) {}
	}
	
	@Test
	public void copyToExistingDestinationFolder() {
		try {
			// Copying onto an existing path, here the source itself, must raise HttpException
			// rather than overwrite.
			cs.copy("/Do Not Delete 1/Do Not Delete 2", "/Do Not Delete 1/Do Not Delete 2");
			fail();
		} catch (HttpException e) {}
	}
	
	@Test
	public void copyFromRootToRootFolder() {
		// Only the names of direct children are compared, in listing order, so both listings must
		// come back in the same order; sizes and nested contents are not checked. The cleanup
		// delete runs only when the names match.
		cs.copy("/Do Not Delete 1", "/Copied Folder");
		List<CloudMetaData> doNotDeleteMetas = cs.getChildren("/Do Not Delete 1");
		List<CloudMetaData> copiedMetas = cs.getChildren("/Copied Folder");
		List<String> doNotDeleteNames = new ArrayList<>();
		List<String> copiedNames = new ArrayList<>();
		for(CloudMetaData metaData: doNotDeleteMetas) {
			doNotDeleteNames.add(metaData.getName());
		}
		for(CloudMetaData metaData: copiedMetas) {
			copiedNames.add(metaData.getName());
		}
		assertEquals(doNotDeleteNames, copiedNames);
		cs.delete("/Copied Folder");
	}
	
	@Test
	public void copyFromPathToRootFolder() {
		// The same name comparison for a nested source copied to the root.
		cs.copy("/Do Not Delete 1/Do Not Delete 2", "/Copied Folder");
		List<CloudMetaData> doNotDeleteMetas = cs.getChildren("/Do Not Delete 1/Do Not Delete 2");
		List<CloudMetaData> copiedMetas = cs.getChildren("/Copied Folder");
		List<String> doNotDeleteNames = new ArrayList<>();
		List<String> copiedNames = new ArrayList<>();
		for(CloudMetaData metaData: doNotDeleteMetas) {
			doNotDeleteNames.add(metaData.getName());
		}
		for(CloudMetaData metaData: copiedMetas) {
			copiedNames.add(metaData.getName());
		}
		assertEquals(doNotDeleteNames, copiedNames);
		cs.delete("/Copied Folder");
	}
	
	@Test
	public void copyFromPathToPathFolder() {
		// The copy is placed inside the second fixture tree and removed afterwards, leaving that
		// tree as it was when the assertion passes.
		cs.copy("/Do Not Delete 1/Do Not Delete 2", "/Do Not Delete 2/Copied Folder");
		List<CloudMetaData> doNotDeleteMetas = cs.getChildren("/Do Not Delete 1/Do Not Delete 2");
		List<CloudMetaData> copiedMetas = cs.getChildren("/Do Not Delete 2/Copied Folder");
		List<String> doNotDeleteNames = new ArrayList<>();
		List<String> copiedNames = new ArrayList<>();
		for(CloudMetaData metaData: doNotDeleteMetas) {
			doNotDeleteNames.add(metaData.getName());
		}
		for(CloudMetaData metaData: copiedMetas) {
			copiedNames.add(metaData.getName());
		}
		assertEquals(doNotDeleteNames, copiedNames);
		cs.delete("/Do Not Delete 2/Copied Folder");
	}
	
	@Test
	public void copyFromPathFileToRootFolder() {
		// For files, only size and folder flag are compared, because name and path differ between
		// the source and the copy.
		cs.copy("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", "/Copied Image.jpeg");
		CloudMetaData doNotDeleteMeta = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
		CloudMetaData copiedMeta = cs.getMetadata("/Copied Image.jpeg");
		assertEquals(doNotDeleteMeta.getSize(), copiedMeta.getSize());
		assertEquals(doNotDeleteMeta.getFolder(), copiedMeta.getFolder());
		cs.delete("/Copied Image.jpeg");
	}
	
	@Test
	public void copyFromPathFileToPathFolder() {
		// The same file copy into the second fixture tree, followed by removal of the copy.
		cs.copy("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", "/Do Not Delete 2/Copied Image.jpeg");
		CloudMetaData doNotDeleteMeta = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
		CloudMetaData copiedMeta = cs.getMetadata("/Do Not Delete 2/Copied Image.jpeg");
		assertEquals(doNotDeleteMeta.getSize(), copiedMeta.getSize());
		assertEquals(doNotDeleteMeta.getFolder(), copiedMeta.getFolder());
		cs.delete("/Do Not Delete 2/Copied Image.jpeg");
	}
	
	@Test
	public void testMoveFromNullSource() {
		try {
			// move applies the same argument rules as copy, checked separately for source and
			// destination.
			cs.move(null, "/Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testMoveFromNullDestination() {
		try {
			cs.move("/Do Not Delete 1", null);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testMoveFromSourceNotStartingWithSlash() {
		try {
			cs.move("Do Not Delete 1", "/Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testMoveFromDestinationNotStartingWithSlash() {
		try {
			cs.move("/Do Not Delete 1", "Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testMoveFromSourceEndingWithSlash() {
		try {
			cs.move("/Do Not Delete 1/", "/Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testMoveFromDestinationEndingWithSlash() {
		try {
			cs.move("/Do Not Delete 1", "/Do Not Delete 1/");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void moveFromNotExistingRootSourceFolder() {
		try {
			cs.move("/Not Existing", "/Do Not Delete 1/Copied Folder");
			fail();
		} catch (NotFoundException e) {}
	}
	
	@Test
	public void moveFromNotExistingNestedSourceFolder() {
		try {
			cs.move("/Do Not Delete 1/Do Not Delete 2/Not Existing", "/Do Not Delete 1/Copied Folder");
			fail();
		} catch (NotFoundException e) {}
	}
	
	@Test
	public void moveToNotExistingDestinationFolder() {
		try {
			cs.move("/Do Not Delete 1/Do Not Delete 2", "/Do Not Delete/Copied Folder");
			fail();
		} catch (NotFoundException e) {}
	}
	
	@Test
	public void moveToExistingDestinationFolder() {
		try {
			cs.move("/Do Not Delete 1/Do Not Delete 2", "/Do Not Delete 1/Do Not Delete 2");
			fail();
		} catch (HttpException e) {}
	}
	
	@Test
	public void moveFromRootToRootFolder() {
		// The source listing is read before the move, because the source path no longer exists
		// afterwards.
		List<CloudMetaData> doNotDeleteMetas = cs.getChildren("/Do Not Delete 1");
		cs.move("/Do Not Delete 1", "/Copied Folder");
		List<CloudMetaData> copiedMetas = cs.getChildren("/Copied Folder");
		List<String> doNotDeleteNames = new ArrayList<>();
		List<String> copiedNames = new ArrayList<>();
		for(CloudMetaData metaData: doNotDeleteMetas) {
			doNotDeleteNames.add(metaData.getName());
		}
		for(CloudMetaData metaData: copiedMetas) {
			copiedNames.add(metaData.getName());
		}
		assertEquals(doNotDeleteNames, copiedNames);
		// Moves the folder back to restore the fixture. This runs only if the assertion passed;
		// otherwise /Do Not Delete 1 remains at /Copied Folder, and later tests that rely on it
		// fail.
		cs.move("/Copied Folder", "/Do Not Delete 1");
	}
	
	@Test
	public void moveFromPathToRootFolder() {
		// The nested folder is listed before moving and is put back at the end, the same restore
		// pattern as above.
		List<CloudMetaData> doNotDeleteMetas = cs.getChildren("/Do Not Delete 1/Do Not Delete 2");
		cs.move("/Do Not Delete 1/Do Not Delete 2", "/Copied Folder");
		List<CloudMetaData> copiedMetas = cs.getChildren("/Copied Folder");
		List<String> doNotDeleteNames = new ArrayList<>();
		List<String> copiedNames = new ArrayList<>();
		for(CloudMetaData metaData: doNotDeleteMetas) {
			doNotDeleteNames.add(metaData.getName());
		}
		for(CloudMetaData metaData: copiedMetas) {
			copiedNames.add(metaData.getName());
		}
		assertEquals(doNotDeleteNames, copiedNames);
		cs.move("/Copied Folder", "/Do Not Delete 1/Do Not Delete 2");
	}
	
	@Test
	public void moveFromPathToPathFolder() {
		List<CloudMetaData> doNotDeleteMetas = cs.getChildren("/Do Not Delete 1/Do Not Delete 2");
		// The nested folder moves into the second fixture tree and returns to its original place
		// once the names match.
		cs.move("/Do Not Delete 1/Do Not Delete 2", "/Do Not Delete 2/Copied Folder");
		List<CloudMetaData> copiedMetas = cs.getChildren("/Do Not Delete 2/Copied Folder");
		List<String> doNotDeleteNames = new ArrayList<>();
		List<String> copiedNames = new ArrayList<>();
		for(CloudMetaData metaData: doNotDeleteMetas) {
			doNotDeleteNames.add(metaData.getName());
		}
		for(CloudMetaData metaData: copiedMetas) {
			copiedNames.add(metaData.getName());
		}
		assertEquals(doNotDeleteNames, copiedNames);
		cs.move("/Do Not Delete 2/Copied Folder", "/Do Not Delete 1/Do Not Delete 2");
	}
	
	@Test
	public void moveFromPathFileToRootFolder() {
		CloudMetaData doNotDeleteMeta = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
		// The destination has no extension; only size and folder flag are checked, so the change
		// of name does not affect the result.
		cs.move("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", "/Copied Image");
		CloudMetaData copiedMeta = cs.getMetadata("/Copied Image");
		assertEquals(doNotDeleteMeta.getSize(), copiedMeta.getSize());
		assertEquals(doNotDeleteMeta.getFolder(), copiedMeta.getFolder());
		// Moves the image back so the later tests that read the nested fixture image find it at
		// its original path.
		cs.move("/Copied Image", "/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
	}
	
	@Test
	public void moveFromPathFileToPathFolder() {
		CloudMetaData doNotDeleteMeta = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
		// The same round trip, with the image parked in the second fixture tree in between.
		cs.move("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", "/Do Not Delete 2/Copied Image");
		CloudMetaData copiedMeta = cs.getMetadata("/Do Not Delete 2/Copied Image");
		assertEquals(doNotDeleteMeta.getSize(), copiedMeta.getSize());
		assertEquals(doNotDeleteMeta.getFolder(), copiedMeta.getFolder());
		cs.move("/Do Not Delete 2/Copied Image", "/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
	}
	
	@Test
	public void testUploadFromNullSource() {
		try {
			// upload checks its destination path like the other calls and also rejects a null
			// stream, even when a length is given.
			cs.upload(null, smallFile, smallFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testUploadFromNullInputStream() {
		try {
			cs.upload("/Do Not Delete 1", null, smallFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testUploadFromSourceNotStartingWithSlash() {
		try {
			cs.upload("Do Not Delete 1", smallFile, smallFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testUploadFromEndingWithSlash() {
		try {
			cs.upload("/Do Not Delete 1/", smallFile, smallFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testUploadSmallFileToRoot() {
		cs.upload("/Small File.jpg", smallFile, smallFileLength, false);
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setPath("/Small File.jpg");
		// intValueExact throws ArithmeticException if the long length exceeds int range, because
		// the expected size is given as an int; a length of 5000 converts to 5000 unchanged.
		imageMetadata.setSize(new BigDecimal(smallFileLength).intValueExact());
		imageMetadata.setName("Small File.jpg");
		imageMetadata.setFolder(false);
		CloudMetaData metaData = cs.getMetadata("/Small File.jpg");
		assertEquals(imageMetadata, metaData);
		cs.delete("/Small File.jpg");
	}
	
	@Test
	public void testUploadSmallFileToPath() {
		// The same upload check at a nested path, deleting the file afterwards.
		cs.upload("/Do Not Delete 1/Do Not Delete 2/Small File.jpg", smallFile, smallFileLength, false);
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setPath("/Do Not Delete 1/Do Not Delete 2/Small File.jpg");
		imageMetadata.setSize(new BigDecimal(smallFileLength).intValueExact());
		imageMetadata.setName("Small File.jpg");
		imageMetadata.setFolder(false);
		CloudMetaData metaData = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Small File.jpg");
		assertEquals(imageMetadata, metaData);
		cs.delete("/Do Not Delete 1/Do Not Delete 2/Small File.jpg");
	}
	
	@Test
	public void testUploadSmallFileToPathNotExists() {
		try {
			// A missing parent folder must give NotFoundException.
			cs.upload("/Do Not Delete/Small File.jpg", smallFile, smallFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}
	
	@Test
	public void testUploadSmallFileToPathAlreadyExists() {
		try {
			// With the last argument false, uploading onto an existing file must fail with
			// HttpException.
			cs.upload("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", smallFile, smallFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof HttpException);
		}
	}
	
	@Test
	public void testUploadSmallFileToPathAlreadyExistsNotConflicting() {
		// With the last argument true, the existing fixture image is replaced by largeFile, and
		// its metadata must then report largeFileLength. The closing upload writes smallFile over
		// the same path, so after this test that path holds the small resource.
		cs.upload("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", largeFile, largeFileLength, true);
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setPath("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
		imageMetadata.setSize(new BigDecimal(largeFileLength).intValueExact());
		imageMetadata.setName("Do Not Delete Image.jpeg");
		imageMetadata.setFolder(false);
		CloudMetaData metaData = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
		assertEquals(imageMetadata, metaData);
		cs.upload("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", smallFile, smallFileLength, true);
	}
	
	@Test
	public void testUploadMediumFileToRoot() {
		// The medium resource follows the same upload, compare and delete sequence as the small
		// one.
		cs.upload("/Medium File.jpg", mediumFile, mediumFileLength, false);
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setPath("/Medium File.jpg");
		imageMetadata.setSize(new BigDecimal(mediumFileLength).intValueExact());
		imageMetadata.setName("Medium File.jpg");
		imageMetadata.setFolder(false);
		CloudMetaData metaData = cs.getMetadata("/Medium File.jpg");
		assertEquals(imageMetadata, metaData);
		cs.delete("/Medium File.jpg");
	}
	
	@Test
	public void testUploadMediumFileToPath() {
		cs.upload("/Do Not Delete 1/Do Not Delete 2/Medium File.jpg", mediumFile, mediumFileLength, false);
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setPath("/Do Not Delete 1/Do Not Delete 2/Medium File.jpg");
		imageMetadata.setSize(new BigDecimal(mediumFileLength).intValueExact());
		imageMetadata.setName("Medium File.jpg");
		imageMetadata.setFolder(false);
		CloudMetaData metaData = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Medium File.jpg");
		assertEquals(imageMetadata, metaData);
		cs.delete("/Do Not Delete 1/Do Not Delete 2/Medium File.jpg");
	}
	
	@Test
	public void testUploadMediumFileToPathNotExists() {
		try {
			// NotFoundException is expected for the missing parent regardless of payload size.
			cs.upload("/Do Not Delete/Medium File.jpg", mediumFile, mediumFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}
	
	@Test
	public void testUploadMediumFileToPathAlreadyExists() {
		try {
			// The conflict check with overwrite off must not depend on the size of the incoming
			// stream.
			cs.upload("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", mediumFile, mediumFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof HttpException);
		}
	}
	
	@Test
	public void testUploadLargeFileToRoot() {
		// The large resource goes through the same sequence; its size must still fit in an int for
		// intValueExact.
		cs.upload("/Large File.jpg", largeFile, largeFileLength, false);
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setPath("/Large File.jpg");
		imageMetadata.setSize(new BigDecimal(largeFileLength).intValueExact());
		imageMetadata.setName("Large File.jpg");
		imageMetadata.setFolder(false);
		CloudMetaData metaData = cs.getMetadata("/Large File.jpg");
		assertEquals(imageMetadata, metaData);
		cs.delete("/Large File.jpg");
	}
	
	@Test
	public void testUploadLargeFileToPath() {
		// A nested large upload, removed at the end.
		cs.upload("/Do Not Delete 1/Do Not Delete 2/Large File.jpg", largeFile, largeFileLength, false);
		CloudMetaData imageMetadata = new CloudMetaData();
		imageMetadata.setPath("/Do Not Delete 1/Do Not Delete 2/Large File.jpg");
		imageMetadata.setSize(new BigDecimal(largeFileLength).intValueExact());
		imageMetadata.setName("Large File.jpg");
		imageMetadata.setFolder(false);
		CloudMetaData metaData = cs.getMetadata("/Do Not Delete 1/Do Not Delete 2/Large File.jpg");
		assertEquals(imageMetadata, metaData);
		cs.delete("/Do Not Delete 1/Do Not Delete 2/Large File.jpg");
	}
	
	@Test
	public void testUploadLargeFileToPathNotExists() {
		try {
			// Same missing-parent case with the large stream.
			cs.upload("/Do Not Delete/Large File.jpg", largeFile, largeFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}
	
	@Test
	public void testUploadLargeFileToPathAlreadyExists() {
		try {
			// Same conflict case with the large stream.
			cs.upload("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg", largeFile, largeFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof HttpException);
		}
	}
	
	@Test
	public void testUploadSmallFileToRootPathAlreadyExists() {
		try {
			// The fixture must hold a root-level /Do Not Delete Image.jpeg, which is also the
			// source for testDownloadFromRootPath.
			cs.upload("/Do Not Delete Image.jpeg", smallFile, smallFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof HttpException);
		}
	}
	
	@Test
	public void testUploadLargeFileToRootPathAlreadyExistsWithDifferentMetadata() {
		try {
			// The same conflict with a different payload, so the check must not rely on the
			// content matching.
			cs.upload("/Do Not Delete Image.jpeg", largeFile, largeFileLength, false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof HttpException);
		}
	}
	
	@Test
	public void testDownloadFromNullSource() {
		try {
			// download takes the same three argument checks as the other single-path calls.
			cs.download(null);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testDownloadFromPathtNotStartingWithSlash() {
		try {
			cs.download("Do Not Delete 1");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testDownloadFromEndingWithSlash() {
		try {
			cs.download("/Do Not Delete 1/");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof IllegalArgumentException);
		}
	}
	
	@Test
	public void testDownloadFromNotExistingPath() {
		try {
			// The root has no item named /Do Not Delete, because the fixture names carry numbers.
			cs.download("/Do Not Delete");
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof NotFoundException);
		}
	}
	
	@Test
	public void testDownloadFromRootPath() {
		try {
			// The downloaded stream is passed straight into upload, so the size passed along comes
			// from the source's metadata. The finally block deletes the copy whether or not the
			// assertions pass; if the upload itself threw, that delete throws NotFoundException,
			// and its exception is what JUnit reports.
			InputStream stream = cs.download("/Do Not Delete Image.jpeg");
			assertFalse(false);
			int downloadedSize = cs.getMetadata("/Do Not Delete Image.jpeg").getSize();
			cs.upload("/Do Not Delete 1/Downloadable_image.jpeg", stream, downloadedSize, false);
			CloudMetaData metaData = new CloudMetaData();
			metaData.setFolder(false);
			metaData.setSize(downloadedSize);
			metaData.setPath("/Do Not Delete 1/Downloadable_image.jpeg");
			metaData.setName("Downloadable_image.jpeg");
			CloudMetaData imageMetadata = cs.getMetadata("/Do Not Delete 1/Downloadable_image.jpeg");
			assertEquals(metaData, imageMetadata);
		} finally {
			cs.delete("/Do Not Delete 1/Downloadable_image.jpeg");
		}
	}
	
	@Test
	public void testDownloadFromPath() {
		try {
			InputStream stream = cs.download("/Do Not Delete 1/Do Not Delete 2/Do Not Delete Image.jpeg");
			assertFalse(false);
			// Passes the fixed size 4197669 instead of querying it, so the nested fixture image
			// must have exactly that length.
			cs.upload("/Do Not Delete 1/Downloadable_image.jpeg", stream, 4197669, false);
			CloudMetaData metaData = new CloudMetaData();
			metaData.setFolder(false);
			metaData.setSize(4197669);
			metaData.setPath("/Do Not Delete 1/Downloadable_image.jpeg");
			metaData.setName("Downloadable_image.jpeg");
			CloudMetaData imageMetadata = cs.getMetadata("/Do Not Delete 1/Downloadable_image.jpeg");
			assertEquals(metaData, imageMetadata);
		} finally {
			cs.delete("/Do Not Delete 1/Downloadable_image.jpeg");
		}
	}
	
	@Test
	public void testUserLogin() {
		// Only checks that the login is not empty; a null return throws NullPointerException and
		// fails the test.
		String userId = cs.getUserLogin();
		assertFalse(userId.isEmpty());
	}
	
	@Test
	public void testUserName() {
		String userName = cs.getUserName();
		// The expected value comes from the subclass, so each storage under test compares against
		// its own account's name.
		assertEquals(supplyExpectedUserName(), userName);
	}

}
