package com.beltato;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 20: the panel is built, sends the typed command and shows what arrives on port 22222. */
public class PanClientTest {

	@Test(timeout = 20000)
	public void sendsAndShowsWhatArrives() throws Exception {
		PanClient pan = new PanClient();
		pan.txtRemoteIP.setText("127.0.0.1");
		pan.txtCommand.setText("VOLT?");
		for (int i = 0; i < 50 && pan.txtReturn.getText().isEmpty(); i++) {
			pan.butSend.doClick();
			Thread.sleep(100);
		}
		assertEquals("VOLT?", pan.txtReturn.getText());
	}
}
