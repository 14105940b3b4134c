package com.beltato.ethernet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.beltato.publics.ComboBox_String;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 19: Create, Update and Delete change the list, and it survives a reload through db. */
public class FrmEthernetSettingTest {

	FrmEthernetSetting frm;

	Object field(String name) throws Exception {
		Field f = FrmEthernetSetting.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(frm);
	}

	/** Selects a row, types into the fields as a user would, then presses a button. */
	void edit(int row, String desc, String ip, String port, String button) throws Exception {
		EventQueue.invokeAndWait(() -> {
			try {
				((JTable) field("table")).setRowSelectionInterval(row, row);
				if (desc != null)
					((JTextField) field("txtDescription")).setText(desc);
				if (ip != null)
					((JTextField) field("txtRemoteIP")).setText(ip);
				if (port != null)
					((JTextField) field("txtRemotePort")).setText(port);
				Method refresh = FrmEthernetSetting.class.getDeclaredMethod("refreshButtonEnable");
				refresh.setAccessible(true);
				refresh.invoke(frm);
				((JButton) field(button)).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Both tests keep their list in one home: db reads user.home once. */
	@BeforeClass
	public static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
	}

	@Before
	public void open() throws Exception {
		new File(System.getProperty("user.home"), ".pscs1").delete();
		frm = new FrmEthernetSetting(new ComboBox_String());
		frm.setVisible(true);
		Thread.sleep(500);
	}

	@Test
	public void listSurvivesReload() throws Exception {
		edit(0, "Bench A", null, null, "butCreate");
		edit(0, "Bench B", "127.0.0.1", null, "butCreate");
		edit(0, null, "127.0.0.2", "5025", "butUpdate");
		edit(1, null, null, null, "butDelete");
		assertEquals(1, ((JTable) field("table")).getRowCount());

		MapTerminal map = new MapTerminal();
		map.reload();
		assertEquals(1, map.size());
		BenTerminal bt = map.get("1");
		assertEquals("Bench A", bt.getDescription());
		assertEquals("127.0.0.2", bt.getRemoteIP());
		assertEquals(5025, bt.getRemotePort());
	}

	/** With no row selected the ID field is empty: typing the fields enables Create, which adds the entry. */
	@Test
	public void createWithNoSelection() throws Exception {
		EventQueue.invokeAndWait(() -> {
			try {
				((JTextField) field("txtDescription")).setText("Bench C");
				((JTextField) field("txtRemoteIP")).setText("127.0.0.1");
				JTextField port = (JTextField) field("txtRemotePort");
				port.setText("4001");
				for (KeyListener l : port.getKeyListeners())
					l.keyReleased(new KeyEvent(port, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_1, '1'));
				((JButton) field("butCreate")).doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		MapTerminal map = new MapTerminal();
		map.reload();
		assertEquals("Bench C", map.get("1").getDescription());
	}

	/** The starting row with only an ID fills the fields; a port that is empty or not a number keeps Create off. */
	@Test
	public void rowWithOnlyAnIdAndPortThatIsNoNumber() throws Exception {
		EventQueue.invokeAndWait(() -> {
			try {
				((JTable) field("table")).setRowSelectionInterval(1, 1);
				assertEquals("2", ((JTextField) field("txtID")).getText());
				((JTextField) field("txtDescription")).setText("Bench D");
				((JTextField) field("txtRemoteIP")).setText("127.0.0.1");
				JTextField port = (JTextField) field("txtRemotePort");
				for (String text : new String[] { "", "40a" }) {
					port.setText(text);
					for (KeyListener l : port.getKeyListeners())
						l.keyReleased(new KeyEvent(port, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
					assertFalse(((JButton) field("butCreate")).isEnabled());
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
