package com.beltato.ethernet;

import static org.junit.Assert.assertEquals;

import com.beltato.publics.ComboBox_String;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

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

	@Test
	public void listSurvivesReload() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		frm = new FrmEthernetSetting(new ComboBox_String());
		frm.setVisible(true);
		Thread.sleep(500);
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
}
