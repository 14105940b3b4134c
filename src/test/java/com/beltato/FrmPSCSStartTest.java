package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 1 with no supply attached: the window opens with its tabs and shows no reading. */
public class FrmPSCSStartTest {

	@Test
	public void startsWithoutSupply() throws Exception {
		FrmPSCS frm = new FrmPSCS();
		Thread.sleep(1500);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < FrmPSCS.panTab.getTabCount(); i++) {
			tabs.add(FrmPSCS.panTab.getTitleAt(i));
		}
		assertEquals(List.of("External Timed Program", "Data Log", "Setting"), tabs);
		assertTrue(frm.isVisible());
		assertEquals("Rating: ", frm.getTitle());
		assertEquals(null, PanLCD.getInstance().getData());
	}
}
