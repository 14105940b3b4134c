/*
 * A window that shows the lines sent by one client at a time on port 7777 and sends each line
 * back. The main loop binds the port, accepts one client, and logs and echoes its lines until the
 * client closes or sends "byebye". It then closes both sockets and binds the port again for the
 * next client.
 */
package tmp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * @Description: TCP/IP-服务器
 */
public class TcpServer {
	static JTextArea txtArea = new JTextArea();
	static Socket socket = null;
	public static int portNo = 7777;
	
	public static void main(String[] args) throws IOException {
		JFrame f = new JFrame("TCP/IP-Server (Port:" + portNo + ")");
		
		txtArea.setEditable(false);
		f.add(new JScrollPane(txtArea));
		f.setSize(600, 400);
		f.setLocationRelativeTo(null);
		f.setVisible(true);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		while (true) {
			// The bind happens outside the try, so if the port is already in use the exception
			// leaves main and the loop ends.
			ServerSocket ss = new ServerSocket(portNo);
			socket = ss.accept();
			
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				while (true) {
					String str = in.readLine();
					if (str == null || str.equals("byebye")) {   // 退出会话
						break;
					}
					
					// Each entry starts with the time and the client address, with its leading
					// slash replaced by a space.
					txtArea.setText(txtArea.getText() + new SimpleDateFormat("[HH:mm:ss").format(new Date()) + socket.getInetAddress().toString().replace("/", " ") + " \u2190] " + str + "\r\n");
					out.println(str);
				}
			} catch (IOException e) {
				// A client that breaks its connection ends only its own session.
			} finally {
				// Any I/O error still closes both sockets, and the next client is accepted.
				socket.close();
				ss.close();
			}
		}
	}

}
