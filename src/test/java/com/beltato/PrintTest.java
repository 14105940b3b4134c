/*
 * Checks that both printables, the External Timed Program table and the Data Log chart, each draw
 * exactly one page on an SDP-3660 session by rendering onto a white image and counting the pixels
 * that changed.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** Job 8: the shown table and the log chart are drawn on one page. */
public class PrintTest {

	/** Prints onto an image as a printer would, and counts the pixels the page got. */
	static int printed(Printable page) throws Exception {
		// The image is sized to the 842 by 595 page set in APP below, so whatever is drawn inside
		// the page lands on the image.
		BufferedImage image = new BufferedImage(842, 595, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 842, 595);
		// Page index 0 must exist and index 1 must not, so each printable is one page long.
		assertEquals(Printable.PAGE_EXISTS, page.print(g, new PageFormat(), 0));
		assertEquals(Printable.NO_SUCH_PAGE, page.print(g, new PageFormat(), 1));
		int ink = 0;
		for (int x = 0; x < 842; x++)
			for (int y = 0; y < 595; y++)
				if (image.getRGB(x, y) != Color.white.getRGB())
					ink++;
		return ink;
	}

	@Test
	public void printsTableAndLog() throws Exception {
		try (StandIn supply = StandIn.network("SDP-3660", "tcp")) {
			FrmPSCS frm = supply.openEthernet("SDP-3660");
			// Setting the page size before printing makes both printables lay out for the same 842
			// by 595 page as the image.
			APP.getInstance().PrintPageWidth = 842;
			APP.getInstance().PrintPageHeight = 595;
			EventQueue.invokeAndWait(() -> FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("External Timed Program")));
			int[] ink = new int[2];
			// Printing and the tab switch touch Swing, so both run on the event thread; the int
			// array lets the lambda hand its results back.
			EventQueue.invokeAndWait(() -> {
				try {
					ink[0] = printed(frm.new PrintContent_EI());
					FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("Data Log"));
					ink[1] = printed(frm.new PrintContent_LOG());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// More than 1000 changed pixels each shows that real content was drawn, not just a
			// blank page.
			assertTrue(ink[0] > 1000);
			assertTrue(ink[1] > 1000);
		}
	}
}
