// Example: opens the list of Ethernet terminals (com.beltato.ethernet.FrmEthernetSetting) as a
// caller would. From the project root, after mvn -q compile:
//   java -cp target/classes examples/EthernetSettingExample.java
import com.beltato.ethernet.FrmEthernetSetting;
import com.beltato.publics.ComboBox_String;

import javax.swing.JFrame;

public class EthernetSettingExample {

	public static void main(String[] args) {
		FrmEthernetSetting frm = new FrmEthernetSetting(new ComboBox_String());
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frm.setVisible(true);
	}
}
