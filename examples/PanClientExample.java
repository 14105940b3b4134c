// Example: a frame holding com.beltato.PanClient, which sends the typed command to Remote IP and
// Remote Port and shows what arrives on port 22222. From the project root, after mvn -q compile:
//   java -cp target/classes examples/PanClientExample.java
import com.beltato.PanClient;

import javax.swing.JFrame;

public class PanClientExample {

	public static void main(String[] args) {
		JFrame frm = new JFrame("PanClient");
		frm.add(new PanClient());
		frm.setSize(420, 340);
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frm.setVisible(true);
	}
}
