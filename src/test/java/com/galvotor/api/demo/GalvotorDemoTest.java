package com.galvotor.api.demo;

import com.galvotor.api.client.ApiException;
import com.galvotor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Job A1: the demo registers test005@mail.example on the stand-in server; a second run is refused
 * with the server's message.
 */
public class GalvotorDemoTest {

	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = StubServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void mainRegistersTheUserOnceOnly() throws Exception {
		GalvotorDemo.main(new String[0]);
		assertNotNull(mServer.findUser("test005@mail.example"));

		try {
			GalvotorDemo.main(new String[0]);
			fail("The second registration was not refused");
		} catch (ApiException e) {
			assertEquals("Email has already been taken", e.getResponse().getErrorBody());
		}
	}
}
