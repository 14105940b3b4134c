package tmp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * @Description: TCP/IP-客户端
 */
public class TcpClient {

	public static void main(String[] args) {
		new TcpClient();
	}

	/**
	 * localPort is the port the Runner listens on. remotePort only fills in the initial port
	 * field.
	 */
	int localPort = 8888, remotePort = 8888;
	String remoteIP = "192.168.1.138";
	JTextField txtRemoteIP = new JTextField(remoteIP), txtRemotePort = new JTextField(remotePort + ""), txtSend = new JTextField("VOLT?");
	JTextArea txtArea = new JTextArea();
	
	TcpClient() {
		initUI();
		// The listener thread runs alongside the UI for the whole program.
		new Thread(new Runner(localPort)).start();
	}

	/**
	 * 初始化UI
	 */
	void initUI() {
		JFrame frm = new JFrame("TCP/IP-Client");
		JButton butSend = new JButton("Send");
		JPanel panNorth = new JPanel(), panRemote = new JPanel(), panSend = new JPanel();
		
		frm.setSize(600, 400);
		frm.setLocationRelativeTo(null);
		
		txtRemoteIP.setPreferredSize(new Dimension(100, 22));
		txtRemotePort.setPreferredSize(new Dimension(50, 22));
		panRemote.setBorder(BorderFactory.createTitledBorder("Remote"));
		panSend.setBorder(BorderFactory.createTitledBorder("Send"));
		txtSend.setPreferredSize(new Dimension(200, 22));
		txtArea.setEditable(false);
		
		panRemote.add(new JLabel("IP:"));
		panRemote.add(txtRemoteIP);
		panRemote.add(new JLabel("  Port:"));
		panRemote.add(txtRemotePort);
		panSend.add(panRemote);
		panSend.add(txtSend);
		panSend.add(butSend);
		panNorth.add(panRemote);
		panNorth.add(panSend);
		
		frm.add(panNorth, BorderLayout.NORTH);
		frm.add(new JScrollPane(txtArea));
		frm.setVisible(true);
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		txtSend.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter in the send field does the same as the Send button.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					sendImpl();
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {}
			
			@Override
			public void keyTyped(KeyEvent e) {}
		});

		butSend.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				sendImpl();
			}
		});
	}		

	/**
	 * 发送实现
	 */
	private void sendImpl() {
		Socket socket = null;
		PrintWriter out = null;
		BufferedReader bufReader = null;	
		try {
			// The outgoing line is logged before connecting, so it shows even when the connection
			// fails.
			txtArea.setText(txtArea.getText() + new SimpleDateFormat("[HH:mm:ss \u2192 ").format(new Date()) + txtRemoteIP.getText() + "] " + txtSend.getText() + "\r\n");
			
			socket = new Socket(txtRemoteIP.getText(), Integer.parseInt(txtRemotePort.getText()));  // 连接主机和端口
			// readLine below waits at most 1500 ms. A timeout throws SocketTimeoutException, an
			// IOException caught below, and the logged line then gets no [OK].
			socket.setSoTimeout(1500);
			bufReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Autoflush is on, so println sends the line at once, followed by a line separator.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			out.println(txtSend.getText());
			System.out.println(44);
				            
			String strRead = bufReader.readLine();
			System.out.println("read:" + strRead );
			// A send counts as acknowledged only when the peer echoes the same text back. The send
			// field is then cleared. A peer that closes without a reply gives null: no [OK].
			if (txtSend.getText().equals(strRead)) {
				int len = txtArea.getText().length();
				// Inserting at len - 2 puts the mark before the trailing "\r\n". For example,
				// "...] VOLT?\r\n" becomes "...] VOLT? [OK]\r\n".
				if (len > 1)
					txtArea.insert(" [OK]", len - 2);
				txtSend.setText("");
			}

			socket.close();
		} catch (IOException e1) {
		} finally {
			// A timeout or another error after connecting still closes the socket.
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e2) {
			}
		}

	}


	/**
	 * 监听本地端口
	 */
	class Runner implements Runnable {
		/**
		 * Opens a new ServerSocket for each session and serves one peer at a time. Every received
		 * line is logged and echoed back.
		 */
		int port = 0;

		public Runner(int port) {
			this.port = port;
		}

		@Override
		public void run() {
			ServerSocket ss = null;
			Socket socket = null;
			while (true) {
				try {
					ss = new ServerSocket(port);
					socket = ss.accept();

					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
					while (true) {
						String str = in.readLine();
						// null means the peer closed the stream. "byebye" ends the session without
						// an echo.
						if (str == null || str.equals("byebye")) {   // 退出会话
							break;
						}
						
						txtArea.setText(txtArea.getText() + new SimpleDateFormat("[HH:mm:ss \u2190 ").format(new Date()) + socket.getInetAddress().toString().replace("/", "") + "] " + str + "\r\n");
						out.println(str);
					}
					
				} catch (IOException e) {
					// The port could not be bound (in use) or the session broke: the next pass
					// tries again a second later.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
					}
				} finally {
					try {			
						// Both sockets are closed after every session, so the next pass binds the
						// port again. Before the first session bound there is none to close.
						if (socket != null)
							socket.close();
						if (ss != null)
							ss.close();			
					} catch (IOException e1) {
						e1.printStackTrace();
					}	
				}
			}
		}
	}
		
}
