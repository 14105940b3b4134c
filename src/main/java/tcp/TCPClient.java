package tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TCPClient {
	
	/**
	 * Opens a new connection for every command, sends it and ignores any reply. The host is the
	 * first argument, 192.168.1.178 when none is given.
	 */
	public static void main(String[] args) {
		String host = args.length > 0 ? args[0] : "192.168.1.178";
		Socket client = null;					// 客户端socket
		OutputStream outputStream = null;		// 网络输出流
		InputStream inputStream = null;			// 网络输入流

		String[] cmdArr = new String[] {"SYST:PN SDP-3660", "SYST:PN?", "PROG ON", "PROG:LEV P3", "PROG:STEP 20.00V,2.00A,20S", "PROG:LEV P4", "PROG:STEP 20.00V,2.00A,20S", "PROG:LEV P5", "PROG:STEP 20.00V,2.00A,20S", "PROG:LEV P6", "PROG:STEP 20.00V,2.00A,20S", "PROG:SAV", "PROG OFF"};
		// This value is always replaced by cmdArr[currIndex] before it is sent.
		String cmd = "STAT:SYS?";

		for (int currIndex = 0; currIndex < cmdArr.length;) {

			try {
				client = new Socket(host, 8888); // 连接主机和端口
				client.setSoTimeout(3000);

				outputStream = client.getOutputStream();
				inputStream = client.getInputStream();					

				// currIndex only advances after the command is written. A failed connect or write
				// retries the same command on the next pass.
				cmd = cmdArr[currIndex];
				System.out.println(currIndex + "\t" + cmd);

				outputStream.write(cmd.getBytes());
				currIndex++;

				try {
					// Waits 500 ms before the finally block closes the connection.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

			} catch (Exception e) {
			} finally {
				try {
					if (outputStream != null) outputStream.close();
					if (inputStream != null) inputStream.close();
					if (client != null) client.close();
				} catch (IOException e2) {
				
				}
			}
		}
	}
}
