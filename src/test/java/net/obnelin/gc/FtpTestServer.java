/*
 * Runs a minimal FTP server for tests on its own daemon thread, with one fixed login and passive
 * mode only. The constructor binds a loopback listener on a free port and starts accepting
 * straight away, so getPort can be used as soon as construction returns. Each connection is served
 * to its end before the next is accepted, and keeps its own current folder, user name and passive
 * listener. STOR needs a PASV before it, because it accepts the data connection on the listener
 * PASV opened and closes that listener afterwards.
 */
package net.obnelin.gc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test stand-in for an FTP site: serves one client at a time on 127.0.0.1 (ephemeral port), one
 * login, passive mode only. MKD, CWD and CDUP work below a local folder and STOR writes there.
 */
public class FtpTestServer extends Thread {
	private final ServerSocket control;
	private final File root;
	private final String login;
	private final String password;

	public FtpTestServer(File root, String login, String password) throws IOException {
		this.root = root;
		this.login = login;
		this.password = password;
		// Port 0 lets the system pick a free port; a backlog of 5 queues clients that connect
		// while another session is being served.
		control = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}

	public int getPort() {
		return control.getLocalPort();
	}

	public void run() {
		try {
			// The loop ends only when accept throws, for example once the socket is closed; the
			// exception is swallowed and the thread exits.
			while (true)
				serve(control.accept());
		} catch (IOException e) {
		}
	}

	private void serve(Socket client) throws IOException {
		// ISO-8859-1 maps every byte to one char, so reading never fails on non-ASCII bytes.
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
		OutputStream out = client.getOutputStream();
		File dir = root;
		String user = null;
		ServerSocket passive = null;
		reply(out, "220 test server");
		String line;
		while ((line = in.readLine()) != null) {
			// Splits at the first space: "CWD a b" gives the command CWD and the argument "a b",
			// and a line without a space is all command with an empty argument.
			String command = line.indexOf(' ') < 0 ? line : line.substring(0, line.indexOf(' '));
			String arg = line.substring(command.length()).trim();
			if (command.equals("USER")) {
				user = arg;
				reply(out, "331 password please");
			} else if (command.equals("PASS")) {
				// Checks against the name from the most recent USER; no other command looks at
				// this outcome.
				reply(out, login.equals(user) && password.equals(arg) ? "230 logged in" : "530 login incorrect");
			} else if (command.equals("MKD")) {
				reply(out, new File(dir, arg).mkdir() ? "257 created" : "550 exists");
			} else if (command.equals("CWD")) {
				boolean there = new File(dir, arg).isDirectory();
				if (there)
					dir = new File(dir, arg);
				reply(out, there ? "250 ok" : "550 no such directory");
			} else if (command.equals("CDUP")) {
				dir = dir.getParentFile();
				reply(out, "250 ok");
			} else if (command.equals("PASV")) {
				passive = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				int port = passive.getLocalPort();
				// The port goes out as two bytes, high then low: port 50000 is sent as 195,80,
				// since 195 × 256 + 80 = 50000.
				reply(out, "227 Entering Passive Mode (127,0,0,1," + (port >> 8) + "," + (port & 255) + ")");
			} else if (command.equals("TYPE")) {
				reply(out, "200 ok");
			} else if (command.equals("STOR")) {
				Socket data = passive.accept();
				InputStream is = data.getInputStream();
				FileOutputStream file = new FileOutputStream(new File(dir, arg));
				byte[] b = new byte[4096];
				int n;
				while ((n = is.read(b)) > 0)
					file.write(b, 0, n);
				file.close();
				data.close();
				// The listener serves one transfer only, so each STOR needs its own PASV.
				passive.close();
				// both replies in one write, as a quick server's arrive once the data is in
				reply(out, "150 receiving\r\n226 stored");
			} else if (command.equals("QUIT")) {
				reply(out, "221 bye");
				break;
			} else {
				reply(out, "502 not implemented");
			}
		}
		client.close();
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes("ISO-8859-1"));
		out.flush();
	}
}
